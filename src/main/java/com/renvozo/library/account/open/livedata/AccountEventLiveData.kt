/*
 * A LiveData of account events that counts every setValue in a version number, so
 * AccountEventListener can skip the event already stored when it subscribes. Events raised with no
 * active observer are counted but neither stored nor delivered. Once the last active observer is
 * removed, the stored value is replaced with null. observeForever also remembers where each
 * observer was first added and reports that stack trace when the same observer is added again.
 */
package com.renvozo.library.account.open.livedata

import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import account.event.AccountLiveEvent
import com.renvozo.library.account.open.AccountLogReport
import com.renvozo.library.account.util.MeltaZaLog
import java.util.HashMap

open class AccountEventLiveData : MutableLiveData<AccountLiveEvent>() {

    /**
     * Raised by setValue and by each clear, never lowered; listeners compare against it through
     * version.
     */
    private var eventVersion: Int = 0
    val version: Int get() = eventVersion

    // where each observer was first added forever, reported if it is added again
    internal val observerErrors = HashMap<Observer<in AccountLiveEvent>, Exception>()

    /**
     * postValue ends in this method too, so posted events are versioned the same way; with no
     * active observer the event is dropped while the earlier stored value stays.
     */
    override fun setValue(value: AccountLiveEvent?) {
        eventVersion++
        if (hasActiveObservers()) {
            super.setValue(value)
        }
    }

    override fun observe(owner: LifecycleOwner, observer: Observer<in AccountLiveEvent>) {
        if (observer is AccountEventListener) {
            observer.liveData = this
            observer.version = eventVersion
        }
        if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
            MeltaZaLog.logDebug("AccountEventLiveData: observe $eventVersion $observer")
        }
        super.observe(owner, observer)
    }

    @MainThread
    override fun observeForever(observer: Observer<in AccountLiveEvent>) {
        if (observer is AccountEventListener) {
            observer.liveData = this
            observer.version = eventVersion
        }
        // The stored Exception holds the stack of the first call; only observeForever records it,
        // and removeObserver deletes it, so a later re-add is not reported.
        val oldExop = observerErrors[observer]
        if (oldExop == null) {
            observerErrors[observer] = Exception()
        } else {
            AccountLogReport.report(
                AccountLogReport.Level.E,
                AccountLogReport.Sense.LOGIN,
                AccountLogReport.Field.ERROR_INFO, "AccountEventLiveData#observeForever",
                AccountLogReport.convert2String(Exception(oldExop))
            )
        }
        if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
            MeltaZaLog.logDebug("AccountEventLiveData: observeForever $eventVersion $observer")
        }
        super.observeForever(observer)
    }

    @MainThread
    override fun removeObserver(observer: Observer<in AccountLiveEvent>) {
        super.removeObserver(observer)
        observerErrors.remove(observer)
        if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
            MeltaZaLog.logDebug("AccountEventLiveData: removeObserver")
        }
        // Inactive lifecycle observers may remain; they later receive the null, which
        // AccountEventListener ignores.
        if (!hasActiveObservers()) {
            if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
                MeltaZaLog.logDebug("AccountEventLiveData: clear value ")
            }
            // Raise the version and store null directly, bypassing the override above, so no earlier
            // event stays stored to be replayed to a later observer.
            eventVersion++
            super.setValue(null)
        }
    }

    @MainThread
    override fun removeObservers(owner: LifecycleOwner) {
        super.removeObservers(owner)
        if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
            MeltaZaLog.logDebug("AccountEventLiveData: removeObservers")
        }
        if (!hasActiveObservers()) {
            if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
                MeltaZaLog.logDebug("AccountEventLiveData: clear value ")
            }
            eventVersion++
            super.setValue(null)
        }
    }
}
