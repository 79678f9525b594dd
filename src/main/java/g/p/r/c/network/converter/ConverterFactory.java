/*
 * Supplies Retrofit converters for String and the eight primitive types and their wrappers. For
 * every other type it returns null, so Retrofit moves on to the next factory added, such as the
 * Gson one. Request values become plain-text bodies through one shared converter, and each
 * response type gets its own singleton parser.
 */
package g.p.r.c.network.converter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 处理基本类型及 String 的转换，其他类型返回 null
 */
public final class ConverterFactory extends Converter.Factory {

    public static ConverterFactory create() {
        return new ConverterFactory();
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // Types are compared by identity, so any generic or other declared type, such as
        // List<String>, does not match and gets null.
        if (type == String.class
                || type == boolean.class
                || type == Boolean.class
                || type == byte.class
                || type == Byte.class
                || type == char.class
                || type == Character.class
                || type == double.class
                || type == Double.class
                || type == float.class
                || type == Float.class
                || type == int.class
                || type == Integer.class
                || type == long.class
                || type == Long.class
                || type == short.class
                || type == Short.class) {
            return PlainTextConverter.instance;
        }
        return null;
    }

    /**
     * Chooses by the declared result type; for example, Call<Integer> or an int result gets
     * IntegerConverter. Response wrapper classes match none of these branches and are left to
     * Gson.
     */
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (type == String.class) {
            return StringConverter.instance;
        } else if (type == Boolean.class || type == boolean.class) {
            return BooleanConverter.instance;
        } else if (type == Byte.class || type == byte.class) {
            return ByteConverter.instance;
        } else if (type == Character.class || type == char.class) {
            return CharacterConverter.instance;
        } else if (type == Double.class || type == double.class) {
            return DoubleConverter.instance;
        } else if (type == Float.class || type == float.class) {
            return FloatConverter.instance;
        } else if (type == Integer.class || type == int.class) {
            return IntegerConverter.instance;
        } else if (type == Long.class || type == long.class) {
            return LongConverter.instance;
        } else if (type == Short.class || type == short.class) {
            return ShortConverter.instance;
        }
        return null;
    }
}
