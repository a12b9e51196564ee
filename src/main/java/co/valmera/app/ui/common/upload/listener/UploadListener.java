package co.valmera.app.ui.common.upload.listener;

import co.valmera.app.data.model.notices.history.Attachment;

/** An upload's outcome: bytes sent, the uploaded attachment (url and format), or the error. */
public interface UploadListener {
    void onProgress(long bytes);

    void onSuccess(Attachment attachment);

    void onError(Exception exception);
}
