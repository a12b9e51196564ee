package co.valmera.app.ui.base;

/** A screen's presenter: it works for the view between onAttach and onDetach. */
public interface BasePresenter<V extends BaseView> {
    void onAttach(V view);

    void onDetach();
}
