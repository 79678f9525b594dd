/*
 * Returns an asset's text as one string with line breaks dropped, so lines "ab" and "cd" become
 * "abcd". Any IOException while opening, reading or closing is swallowed, so the result may be
 * partial or empty rather than an error.
 */
@file:JvmName("AssetTextReader")

package cpu.loader

import android.content.Context
import android.text.TextUtils
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

// Reads the asset line by line and stops at the first empty line
internal fun readAssetText(context: Context, fileName: String): String {
    val stringBuilder = StringBuilder()
    var reader: BufferedReader? = null
    try {
        reader = BufferedReader(
            InputStreamReader(
                context.assets.open(
                    fileName
                )
            )
        )

        var tempString = reader.readLine()
        // readLine returns null at end of stream, and isEmpty treats null as the stop condition
        // too.
        while (!TextUtils.isEmpty(tempString)) {
            stringBuilder.append(tempString)
            tempString = reader.readLine()
        }
    } catch (e: IOException) {
    } finally {
        try {
            reader?.close()
        } catch (e1: IOException) {
        }
    }
    return stringBuilder.toString()
}
