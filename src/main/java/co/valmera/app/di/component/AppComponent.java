/*
 * Builds the app-wide singletons and exposes them to dependent components such as
 * ActivityInjector, which can see only what is listed here. getBatchEvents hands out AppModule's
 * one shared subject, so screens publish and listen on the same stream.
 */
package co.valmera.app.di.component;

import javax.inject.Singleton;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.analytics.uxcam.UxCam;
import co.valmera.app.data.prefs.session.SessionManager;
import co.valmera.app.di.module.AppModule;
import co.valmera.app.utils.rx.SchedulerProvider;
import dagger.Component;
import io.reactivex.subjects.PublishSubject;

@Singleton
@Component(modules = AppModule.class)
public interface AppComponent {
    DataManager dataManager();

    SchedulerProvider schedulerProvider();

    SessionManager sessionManager();

    UxCam uxCam();

    /** Batch changes (BatchEvent) for the screens that show a batch. */
    PublishSubject<Object> getBatchEvents();
}
