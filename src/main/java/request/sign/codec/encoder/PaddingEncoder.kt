package request.sign.codec.encoder

/**
 * Pads data with zero bytes up to a multiple of [blockSize] (a block size of 1 leaves it as is).
 */
class PaddingEncoder(private val blockSize: Int) {

    fun encode(data: ByteArray): ByteArray {
        val rest = data.size % blockSize
        return if (rest == 0) data else data.copyOf(data.size + blockSize - rest)
    }
}
