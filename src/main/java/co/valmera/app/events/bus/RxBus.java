package co.valmera.app.events.bus;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/** An app-wide event bus: whatever is sent reaches every current subscriber. */
public class RxBus<T> {
    private final PublishSubject<T> bus = PublishSubject.create();

    public void send(T event) {
        bus.onNext(event);
    }

    public Observable<T> toObservable() {
        return bus;
    }
}
