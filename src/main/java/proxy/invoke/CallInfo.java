/*
 * Base record of an intercepted call: the caller's package, class and method names plus the target
 * object, each with a plain getter and setter.
 */
package proxy.invoke;

/**
 * 调用信息抽象类
 * 封装被代理对象、包名、类名、方法名信息
 *
 * @see MethodCallInfo
 *
 */
public abstract class CallInfo {
    /** 调用者所在包名 */
    public String callerPackage;
    /** 调用者类名 */
    public String callerClass;
    /** 调用者方法名 */
    public String callerMethod;
    /** 被代理目标对象 */
    public Object that;

    public String getCallerClass() {
        return this.callerClass;
    }

    public String getCallerMethod() {
        return this.callerMethod;
    }

    public String getCallerPackage() {
        return this.callerPackage;
    }

    /**
     * Returns whatever setThat stored, untyped. Users such as BuildInterception.proceed() cast it
     * to the type they expect, so a mismatched target fails only at that cast.
     */
    public Object getThat() {
        return this.that;
    }

    public void setCallerClass(String callerClass) {
        this.callerClass = callerClass;
    }

    public void setCallerMethod(String callerMethod) {
        this.callerMethod = callerMethod;
    }

    public void setCallerPackage(String callerPackage) {
        this.callerPackage = callerPackage;
    }

    /**
     * Subclasses that need a method name or descriptor must keep their own fields, as
     * MethodCallInfo does for the method name through its constructor.
     */
    public void setThat(Object that) {
        this.that = that;
    }

    /** 空实现 */
    public void setMethodName(String beginExecuteMethodName) {

    }

    /** 空实现 */
    public void setDescriptor(String descriptor) {
    }

    /** 空实现 */
    public void setTargetClass(String targetClass) {
    }
}
