package request.sign.codec.packet

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream

/**
 * Builds the signer's packet: one type byte, then each part as a 4-byte big-endian length and its
 * bytes.
 */
class PacketBuilder private constructor(type: Int) {

    private val bytes = ByteArrayOutputStream()
    private val out = DataOutputStream(bytes)

    init {
        out.writeByte(type)
    }

    fun write(part: ByteArray): PacketBuilder {
        out.writeInt(part.size)
        out.write(part)
        return this
    }

    fun build(): ByteArray {
        out.flush()
        return bytes.toByteArray()
    }

    companion object {
        /** The packet type of the app-info packet. */
        const val TYPE = 1

        fun create(type: Int, first: ByteArray): PacketBuilder = PacketBuilder(type).write(first)
    }
}
