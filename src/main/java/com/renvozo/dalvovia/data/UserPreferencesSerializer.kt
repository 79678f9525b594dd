/*
 * Gives DataStore a protobuf codec for PrivacyState: it writes the message straight to the stream,
 * reads it back with parseFrom and supplies the default instance when nothing is stored. Parse
 * failures are rethrown as CorruptionException, the type DataStore treats as corrupted storage.
 */
package com.renvozo.dalvovia.data

import androidx.datastore.core.CorruptionException
import androidx.datastore.core.Serializer
import app.privacy.proto.PrivacyState
import com.google.protobuf.InvalidProtocolBufferException
import java.io.InputStream
import java.io.OutputStream

/**
 * UserPreferences 序列化器
 */
object UserPreferencesSerializer : Serializer<PrivacyState> {
    override val defaultValue: PrivacyState
        get() = PrivacyState.getDefaultInstance()

    override suspend fun writeTo(t: PrivacyState, output: OutputStream) {
        t.writeTo(output)
    }

    override suspend fun readFrom(input: InputStream): PrivacyState {
        try {
            return PrivacyState.parseFrom(input)
        } catch (e: InvalidProtocolBufferException) {
            throw CorruptionException("Cannot read proto.", e)
        }
    }
}
