/*
 * Declares the per-screen Dagger injector. It is built with an AppComponent, from which it can use
 * only the singletons that component exposes, plus the bindings of ActivityModule. Each screen or
 * fragment calls its matching method once to have its @Inject fields filled, and its presenter
 * comes from ActivityModule.
 */
package co.valmera.app.di.component;

import co.valmera.app.di.PerActivity;
import co.valmera.app.di.module.ActivityModule;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.common.chat.chatwindow.ChatWindowActivity;
import co.valmera.app.ui.common.chatV2.createBroadcast.CreateBroadcastActivity;
import co.valmera.app.ui.common.customgrading.CustomGradingActivity;
import co.valmera.app.ui.common.freeresources.studymaterial.StudyMaterialActivity;
import co.valmera.app.ui.common.freeresources.studymaterial.StudyMaterialFragment;
import co.valmera.app.ui.common.freeresources.studymaterial.newfolder.NewFolderActivity;
import co.valmera.app.ui.common.notifications.list.NotificationListFragment;
import co.valmera.app.ui.common.notifications.recieve.NotificationPanelActivity;
import co.valmera.app.ui.common.offline.download.OfflineDownloadActivity;
import co.valmera.app.ui.common.settings.SettingsActivity;
import co.valmera.app.ui.common.zoom.ZoomWebViewActivity;
import co.valmera.app.ui.tutor.feemanagement.ezcredit.schemes.EzCreditSchemesActivity;
import co.valmera.app.ui.tutor.feemanagement.paid.PaidFeesActivity;
import co.valmera.app.ui.tutor.feemanagement.paid.PaidFragment;
import dagger.Component;

@PerActivity
@Component(dependencies = AppComponent.class, modules = ActivityModule.class)
public interface ActivityInjector {
    /**
     * Dagger fills only the members of the declared parameter type, so a subclass passed here gets
     * only BaseActivity's fields. Screens with fields of their own need their own method below.
     */
    void inject(BaseActivity activity);

    void inject(SettingsActivity activity);

    void inject(CustomGradingActivity activity);

    void inject(ZoomWebViewActivity activity);

    void inject(EzCreditSchemesActivity activity);

    void injectNotificationPanelActivity(NotificationPanelActivity activity);

    void inject(NotificationListFragment fragment);

    void inject(NewFolderActivity activity);

    void inject(StudyMaterialActivity activity);

    void inject(StudyMaterialFragment fragment);

    void inject(PaidFeesActivity activity);

    void inject(PaidFragment fragment);

    void inject(ChatWindowActivity activity);

    void inject(CreateBroadcastActivity activity);

    void injectOfflineDownloadActivity(OfflineDownloadActivity activity);
}
