/*
 * Turns an array of character codes into text by mirroring each letter within the alphabet.
 */
package app.nativeloader;

import java.util.Objects;

public class CharCodes {
    public CharCodes() {
    }

    public static String decode(int[] codes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < codes.length; i++) {
            // mirror the letter within 'a'..'z'
            int i1 = (codes[i] - 'a');
            int d = 'z' - i1;
            sb.append((char) d);
        }
        return sb.toString();
    }

    public static void requireNonNull(Object s) {
        Objects.requireNonNull(s);
    }


}
