/*
 * Loads one user's profile by the id in the launching intent and fills in the name, role label and
 * avatar. The request is tied to disposables, which are cleared in onDestroy. A successful load
 * also sets the activity result, so the caller learns the user's current picture url.
 */
package co.valmera.app.ui.common.userprofile;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import co.valmera.app.data.model.chatV2.ChatUser;
import co.valmera.app.ui.base.ActivityComponent;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.utils.AvatarUtils;
import co.valmera.app.utils.ChatConstants;
import co.valmera.imperial.R;
import io.reactivex.disposables.CompositeDisposable;

/** A user's profile ("EXTRA_USER_ID"); answers the picture's url under "img_url" so the chat shows the current one. */
public class UserProfileActivity extends BaseActivity {
    /**
     * Disposed in onDestroy so a response arriving after the activity is gone does not touch its
     * views.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle("Profile");
        // getStringExtra yields null when the caller set no id, and that null is what is sent.
        disposables.add(dataManager.getUserProfile(dataManager.getApiToken(), getIntent().getStringExtra("EXTRA_USER_ID"))
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(response -> {
                    ChatUser user = response.getData();
                    ((TextView) findViewById(R.id.tv_name)).setText(user.getName());
                    ((TextView) findViewById(R.id.tv_role)).setText(ChatConstants.ParticipantRole.values()[user.getUserType() - 1].name());
                    AvatarUtils.loadAvatar((ImageView) findViewById(R.id.iv_avatar), user.getImageUrl(), user.getName());
                    // The result is set only on success; if the load fails or the user leaves
                    // first, the result stays the default RESULT_CANCELED.
                    setResult(RESULT_OK, new Intent().putExtra("img_url", user.getImageUrl()));
                }, throwable -> onError(null)));
    }

    @Override
    public void onDestroy() {
        disposables.dispose();
        super.onDestroy();
    }

    @Override
    public ActivityComponent getViewModel() {
        return null;
    }
}
