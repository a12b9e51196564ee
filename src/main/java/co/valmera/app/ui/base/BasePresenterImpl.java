/*
 * Base presenter. It keeps the attached view, reads user and panel settings from the DataManager,
 * and collects subscriptions in the injected CompositeDisposable. Subclasses add their calls to
 * that container and send failures to handleApiError; onDetach cancels them all.
 */
package co.valmera.app.ui.base;

import java.util.List;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.jwplayer.HelpVideoData;
import co.valmera.app.utils.rx.SchedulerProvider;
import co.valmera.app.utils.AppUtils;
import co.valmera.app.utils.ChatConstants.ParticipantRole;
import io.reactivex.disposables.CompositeDisposable;
import rebus.permissionutils.PermissionEnum;
import retrofit2.HttpException;

/** The work every presenter shares: the attached view, the data facade and the running calls. */
public class BasePresenterImpl<V extends BaseView> implements BasePresenter<V> {
    protected final DataManager dataManager;
    protected final SchedulerProvider schedulerProvider;
    protected final CompositeDisposable compositeDisposable;
    private V view;

    @Inject
    public BasePresenterImpl(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        this.dataManager = dataManager;
        this.schedulerProvider = schedulerProvider;
        this.compositeDisposable = compositeDisposable;
    }

    @Override
    public void onAttach(V view) {
        this.view = view;
    }

    @Override
    public void onDetach() {
        // Unlike dispose, clear leaves the container usable, so the presenter can attach again and
        // add new calls. Calls cancelled here deliver nothing to the detached view.
        compositeDisposable.clear();
        view = null;
    }

    @Override
    public boolean isTutor() {
        // True only when the stored user type equals the value of the TUTOR role.
        return dataManager.getUserType() == ParticipantRole.TUTOR.getValue();
    }

    @Override
    public boolean canSendNotifications() {
        return dataManager.canSendNotifications();
    }

    @Override
    public int getPanelActiveFlag() {
        return dataManager.getPanelActiveFlag();
    }

    @Override
    public List<HelpVideoData> getHelpVideos() {
        return dataManager.getHelpVideos();
    }

    @Override
    public PermissionEnum[] getPermissions(String... manifestPermissions) {
        PermissionEnum[] permissions = new PermissionEnum[manifestPermissions.length];
        // Maps each manifest name in order, so index i of the result matches argument i. No
        // arguments give an empty array.
        for (int i = 0; i < permissions.length; i++) permissions[i] = PermissionEnum.fromManifestPermission(manifestPermissions[i]);
        return permissions;
    }

    public V getView() {
        return view;
    }

    public boolean isViewAttached() {
        return view != null;
    }

    /** Shows the server's message for a refused call, or the default error text. */
    public void handleApiError(Throwable throwable) {
        // An error that arrives after detach is dropped; otherwise progress is hidden first. Only
        // an HttpException yields a server message, and other failures, such as a lost connection,
        // pass null.
        if (!isViewAttached()) return;
        view.hideProgress();
        view.onError(throwable instanceof HttpException ? AppUtils.getApiErrorMessage(throwable) : null);
    }
}
