package app.runtime.task;

/**
 * A named unit of work posted to a GL thread or a background executor; the name shows in traces.
 */
public abstract class Task implements Runnable {

    public static final String frameAvailableLabel = "frameAvailable";
    public static final String sendTextureLabel = "sendTexture";
    public static final String rendererLabel = "renderer";
    public static final String takeQueueLabel = "takeQueue";

    private final String taskName;

    public Task(String taskName) {
        this.taskName = taskName;
    }

    public String getTaskName() {
        return taskName;
    }

    public abstract void execute();

    @Override
    public void run() {
        execute();
    }
}
