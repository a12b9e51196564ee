package co.valmera.app.ui.common.chat;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;

import java.io.File;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.chatV2.MessageV2;
import io.reactivex.schedulers.Schedulers;

/**
 * Uploads a chat message's file. The bundle "param_bundle" holds the message ("param_message") and the
 * ResultReceiver ("param_result_receiver") that gets code 1 with the message, now carrying the file's url,
 * under "message", or code 2 when the upload failed.
 */
public class SendChatMessageService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle bundle = intent.getBundleExtra("param_bundle");
        ResultReceiver receiver = bundle.getParcelable("param_result_receiver");
        MessageV2 message = bundle.getParcelable("param_message");
        DataManager dataManager = ValmeraApplication.getInstance().getAppComponent().dataManager();
        dataManager.uploadFile(dataManager.getAccessToken(), new File(message.getMessageAttachmentLocalPath()))
                .subscribeOn(Schedulers.io())
                .subscribe(response -> {
                    message.setMessageAttachmentUrl(response.getData());
                    Bundle result = new Bundle();
                    result.putParcelable("message", message);
                    receiver.send(1, result);
                    stopSelf(startId);
                }, throwable -> {
                    receiver.send(2, null);
                    stopSelf(startId);
                });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
