/*
 * Presenter for the offline downloads screen. fetchDownloads shows progress and requests the
 * downloadable content with the API token on the IO scheduler. On the UI scheduler it passes the
 * list to the view and hides progress, and errors go to handleApiError. onContentOpened only
 * reports an analytics event.
 */
package co.valmera.app.ui.common.offline.downloads;

import java.util.HashMap;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.analytics.Analytics;
import co.valmera.app.data.offline.model.DownloadContent;
import co.valmera.app.ui.base.BasePresenterImpl;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.disposables.CompositeDisposable;

public class OfflineDownloadPresenterImpl<V extends OfflineDownloadView> extends BasePresenterImpl<V> implements OfflineDownloadPresenter<V> {

    @Inject
    public OfflineDownloadPresenterImpl(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    @Override
    public void fetchDownloads() {
        getView().showProgress();
        compositeDisposable.add(dataManager.getDownloadableContent(dataManager.getApiToken())
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(response -> {
                    getView().showDownloads(response.getData());
                    getView().hideProgress();
                }, this::handleApiError));
    }

    /** Offline viewing is counted in analytics, as it reaches no server. */
    @Override
    public void onContentOpened(DownloadContent content) {
        // The event carries its name, the content's id and its name, and is sent with the view's
        // context, so a view must be attached.
        HashMap<String, Object> props = new HashMap<>();
        props.put("event", "offline_content_opened");
        props.put("content_id", content.getId());
        props.put("content_name", content.getName());
        Analytics.INSTANCE.send(props, getView().getContext());
    }
}
