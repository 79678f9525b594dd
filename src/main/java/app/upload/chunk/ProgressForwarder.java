/*
 * Adds the bean's already uploaded bytes to each progress value before passing it to the wrapped
 * listener, if one is set; 100 written after 500 reports 600.
 */
package app.upload.chunk;

import app.upload.sdk.uploader.form.client.FormClient;

public class ProgressForwarder implements FormClient.ProgressListener {
    public FormClient.ProgressListener listener;
    public UploadSession task;

    public ProgressForwarder(UploadSession task, FormClient.ProgressListener listener) {
        this.listener = listener;
        this.task = task;
    }

    @Override
    public void onWrite(long progress) {
        progress += this.task.getBean().getUploadedBytes();
        if (listener != null) {
            listener.onWrite(progress);
        }
    }
}
