package apm.upload;

/** Something an upload session can ask whether it was canceled. */
public interface Cancelable {
    boolean isCanceled();
}
