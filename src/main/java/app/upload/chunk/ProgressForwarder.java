package app.upload.chunk;

import app.puff.upload.uploader.form.client.FormClient;

public class ProgressForwarder implements FormClient.ProgressListener {
    public FormClient.ProgressListener listener;
    public UploadSession task;

    public ProgressForwarder(UploadSession task, FormClient.ProgressListener listener) {
        this.listener = listener;
        this.task = task;
    }

    @Override
    public void onProgress(long progress) {
        // Adds the bean's j() value to each reported value before forwarding. Values are dropped
        // when there is no listener.
        progress += this.task.getBean().j();
        if (listener != null) {
            listener.onProgress(progress);
        }
    }
}
