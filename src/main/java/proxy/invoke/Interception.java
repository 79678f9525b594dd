/*
 * invoke() runs redirect() instead of proceed(), so subclasses decide where an intercepted call
 * goes.
 */
package proxy.invoke;

/**
 * 具体方法调用方法流程拦截抽象类
 */
public abstract class Interception extends Invocation {
    public Interception(MethodCallInfo methodInfo) {
        super(methodInfo);
    }

    /** 调用入口，转交 redirect() 执行 */
    public Object invoke() throws Throwable {
        return redirect();
    }

    /** 拦截后的执行方法 */
    public abstract Object redirect() throws Throwable;
}
