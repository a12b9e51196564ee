package co.valmera.app.ui.base;

import java.util.List;

import co.valmera.app.data.model.jwplayer.HelpVideoData;
import rebus.permissionutils.PermissionEnum;

/** A screen's presenter: it works for the view between onAttach and onDetach. */
public interface BasePresenter<V extends BaseView> {
    void onAttach(V view);

    void onDetach();

    boolean isTutor();

    boolean canSendNotifications();

    int getPanelActiveFlag();

    List<HelpVideoData> getHelpVideos();

    PermissionEnum[] getPermissions(String... manifestPermissions);
}
