/*
 * Tells Dagger which implementation stands behind each screen's presenter interface, so screens
 * depend only on the interfaces. Each implementation is built through its own @Inject constructor.
 * BasePresenterImpl, for example, takes the DataManager and SchedulerProvider from AppComponent
 * and a CompositeDisposable from this module. None of these methods carries a scope, so every
 * injection request gets a new presenter and a new CompositeDisposable.
 */
package co.valmera.app.di.module;

import co.valmera.app.ui.common.chat.window.ChatPresenter;
import co.valmera.app.ui.common.chat.window.ChatPresenterImpl;
import co.valmera.app.ui.common.chat.window.ChatView;
import androidx.appcompat.app.AppCompatActivity;

import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.ui.base.BasePresenterImpl;
import co.valmera.app.ui.base.BaseView;
import co.valmera.app.ui.base.grading.GradingPresenter;
import co.valmera.app.ui.base.grading.GradingPresenterImpl;
import co.valmera.app.ui.base.grading.GradingView;
import co.valmera.app.ui.common.settings.MvpPresenter;
import co.valmera.app.ui.common.settings.MvpView;
import co.valmera.app.ui.common.settings.SettingsPresenter;
import co.valmera.app.ui.tutor.feemanagement.paid.PaidPresenter;
import co.valmera.app.ui.tutor.feemanagement.paid.PaidPresenterImpl;
import co.valmera.app.ui.tutor.feemanagement.paid.PaidView;
import co.valmera.app.ui.common.resources.studymaterial.StudyMaterialPresenter;
import co.valmera.app.ui.common.resources.studymaterial.StudyMaterialPresenterImpl;
import co.valmera.app.ui.common.resources.studymaterial.StudyMaterialView;
import co.valmera.app.ui.screens.common.resources.newfolder.NewFolderPresenter;
import co.valmera.app.ui.screens.common.resources.newfolder.NewFolderPresenterImpl;
import co.valmera.app.ui.screens.common.resources.newfolder.NewFolderView;
import co.valmera.app.ui.common.offline.downloads.OfflineDownloadPresenter;
import co.valmera.app.ui.common.offline.downloads.OfflineDownloadPresenterImpl;
import co.valmera.app.ui.common.offline.downloads.OfflineDownloadView;
import dagger.Module;
import dagger.Provides;
import io.reactivex.disposables.CompositeDisposable;

@Module
public class ActivityModule {
    private final AppCompatActivity activity;

    public ActivityModule(AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * Because this is unscoped, each presenter receives its own container. When
     * BasePresenterImpl.onDetach clears it, only that presenter's calls are cancelled and other
     * presenters' calls are left alone.
     */
    @Provides
    CompositeDisposable provideCompositeDisposable() {
        return new CompositeDisposable();
    }

    /**
     * Serves requests for the raw BasePresenter type, while the next method serves
     * BasePresenter<BaseView>. Both hand back a BasePresenterImpl made for that request.
     */
    @Provides
    BasePresenter provideBasePresenter(BasePresenterImpl<BaseView> presenter) {
        return presenter;
    }

    @Provides
    BasePresenter<BaseView> provideViewPresenter(BasePresenterImpl<BaseView> presenter) {
        return presenter;
    }

    /**
     * A screen asking for MvpPresenter<MvpView> gets a SettingsPresenter. Dagger matches the exact
     * type arguments, so a request with any other argument would have no binding and the build
     * would fail.
     */
    @Provides
    MvpPresenter<MvpView> provideSettingsPresenter(SettingsPresenter<MvpView> presenter) {
        return presenter;
    }

    @Provides
    NewFolderPresenter<NewFolderView> provideNewFolderPresenter(NewFolderPresenterImpl<NewFolderView> presenter) {
        return presenter;
    }

    @Provides
    StudyMaterialPresenter<StudyMaterialView> provideStudyMaterialPresenter(StudyMaterialPresenterImpl<StudyMaterialView> presenter) {
        return presenter;
    }

    @Provides
    PaidPresenter<PaidView> providePaidPresenter(PaidPresenterImpl<PaidView> presenter) {
        return presenter;
    }

    @Provides
    GradingPresenter<GradingView> provideGradingPresenter(GradingPresenterImpl<GradingView> presenter) {
        return presenter;
    }

    @Provides
    ChatPresenter<ChatView> provideChatPresenter(ChatPresenterImpl<ChatView> presenter) {
        return presenter;
    }

    /**
     * Full names are used because ChatPresenter and ChatView are already imported from
     * chat.window, and Java cannot import two types with the same simple name.
     */
    @Provides
    co.valmera.app.ui.common.chat.broadcast.ChatPresenter<co.valmera.app.ui.common.chat.broadcast.ChatView> provideBroadcastPresenter(
            co.valmera.app.ui.common.chat.broadcast.ChatPresenterImpl<co.valmera.app.ui.common.chat.broadcast.ChatView> presenter) {
        return presenter;
    }

    @Provides
    OfflineDownloadPresenter<OfflineDownloadView> provideOfflineDownloadPresenter(OfflineDownloadPresenterImpl<OfflineDownloadView> presenter) {
        return presenter;
    }
}
