/*
 * Shows a conversation's name and loads its members from the server into one text view. Only the
 * admin flag from the intent enables editing and the save button. Saving sends the trimmed name as
 * conversationName. On success it finishes with RESULT_OK and the update flag. Both requests run
 * on the io scheduler and deliver on the ui scheduler. They share one CompositeDisposable, which
 * is disposed in onDestroy, so neither result reaches a destroyed screen.
 */
package co.valmera.app.ui.common.chatV2.createGroup;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonObject;

import co.valmera.app.data.model.chatV2.ChatUser;
import co.valmera.app.data.model.chatV2.Conversation;
import co.valmera.app.ui.base.ActivityComponent;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.utils.ChatConstants;
import co.valmera.imperial.R;
import io.reactivex.disposables.CompositeDisposable;

/**
 * A group's info: its name and members. An admin may rename it; the screen then answers
 * "EXT_TO_UPDATE_CONVERSTAION" so the chat reloads the conversation.
 */
public class CreateGroupActivity extends BaseActivity {
    /**
     * Holds both subscriptions so onDestroy can cancel whichever is still pending.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private int conversationId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.label_group_info);
        // Defaults to -1 when the extra is absent, and that value is then sent to the server as
        // is.
        conversationId = getIntent().getIntExtra("PARAM_CONVERSATION_ID", -1);
        // The conversation extra must be present, because its name is read on the next lines.
        Conversation conversation = (Conversation) getIntent().getSerializableExtra("PARAM_CONVERSATION");
        EditText name = findViewById(R.id.et_group_name);
        name.setText(conversation.getConversationName());
        // Admin only when the extra equals YES's value. A missing extra reads as 0.
        boolean admin = getIntent().getIntExtra("PARAM_IS_ADMIN", 0) == ChatConstants.YesNoFlag.YES.getValue();
        name.setEnabled(admin);
        findViewById(R.id.btn_save).setVisibility(admin ? View.VISIBLE : View.GONE);
        // The name is read and trimmed when save is tapped, not when the screen is built.
        findViewById(R.id.btn_save).setOnClickListener(v -> rename(name.getText().toString().trim()));
        disposables.add(dataManager.getConversationUsers(dataManager.getApiToken(), conversationId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(response -> {
                    StringBuilder members = new StringBuilder();
                    // One member per line. The trim after the loop drops the final newline.
                    for (ChatUser user : response.getData()) members.append(user.getName()).append('\n');
                    ((TextView) findViewById(R.id.tv_members)).setText(members.toString().trim());
                }, throwable -> onError(null)));
    }

    private void rename(String name) {
        // An empty or all-space name is rejected before any request is made.
        if (TextUtils.isEmpty(name)) {
            showToast("Enter the group's name");
            return;
        }
        JsonObject params = new JsonObject();
        params.addProperty("conversationName", name);
        disposables.add(dataManager.updateConversation(dataManager.getApiToken(), conversationId, params)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(response -> {
                    // The extra's key must match the one the caller reads.
                    setResult(RESULT_OK, new Intent().putExtra("EXT_TO_UPDATE_CONVERSTAION", true));
                    finish();
                }, throwable -> onError(null)));
    }

    @Override
    public void onDestroy() {
        // Disposed before super so no pending result touches views after destruction.
        disposables.dispose();
        super.onDestroy();
    }

    @Override
    public ActivityComponent getViewModel() {
        // Returns null, so no activity component is provided.
        return null;
    }
}
