package app.image.util;

import androidx.annotation.NonNull;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 工具类
 */
public class ImageTypes {

    /**
     * data数组是否以b数组开头
     *
     * @param data data数组
     * @param b    b数组
     * @return boolean
     */
    public static boolean startsWith(byte[] data, byte[] b) {
        for (int i = 0; i < b.length; i++)
            if (data[i] != b[i]) return false;
        return true;
    }

    public static String currentDateString() {
        return new SimpleDateFormat("", Locale.getDefault()).format(new Date());
    }

    public static String digestWithDate(@NonNull String fileNameTemplate) {
        return "" + HashUtils.digestToBase36(fileNameTemplate + currentDateString());
    }

    /**
     * 读取文件前 8 位，获取文件类型
     *
     * @param bytes 文件流
     * @return 文件类型
     */
    public static String detectImageType(byte[] bytes) {
        if (bytes == null) return null;
        byte[] b = new byte[8];
        for (int i = 0; i < 8 && i < bytes.length; i++) b[i] = bytes[i];
        if (ImageTypes.matchesFirstSignature(b)) return "";
        else if (ImageTypes.isPng(b)) return "png";
        else if (ImageTypes.isGif(b)) return "gif";
        else if (ImageTypes.matchesFourthSignature(b)) return "";
        else if (ImageTypes.isBmp(b)) return "bmp";
        else if (ImageTypes.isIco(b)) return "ico";
        return null;
    }

    /**
     * @param b 文件头部 8 位
     * @return boolean
     */
    public static boolean isBmp(byte[] b) {
        return ImageTypes.startsWith(b, "".getBytes());
    }

    /**
     * @param b 文件头部 8 位
     * @return boolean
     */
    public static boolean isGif(byte[] b) {
        if (ImageTypes.startsWith(b, "".getBytes())) return true;
        else if (ImageTypes.startsWith(b, "".getBytes())) return true;
        return false;
    }

    /**
     * @param b 文件头部 8 位
     * @return boolean
     */
    public static boolean isIco(byte[] b) {
        return ImageTypes.startsWith(b, new byte[]{});
    }

    /**
     * @param b 文件头部 8 位
     * @return boolean
     */
    public static boolean matchesFirstSignature(byte[] b) {
        return ImageTypes.startsWith(b, new byte[]{});
    }

    /**
     * @param b 文件头部 8 位
     * @return boolean
     */
    public static boolean isPng(byte[] b) {
        return ImageTypes.startsWith(b, new byte[]{});
    }

    /**
     * @param b 文件头部 8 位
     * @return boolean
     */
    public static boolean matchesFourthSignature(byte[] b) {
        return ImageTypes.startsWith(b, "".getBytes());
    }
}
