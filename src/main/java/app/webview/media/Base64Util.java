/*
 * Converts between raw bytes and single-line Base64 text using Android's Base64 with NO_WRAP, so
 * encoded output has no line breaks. It can also read a whole file into memory to encode it.
 */
package app.webview.media;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

public class Base64Util {

    public static byte[] decodeBase64( String base64 ) throws Exception {
        return Base64.decode( base64.getBytes(), Base64.NO_WRAP );
    }

    public static String encodeBase64( byte[] bytes ) throws Exception {
        return new String( Base64.encode( bytes, Base64.NO_WRAP) );
    }

    public static String encodeFileBase64(String filePath) throws Exception {
        byte[] fileBytes = readFileBytes(filePath);
        return encodeBase64( fileBytes );
    }

    /**
     * Returns an empty array, not an exception, when the path does not exist. Otherwise it copies
     * the file in 1024-byte chunks into a growable buffer and closes the input stream even if a
     * read fails.
     */
    public static byte[] readFileBytes(String filePath) throws Exception {
        byte[] bytes = new byte[0];

        File file = new File( filePath );
        if( file.exists() ) {
            FileInputStream fis = new FileInputStream( file );
            ByteArrayOutputStream bos = new ByteArrayOutputStream( 2048 );
            try {
            byte[] buffer = new byte[1024];
            int readCount;
            while( ( readCount = fis.read( buffer ) ) != -1 ){
                bos.write( buffer, 0, readCount );
                bos.flush();
            }
            bos.close();
            } finally {
                fis.close();
            }
            bytes = bos.toByteArray();
        }

        return bytes;
    }
}
