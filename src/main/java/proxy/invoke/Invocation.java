/*
 * Wraps one MethodCallInfo and forwards its caller names, method name, args and target through
 * getters. Subclasses define proceed() as the call's real execution.
 */
package proxy.invoke;

/**
 * 具体方法调用请求信息
 */
public abstract class Invocation {

    /**
     * The info is stored as passed. If it is null, every getter except getMethodInfo throws
     * NullPointerException.
     */
    public Invocation(MethodCallInfo methodInfo) {
        this.methodInfo = methodInfo;
    }

    public MethodCallInfo getMethodInfo() {
        return this.methodInfo;
    }

    public String getCallerPackage() {
        return this.methodInfo.getCallerPackage();
    }

    public String getCallerClass() {
        return this.methodInfo.getCallerClass();
    }

    public String getCallerMethod() {
        return this.methodInfo.getCallerMethod();
    }

    public String getMethodName() {
        return this.methodInfo.getMethodName();
    }

    public Object[] getArgs() {
        return this.methodInfo.getArgs();
    }

    public Object getThat() {
        return this.methodInfo.getThat();
    }

    /** 真正执行方法时的入口 */
    public abstract Object proceed() throws Throwable;

    private MethodCallInfo methodInfo;
}
