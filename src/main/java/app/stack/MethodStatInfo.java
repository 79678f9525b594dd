/*
 * Mutable record of one method's timing on one thread at a given stack depth. Calls are
 * accumulated through addCost, and toString emits
 * threadId,methodId,callCount,totalCost,stackDepth.
 */
package app.stack;

/**
 * 方法统计到的信息
 */
public class MethodStatInfo {

    /**
     * Leaves index at -1 when no stack index is given.
     */
    public MethodStatInfo(int methodId, int cost, int threadId, int stackDepth) {
        this(methodId, cost, threadId, stackDepth, -1);
    }

    public MethodStatInfo(int methodId, int totalCost, int threadId, int stackDepth, int index) {
        this.methodId = methodId;
        this.totalCost = totalCost;
        this.threadId = threadId;
        this.stackDepth = stackDepth;
        this.index = index;
    }

    public void addCost(long cost) {
        // The constructor already counts one call, so after two addCost calls callCount is 3; +=
        // on the int field casts the long sum back to int.
        this.callCount++;
        this.totalCost += cost;
    }

    public int methodId;
    public int totalCost;
    public int callCount = 1;
    public int threadId;

    public int stackDepth;

    //堆栈索引
    public int index;

    @Override
    public String toString() {
        return threadId + ","
                + methodId + ","
                + callCount + ","
                + totalCost + ","
                + stackDepth;
    }
}
