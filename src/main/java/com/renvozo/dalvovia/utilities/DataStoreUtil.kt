/*
 * Keeps a small set of user and privacy settings in one Proto DataStore file, stored as a
 * PrivacyState message. The delegated DataStore is the only shared state. readPreferences turns it
 * into a Flow for readers. Each update helper changes one field through a read-modify-write
 * transaction, so the helpers can be called in any order.
 */
package com.renvozo.dalvovia.utilities

import android.content.Context
import android.util.Log
import androidx.datastore.core.DataStore
import androidx.datastore.dataStore
import app.privacy.proto.PrivacyState
import com.renvozo.dalvovia.data.UserPreferencesSerializer
import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

object DataStoreUtil {

    /**
     * The dataStore delegate caches one DataStore for user_prefs.pb, so every helper reads and
     * writes the same file. Because it is a member extension, outside code can reach it only
     * within the DataStoreUtil scope.
     */
    val Context.userDataStore: DataStore<PrivacyState> by dataStore(
        fileName = "user_prefs.pb",
        serializer = UserPreferencesSerializer
    )

    // Reads all values from DataStore as a Flow, falling back to the defaults on I/O errors.
    suspend fun readPreferences(context: Context): Flow<PrivacyState> {
        // The Flow is cold: nothing is read until collection, and then each collector gets the
        // current state followed by every later update.
        return context.userDataStore
            .data
            .catch { exception ->
                if (exception is IOException) {
                    Log.e(
                        "DataStoreUtil",
                        "Error reading sort order preferences.",
                        exception
                    )
                    emit(PrivacyState.getDefaultInstance())
                } else {
                    // Any other exception, including cancellation, is rethrown to the collector.
                    throw exception
                }
            }
    }

    suspend fun updatePrivacy(context: Context, privacy: Boolean) {
        // updateData runs the transform on the latest stored value, one write at a time, so
        // concurrent calls to different helpers keep each other's fields. It suspends until the
        // file is written and throws if the write fails.
        context.userDataStore.updateData {
            it.toBuilder().apply {
                // Inside apply, this.privacy names the builder field, while the bare privacy on
                // the right is the function parameter.
                this.privacy = privacy
            }.build()
        }
    }

    suspend fun updateIsApplied(context: Context, isApplied: Boolean) {
        context.userDataStore.updateData {
            it.toBuilder().apply {
                this.isApplied = isApplied
            }.build()
        }
    }

    suspend fun updateIsFirstTimeAfterAgreePrivacy(context: Context, enable: Boolean) {
        context.userDataStore.updateData {
            it.toBuilder().apply {
                this.isFirstTimeAfterAgreePrivacy = enable
            }.build()
        }
    }

    suspend fun updateCameraConfig(context: Context, enable: Boolean) {
        context.userDataStore.updateData {
            it.toBuilder().apply {
                this.enableCamera = enable
            }.build()
        }
    }

    suspend fun updateTimestamp(context: Context, timestamp: Long) {
        context.userDataStore.updateData {
            it.toBuilder().apply {
                this.readPhonePermissionTimestamp = timestamp
            }.build()
        }
    }

    suspend fun updatePreviousVersion(context: Context, version: String) {
        context.userDataStore.updateData {
            it.toBuilder().apply {
                this.previousVersion = version
            }.build()
        }
    }

    suspend fun updateNeedDisappear(context: Context, needDisappear: Boolean) {
        context.userDataStore.updateData {
            it.toBuilder().apply {
                this.needDisappear = needDisappear
            }.build()
        }
    }

    suspend fun updateAdLastShowTime(context: Context, timestamp: Long) {
        context.userDataStore.updateData {
            it.toBuilder().apply {
                this.adLastShowTime = timestamp
            }.build()
        }
    }

    suspend fun updateVersion(context: Context, version: String) {
        context.userDataStore.updateData {
            it.toBuilder().apply {
                this.updateVersion = version
            }.build()
        }
    }

    suspend fun updateNetworkType(context: Context, type: Int) {
        context.userDataStore.updateData {
            it.toBuilder().apply {
                // The env field takes the network type as given; no range is checked.
                this.env = type
            }.build()
        }
    }

    suspend fun updateUid(context: Context, uid: String) {
        context.userDataStore.updateData {
            it.toBuilder().apply {
                this.uid = uid
            }.build()
        }
    }
}
