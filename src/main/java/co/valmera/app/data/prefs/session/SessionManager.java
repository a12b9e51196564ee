package co.valmera.app.data.prefs.session;

import java.lang.ref.WeakReference;

import javax.inject.Inject;
import javax.inject.Singleton;

import co.valmera.app.ui.base.BaseActivity;

/** The app-wide user session: the screen currently attached to it, if any. */
@Singleton
public class SessionManager {
    private WeakReference<BaseActivity> activity = new WeakReference<>(null);

    @Inject
    public SessionManager() {
    }

    public void attach(BaseActivity activity) {
        this.activity = new WeakReference<>(activity);
    }

    public void clear() {
        activity.clear();
    }
}
