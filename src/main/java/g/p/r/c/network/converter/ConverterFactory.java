package g.p.r.c.network.converter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import l.c0;
import l.e0;

import p.f_2;
import p.q_2;

/**
 * 处理基本类型及 String 的转换，其他类型返回 null
 */
public final class ConverterFactory extends f_2.a {

    public static ConverterFactory create() {
        return new ConverterFactory();
    }

    /**
     * Request side: String and every primitive or boxed primitive are sent as plain text. Other
     * types return null so another factory can handle them.
     */
    @Override
    public f_2<?, c0> c(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, q_2 retrofit) {
        // Types are compared by identity, so parameterized or other wrapper types such as
        // List<String> never match here.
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
     * Response side: the primitive and boxed forms of a type share one converter. Unmatched types
     * return null and fall through to the next factory.
     */
    @Override
    public p.f_2<e0, ?> d(Type type, Annotation[] annotations, q_2 retrofit) {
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
