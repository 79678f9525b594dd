/*
 * Builds an Uploader by reflection. It loads a factory class by name once into the shared static
 * field and calls that class's static no-argument create. Any failure is logged and yields null.
 */
package puff.upload.core.engine.uploader;

import app.puff.upload.log.Logger2;

import java.lang.reflect.Method;

public class AwsUploaderLoader {

    public static Class uploaderClass;

    @SuppressWarnings("unchecked")
    public static Uploader createUploader() {
        try {
            if (uploaderClass == null) {
                uploaderClass = Class.forName("com.renvozo.puff.uploader.wrapper.AwsUploaderFactoryImpl");
            }

            Method create = uploaderClass.getMethod("create");
            return (Uploader) create.invoke(null);
        } catch (Exception e) {
            Logger2.error(e, "aws uploader create failed");
            return null;
        }
    }
}
