/*
 * Shows the draft's recipients one name per line and the draft's text, both read from the intent.
 * There is no editing on this screen. A missing recipient list gives an empty name list, and
 * therefore blank text.
 */
package co.valmera.app.ui.common.chatV2.selectrecipient;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import co.valmera.app.data.model.chatV2.ChatUser;
import co.valmera.app.ui.base.ActivityComponent;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.imperial.R;

/** The recipients of a draft ("extra_selected_items") with its text ("extra_message"). */
public class SelectRecipientActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_recipient);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.select_recipients);
        ArrayList<String> names = new ArrayList<>();
        @SuppressWarnings("unchecked")
        ArrayList<ChatUser> selected = (ArrayList<ChatUser>) getIntent().getSerializableExtra("extra_selected_items");
        // A missing list leaves names empty, so TextUtils.join yields an empty string.
        if (selected != null) {
            for (ChatUser user : selected) names.add(user.getName());
        }
        ((TextView) findViewById(R.id.tv_recipients)).setText(TextUtils.join("\n", names));
        ((TextView) findViewById(R.id.tv_message)).setText(getIntent().getStringExtra("extra_message"));
    }

    @Override
    public ActivityComponent getViewModel() {
        return null;
    }
}
