/*
 * onCreate starts the upload chain at once, taking the DataManager from the application's
 * component. concatMap uploads one path at a time in input order. Each per-file error is turned
 * into a failed item, so one failure does not stop the rest. The result list is built on the main
 * thread and handed to onUploadCompleted when the chain completes.
 */
package co.valmera.app.ui.common.attachment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.io.File;
import java.util.ArrayList;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.notices.history.Attachment;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Uploads local files one after another with the upload token, showing the progress. Each item comes
 * back with its url and isUploaded 1, or isUploaded 2 when its upload failed; Cancel stops.
 */
public class AttachmentUploadDialog extends Dialog {
    private final ArrayList<String> localPaths;
    private final String uploadToken;
    private final UploadCallback callback;
    private Disposable uploads;

    public interface UploadCallback {
        void onCancelled();

        void onUploadCompleted(ArrayList<Attachment> items);
    }

    public AttachmentUploadDialog(@NonNull Context context, ArrayList<String> localPaths, String uploadToken, UploadCallback callback) {
        super(context);
        this.localPaths = localPaths;
        this.uploadToken = uploadToken;
        this.callback = callback;
        // Back presses and outside touches cannot close the dialog, so only Cancel or completion
        // closes it.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(co.valmera.imperial.R.layout.dialog_upload);
        TextView progress = findViewById(co.valmera.imperial.R.id.tv_message);
        findViewById(co.valmera.imperial.R.id.btn_negative).setOnClickListener(v -> {
            // Disposing first stops further uploads and ensures onUploadCompleted does not run
            // after onCancelled.
            uploads.dispose();
            dismiss();
            callback.onCancelled();
        });
        DataManager dataManager = ValmeraApplication.getInstance().getAppComponent().dataManager();
        ArrayList<Attachment> items = new ArrayList<>();
        // Example: three paths where the second fails give three items: a url with status 1, an
        // empty url with status 2, then a url with status 1. The text ends as Uploaded 3 of 3. An
        // empty list completes at once and calls back with no items.
        uploads = Observable.fromIterable(localPaths)
                .concatMap(path -> dataManager.uploadFile(uploadToken, new File(path))
                        .map(response -> uploaded(path, response.getData(), 1))
                        .onErrorReturn(e -> uploaded(path, "", 2)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(item -> {
                    items.add(item);
                    progress.setText(String.format("Uploaded %d of %d", items.size(), localPaths.size()));
                }, e -> {
                }, () -> {
                    dismiss();
                    callback.onUploadCompleted(items);
                });
        // This is set after subscribing, but results are delivered on the main thread only after
        // onCreate returns, so this text shows before the first Uploaded count.
        progress.setText(String.format("Uploading %d files", localPaths.size()));
    }

    private static Attachment uploaded(String path, String url, int status) {
        Attachment attachment = new Attachment();
        attachment.setLocalPath(path);
        // The name is the last segment of the local path.
        attachment.setName(new File(path).getName());
        attachment.setUrl(url);
        attachment.setIsUploaded(status);
        return attachment;
    }
}
