/*
 * Extends CallInfo with a call's arguments and method name. Both come from the constructor and are
 * returned by getArgs and getMethodName, which Invocation forwards.
 */
package proxy.invoke;

import java.util.HashMap;

/**
 * 方法调用信息封装类
 */
public class MethodCallInfo extends CallInfo {
    /**
     * Holds the caller's array itself, not a copy, so later changes to it show through getArgs.
     */
    public Object[] args;              // 方法参数
    public String methodName;          // 方法名
    public String descriptor;          // 方法描述符

    /**
     * @param args 方法参数值
     * @param methodName 方法名
     * @param paramClazzList 方法参数类型
     * @param returnType 方法返回值类型
     */
    public MethodCallInfo(Object[] args,
                   String methodName,
                   Class[] paramClazzList,
                   Class returnType,
                   boolean isStatic,
                   boolean unhook,
                   boolean isTea) {
        new HashMap<>();
        this.args = args;
        this.methodName = methodName;
    }

    public Object[] getArgs() {
        return this.args;
    }

    public String getMethodName() {
        return this.methodName;
    }
}
