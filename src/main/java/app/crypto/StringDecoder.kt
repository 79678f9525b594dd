/*
 * Reorders a string's interleaved characters, then Base64-decodes it without line wrapping into
 * text.
 */
package app.crypto

object StringDecoder {


    fun decode(input:String) : String {

        val charArray = CharArray(input.length)

        var i = 0
        var temp = input.length - 1
        var j = 0
        // Each input pair fills both ends inward, so "abcd" becomes "acdb"; with an odd length the
        // last character lands in the middle.
        while (i <= temp) {
            charArray[i] = input[j]
            if (i != temp) {
                charArray[temp] = input[j + 1]
            }
            temp--
            j += 2
            i++
        }
        val base64String = String(charArray)

        return String(android.util.Base64.decode(base64String, android.util.Base64.NO_WRAP))
    }

}
