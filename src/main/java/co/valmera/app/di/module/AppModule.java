/*
 * Supplies the app-wide bindings behind AppComponent: the Application given at construction, one
 * DataManager backed by AppDataManager, and one event subject.
 */
package co.valmera.app.di.module;

import android.app.Application;

import javax.inject.Singleton;

import co.valmera.app.data.AppDataManager;
import co.valmera.app.data.DataManager;
import dagger.Module;
import dagger.Provides;
import io.reactivex.subjects.PublishSubject;

@Module
public class AppModule {
    private final Application application;

    public AppModule(Application application) {
        this.application = application;
    }

    @Provides
    Application provideApplication() {
        return application;
    }

    @Provides
    @Singleton
    PublishSubject<Object> provideBatchEvents() {
        return PublishSubject.create();
    }

    @Provides
    @Singleton
    DataManager provideDataManager(AppDataManager dataManager) {
        return dataManager;
    }
}
