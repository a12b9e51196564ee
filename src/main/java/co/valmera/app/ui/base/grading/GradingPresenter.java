package co.valmera.app.ui.base.grading;

import com.google.gson.JsonObject;

import co.valmera.app.ui.base.BasePresenter;

/** Loads and saves the organisation's grade bands. */
public interface GradingPresenter<V extends GradingView> extends BasePresenter<V> {
    void loadGrades();

    void saveGradingSetting(JsonObject payload);
}
