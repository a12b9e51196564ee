/*
 * Hands out RxJava schedulers through injection: io for background work and ui for the Android
 * main thread, as a single scoped instance.
 */
package co.valmera.app.utils.rx;

import javax.inject.Inject;
import javax.inject.Singleton;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

@Singleton
public class SchedulerProvider {
    @Inject
    public SchedulerProvider() {
    }

    public Scheduler io() {
        return Schedulers.io();
    }

    public Scheduler ui() {
        return AndroidSchedulers.mainThread();
    }
}
