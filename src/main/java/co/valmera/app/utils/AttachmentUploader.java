/*
 * Sends one file through the app's DataManager and hands the reply to the listener as an
 * Attachment. The constructor fixes the file and token. setUploadListener must run before
 * execute's result or failure arrives, because both callbacks call the listener with no null
 * check. execute gets the DataManager from the application component, uploads on the io scheduler
 * and handles the outcome on the main thread.
 */
package co.valmera.app.utils;

import android.net.Uri;

import java.io.File;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.app.ui.common.upload.listener.UploadListener;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/** Uploads one file with the given upload token and reports, on the main thread, the attachment at its url. */
public class AttachmentUploader {
    private final File file;
    private final String uploadToken;
    private UploadListener uploadListener;

    public AttachmentUploader(File file, String uploadToken) {
        this.file = file;
        this.uploadToken = uploadToken;
    }

    public void setUploadListener(UploadListener uploadListener) {
        this.uploadListener = uploadListener;
    }

    public void execute() {
        DataManager dataManager = ValmeraApplication.getInstance().getAppComponent().dataManager();
        dataManager.uploadFile(uploadToken, file)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    Attachment attachment = new Attachment();
                    attachment.setName(file.getName());
                    attachment.setLocalPath(file.getPath());
                    attachment.setPathUri(Uri.fromFile(file));
                    attachment.setUrl(response.getData());
                    // The format is the text after the last dot: notes.final.pdf gives pdf, and a
                    // name with no dot gives an empty format.
                    attachment.setFormat(file.getName().contains(".") ? file.getName().substring(file.getName().lastIndexOf('.') + 1) : "");
                    // Progress is reported only once, as the whole file size, just before success.
                    uploadListener.onProgress(file.length());
                    uploadListener.onSuccess(attachment);
                }, throwable -> uploadListener.onError(throwable instanceof Exception ? (Exception) throwable : new Exception(throwable)));
    }
}
