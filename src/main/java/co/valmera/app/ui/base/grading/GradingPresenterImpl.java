/*
 * Loads the organisation's grading settings into the grading view and saves edits. Each is one
 * server call made with the stored API token, run on the io scheduler and answered on the ui
 * scheduler. Both calls show progress first; success hides it, and any failure goes to
 * handleApiError, which hides it too.
 */
package co.valmera.app.ui.base.grading;

import com.google.gson.JsonObject;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.gradingSetting.GradingSetting;
import co.valmera.app.ui.base.BasePresenterImpl;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.disposables.CompositeDisposable;

public class GradingPresenterImpl<V extends GradingView> extends BasePresenterImpl<V> implements GradingPresenter<V> {

    @Inject
    public GradingPresenterImpl(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    @Override
    public void loadGrades() {
        // getView is used without a check, so call this only while a view is attached.
        getView().showProgress();
        compositeDisposable.add(dataManager.getGradingSetting(dataManager.getApiToken())
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(response -> {
                    getView().hideProgress();
                    // A response with no data becomes an empty GradingSetting, so setGrades never
                    // receives null.
                    getView().setGrades(response.getData() != null ? response.getData() : new GradingSetting());
                }, this::handleApiError));
    }

    @Override
    public void saveGradingSetting(JsonObject payload) {
        getView().showProgress();
        compositeDisposable.add(dataManager.saveGradingSetting(dataManager.getApiToken(), payload)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(response -> {
                    getView().hideProgress();
                    getView().showToast(response.getMessage());
                    // The screen closes only after the server confirms the save. On failure it
                    // stays open and shows the error.
                    getView().goBack();
                }, this::handleApiError));
    }
}
