package app.image.util;

public class ClassUtils {
    /**
     * 判断是否能加载指定的类
     * @param packageName 类的全称
     * @return true 表示类可以找到
     */
    public static boolean isClassPresent(String packageName) {
        // Class.forName also initializes the class; only ClassNotFoundException maps to false.
        try {
            Class.forName(packageName);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

}
