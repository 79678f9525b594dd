/*
 * Hosts the account login, register and bind screens and keeps a stack of their fragments, whose
 * top entry receives the activity results. Between onCreate and onDestroy the activity is
 * registered in AccountActivityStack and listens to the account event LiveData. Each login,
 * register, bind or switch-account event hides the keyboard or finishes this host unless the event
 * names this very activity. On destroy, if this is the only remaining activity besides those of
 * type 11, the entry scene is cleared and a finish event goes out through both LiveData and
 * EventBus.
 */
package com.renvozo.library.account.activity.base;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.renvozo.library.account.activity.BaseMeltaZaActivity;
import com.renvozo.library.account.activity.SwitchAccountActivity;
import com.renvozo.library.account.open.livedata.AccountEventListener;
import com.renvozo.library.account.util.MeltaZaLog;

import account.activity.AccountActivityStack;
import account.access.AccountAnalytics;
import account.api.MeltaZa;
import account.event.AccountLiveEvent;
import app.account.login.ActivityLabelArgs;
import app.account.login.ActivityLabelPair;
import app.account.login.ActivityRefWithFlag;
import app.account.login.IndexedName;
import app.account.login.SwitchAccountEvent;
import app.account.login.WeakActivityIndexFlag;
import app.account.login.WeakActivityTarget;

import java.util.Stack;

import org.greenrobot.eventbus.EventBus;

public class BaseAccountLoginRegisterActivity extends BaseMeltaZaActivity {
    /**
     * Created lazily by pushFragment, so it stays null until the first push and every reader
     * checks for null.
     */
    public Stack<Fragment> fragmentStack;

    /**
     * The value -1 means no finish event is posted from onDestroy, and subclasses override it to
     * supply an id.
     */
    public int getEventId() {
        return -1;
    }

    /**
     * Only a host returning 11 handles bind-scene events in onBindSuccess, and the default -1
     * skips them.
     */
    public int getBindType() {
        return -1;
    }

    /** Whether this screen plays its own exit animation (the half-screen hosts do). */
    public boolean hasExitAnimation() {
        return false;
    }

    public int getFragmentCount() {
        // Returns 0 both when no fragment was ever pushed and when the stack was emptied.
        return fragmentStack != null ? fragmentStack.size() : 0;
    }

    @Nullable
    public Fragment getTopFragment() {
        if (fragmentStack != null && !fragmentStack.isEmpty()) {
            return fragmentStack.peek();
        }
        return null;
    }

    @Nullable
    public Fragment popFragment() {
        if (fragmentStack != null && !fragmentStack.isEmpty()) {
            return fragmentStack.pop();
        }
        return null;
    }

    public void pushFragment(Fragment fragment) {
        // Null is ignored, and a fragment already anywhere in the stack is not pushed again, so it
        // keeps its old position instead of moving to the top.
        if (fragment == null) {
            return;
        }
        if (fragmentStack == null) {
            fragmentStack = new Stack<>();
        }
        if (!fragmentStack.contains(fragment)) {
            fragmentStack.push(fragment);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The fragment on top of this host gets the results of the screens it started.
        Fragment top = getTopFragment();
        if (top != null) {
            top.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is popped only at the end of onDestroy, so the counts taken there still
        // include it.
        AccountActivityStack.push(this);
        // observeForever is not bound to the lifecycle, so the removeObserver in onDestroy is what
        // stops a destroyed activity from still getting events and calling finish.
        MeltaZa.getEventLiveData().observeForever(accountEventListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MeltaZa.getEventLiveData().removeObserver(accountEventListener);

        // Counted before pop(this), so this activity is included; for example, 3 in total with 2
        // of type 11 gives 3 - 2 = 1, so the report is sent.
        int totalActivity = AccountActivityStack.getStackSize(this);
        int bindActivity = AccountActivityStack.countOfType(this, 11);
        boolean shouldReportScreen = (totalActivity - bindActivity) == 1;
        if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
            MeltaZaLog.debug("check post AccountSdkActivityFinishEvent , total = " + totalActivity + " , bind = " + bindActivity);
        }
        if (shouldReportScreen) {
            AccountAnalytics.INSTANCE.setScenesEnter(null);
            // Skipped for the default id -1, so hosts that don't override getEventId post nothing.
            if (getEventId() != -1) {
                IndexedName eventMeltaZaActivityFinish = new IndexedName(getEventId(), this.getClass().getSimpleName());
                // The same IndexedName object reaches LiveData observers and EventBus subscribers.
                MeltaZa.getEventLiveData().setValue(new AccountLiveEvent(5, eventMeltaZaActivityFinish));
                EventBus.getDefault().post(eventMeltaZaActivityFinish);
            }
        }
        AccountActivityStack.pop(this);
        // Drops the fragment references held by a destroyed host.
        if (fragmentStack != null) {
            fragmentStack.clear();
        }
    }

    /**
     * Each callback calls super first and then decides whether this host closes.
     */
    public final AccountEventListener accountEventListener = new AccountEventListener() {
        @Override
        public void onAccountBindExit(boolean needReportSuccess, @Nullable WeakActivityTarget weakActivityRef, @Nullable ActivityRefWithFlag loginAuthActivityRef) {
            super.onAccountBindExit(needReportSuccess, weakActivityRef, loginAuthActivityRef);
            hideKeyboard();
            // A SwitchAccountActivity stays open unless needReportSuccess is true, while every
            // other host finishes.
            if (needReportSuccess || !(BaseAccountLoginRegisterActivity.this instanceof SwitchAccountActivity)) {
                BaseAccountLoginRegisterActivity.this.finish();
            }
        }

        @Override
        public void onSwitchAccountSuccess(@NonNull SwitchAccountEvent switchAccountEnterArgs) {
            super.onSwitchAccountSuccess(switchAccountEnterArgs);
            {
                // All activities but the one named in the event close.
                if (switchAccountEnterArgs.activity != BaseAccountLoginRegisterActivity.this) {
                    BaseAccountLoginRegisterActivity.this.finish();
                }
            }
        }

        @Override
        public void onRegisterSuccess(@NonNull ActivityLabelArgs labelArgs) {
            super.onRegisterSuccess(labelArgs);
            hideKeyboard();
            if (labelArgs.activity != BaseAccountLoginRegisterActivity.this) {
                BaseAccountLoginRegisterActivity.this.finish();
            }
        }

        @Override
        public void onLoginSuccess(@NonNull ActivityLabelPair labelArgs) {
            super.onLoginSuccess(labelArgs);
            hideKeyboard();
            if (labelArgs.activity != BaseAccountLoginRegisterActivity.this) {
                BaseAccountLoginRegisterActivity.this.finish();
            }
        }

        @Override
        public void onBindSuccess(@NonNull WeakActivityIndexFlag args) {
            super.onBindSuccess(args);
            // 仅绑定页处理的事件
            if (args.isBindScene() && getBindType() != 11) {
                return;
            }
            if (args.getActivity() != BaseAccountLoginRegisterActivity.this) {
                // A SwitchAccountActivity is never closed by a bind success.
                if (!(BaseAccountLoginRegisterActivity.this instanceof SwitchAccountActivity)) {
                    BaseAccountLoginRegisterActivity.this.finish();
                }
            }
        }

        @Override
        public void onAccountLoginFinish(@NonNull IndexedName finishEvent) {
            super.onAccountLoginFinish(finishEvent);
            hideKeyboard();
        }

        @NonNull
        @Override
        public String toString() {
            // Gives the observer the activity's own string form, so it can be told apart in logs
            // or lists of observers.
            return BaseAccountLoginRegisterActivity.this.toString();
        }
    };
}
