package co.valmera.app;

import android.app.Application;
import android.content.Intent;

import co.valmera.app.di.component.AppComponent;
import co.valmera.app.di.component.DaggerAppComponent;
import co.valmera.app.di.module.AppModule;
import co.valmera.app.data.prefs.session.SessionManager;
import co.valmera.app.data.model.chatV2.events.BaseSocketEvent;
import co.valmera.app.events.bus.RxBus;
import co.valmera.app.ui.common.chat.ChatRepository;
import co.valmera.app.ui.common.loginV2.LoginLandingActivity;
import co.valmera.app.utils.AttestationHelper;

import timber.log.Timber;

public class ValmeraApplication extends Application {

    private static ValmeraApplication instance;
    /** The conversation on screen, -1 when none. */
    public static int activeConversationId = -1;
    public AttestationHelper deviceAttestation;
    private AppComponent appComponent;
    private final RxBus<Object> logoutBus = new RxBus<>();
    private final RxBus<Object> deeplinkBus = new RxBus<>();
    private final RxBus<BaseSocketEvent> socketEvents = new RxBus<>();
    private final RxBus<Object> eventBus = new RxBus<>();
    private ChatRepository chatRepository;

    public static ValmeraApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        if (Timber.treeCount() == 0) Timber.plant(new Timber.DebugTree());
        appComponent = DaggerAppComponent.builder().appModule(new AppModule(this)).build();
        deviceAttestation = new AttestationHelper(this);
        deviceAttestation.verify();
    }

    public AppComponent getAppComponent() {
        return appComponent;
    }

    public RxBus<Object> getLogoutBus() {
        return logoutBus;
    }

    public RxBus<Object> getDeeplinkBus() {
        return deeplinkBus;
    }

    /** Chat socket events (BaseSocketEvent). */
    /** App-wide events between screens (such as BroadcastSentEvent). */
    public RxBus<Object> getEventBus() {
        return eventBus;
    }

    public RxBus<BaseSocketEvent> getSocketEvents() {
        return socketEvents;
    }

    public ChatRepository getChatRepository() {
        if (chatRepository == null) chatRepository = new ChatRepository(appComponent.dataManager().getApiBaseUrl(), socketEvents);
        return chatRepository;
    }

    public SessionManager getUserSession() {
        return appComponent.sessionManager();
    }

    /** Drops the stored session and restarts the app at its landing screen. */
    public void resetApplication() {
        appComponent.dataManager().clearSession();
        getUserSession().clear();
        startActivity(LoginLandingActivity.Companion.createIntent(this)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }
}
