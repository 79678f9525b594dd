/*
 * Holds one CPU record; fields default to empty strings and level 4.
 */
package cpu.info

data class Cpu(
    val brand: String = "",
    val major: String = "",
    val minor: String = "",
    val product: String = "",
    val level: Int = 4
)
