/*
 * Receives the grade bands to show and closes the screen once a save succeeds.
 */
package co.valmera.app.ui.base.grading;

import co.valmera.app.data.model.gradingSetting.GradingSetting;
import co.valmera.app.ui.base.BaseView;

public interface GradingView extends BaseView {
    void setGrades(GradingSetting grades);

    void goBack();
}
