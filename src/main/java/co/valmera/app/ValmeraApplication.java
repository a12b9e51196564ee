/*
 * Sets up process-wide state when the app starts. onCreate stores the instance for static access,
 * plants a debug logging tree, builds the dependency component and starts device attestation. The
 * class also holds the app-wide event buses that screens share. Two things are built lazily on
 * first use: the chat repository, which gets the socket event bus, and the offline download stack.
 * Every download getter calls initDownloads first, so the cache, HTTP factory, download manager
 * and helper all exist before they are read.
 */
package co.valmera.app;

import android.app.Application;
import android.content.Intent;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;
import java.util.concurrent.Executors;

import co.valmera.app.di.component.AppComponent;
import co.valmera.app.di.component.DaggerAppComponent;
import co.valmera.app.di.module.AppModule;
import co.valmera.app.data.prefs.session.SessionManager;
import co.valmera.app.data.model.chatV2.events.BaseSocketEvent;
import co.valmera.app.events.bus.RxBus;
import co.valmera.app.ui.common.chat.ChatRepository;
import co.valmera.app.ui.common.loginV2.LoginLandingActivity;
import co.valmera.app.ui.common.offline.helper.DownloadHelper;
import co.valmera.app.utils.AttestationHelper;

import timber.log.Timber;

public class ValmeraApplication extends Application {

    /**
     * Set only in onCreate, so getInstance returns null before the Application has been created.
     */
    private static ValmeraApplication instance;
    /** The conversation on screen, -1 when none. */
    public static int activeConversationId = -1;
    /**
     * Created and verified in onCreate; it is null before that.
     */
    public AttestationHelper deviceAttestation;
    private AppComponent appComponent;
    private final RxBus<Object> logoutBus = new RxBus<>();
    private final RxBus<Object> deeplinkBus = new RxBus<>();
    /**
     * Passed into the ChatRepository when the repository is built, and a separate instance from
     * eventBus below.
     */
    private final RxBus<BaseSocketEvent> socketEvents = new RxBus<>();
    private final RxBus<BaseSocketEvent> eventBus = new RxBus<>();
    /**
     * Stays null until the first getChatRepository call.
     */
    private ChatRepository chatRepository;
    /**
     * These four stay null until initDownloads runs; read them only through the getters that call
     * it.
     */
    private SimpleCache downloadCache;
    private DataSource.Factory httpDataSourceFactory;
    private DownloadManager downloadManager;
    private DownloadHelper downloadHelper;

    public static ValmeraApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Timber trees are process-wide, so the count check keeps a second DebugTree from doubling
        // every log line.
        if (Timber.treeCount() == 0) Timber.plant(new Timber.DebugTree());
        // Built here before anything else runs; getChatRepository, getUserSession and
        // resetApplication dereference it, so they fail if called before onCreate.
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

    /** App-wide events between screens (such as BroadcastSentEvent) and of offline downloads. */
    public RxBus<BaseSocketEvent> getEventBus() {
        return eventBus;
    }

    public RxBus<BaseSocketEvent> getSocketEvents() {
        return socketEvents;
    }

    public ChatRepository getChatRepository() {
        // The base URL is taken once, on the first call; later calls return the same repository.
        if (chatRepository == null) chatRepository = new ChatRepository(appComponent.dataManager().getApiBaseUrl(), socketEvents);
        return chatRepository;
    }

    /** The offline videos: ExoPlayer's DownloadManager over a cache in the app's files. */
    private synchronized void initDownloads() {
        if (downloadManager != null) return;
        // One database provider serves both the cache index and the download index.
        StandaloneDatabaseProvider database = new StandaloneDatabaseProvider(this);
        // With NoOpCacheEvictor nothing is evicted automatically, so the folder shrinks only when
        // downloads are removed.
        downloadCache = new SimpleCache(new File(getFilesDir(), "downloads"), new NoOpCacheEvictor(), database);
        httpDataSourceFactory = new DefaultHttpDataSource.Factory();
        // At most two download tasks run at once on this pool.
        downloadManager = new DownloadManager(this, database, downloadCache, httpDataSourceFactory, Executors.newFixedThreadPool(2));
        // A new manager holds its downloads paused; with no download service to resume them, the app does.
        downloadManager.resumeDownloads();
        // The helper is given the same manager and HTTP factory, so its requests and the manager's
        // use one network setup.
        downloadHelper = new DownloadHelper(this, downloadManager, httpDataSourceFactory);
    }

    public DownloadHelper getDownloadHelper() {
        initDownloads();
        return downloadHelper;
    }

    public DownloadManager getDownloadTracker() {
        initDownloads();
        return downloadManager;
    }

    /** Plays from the downloads, and streams what they lack. */
    public DataSource.Factory buildCacheDataSourceFactory() {
        initDownloads();
        // A null write-sink factory makes the cache read-only for playback. Streamed bytes are not
        // added, so only the DownloadManager fills the cache.
        return new CacheDataSource.Factory().setCache(downloadCache).setUpstreamDataSourceFactory(httpDataSourceFactory).setCacheWriteDataSinkFactory(null);
    }

    public RenderersFactory buildRenderersFactory(boolean preferExtensionRenderer) {
        // PREFER puts extension renderers ahead of the built-in ones; ON still uses them, but
        // after the built-in ones. For example, false gives EXTENSION_RENDERER_MODE_ON.
        return new DefaultRenderersFactory(this).setExtensionRendererMode(preferExtensionRenderer
                ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);
    }

    /** Bytes that the downloads take. */
    public long getUsedStorage() {
        initDownloads();
        // Total bytes in the cache folder. Playback never writes into this cache, so the count
        // covers downloaded content only.
        return downloadCache.getCacheSpace();
    }

    public SessionManager getUserSession() {
        return appComponent.sessionManager();
    }

    /** Drops the stored session and restarts the app at its landing screen. */
    public void resetApplication() {
        // The data manager's preferences are wiped first, keeping only the base URL, and then the
        // session manager's own store.
        appComponent.dataManager().clearSession();
        getUserSession().clear();
        // NEW_TASK is required when starting an activity from the Application context. CLEAR_TASK
        // removes the existing activities, so Back cannot return to a signed-in screen.
        startActivity(LoginLandingActivity.Companion.createIntent(this)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }
}
