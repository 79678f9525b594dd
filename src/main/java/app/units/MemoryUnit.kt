/*
 * Byte conversion helpers, grouped as objects under a sealed type and using 1024-based units.
 */
package app.units

sealed class MemoryUnit {

    object MegabyteConverter : MemoryUnit() {
        fun bytesToMb(bytes: Long): Float {
            // Example: 3,145,728 bytes gives 3.0. The result is a Float, so very large counts lose
            // precision.
            return bytes.toFloat() / 1024 / 1024
        }
    }

    /**
     * KB 转换
     */
    object KilobyteConverter : MemoryUnit() {
        fun kbToBytes(kb: Int): Float {
            // Multiplying by a Float keeps large values from overflowing Int. For example,
            // 2,097,152 KB gives about 2.147E9.
            return kb * 1024f;
        }

        fun bytesToKb(bytes: Int): Float {
            return bytes.toFloat() / 1024
        }

        fun bytesToKbLong(bytes: Long): Float {
            return bytes.toFloat() / 1024
        }
    }
}
