package co.valmera.app.events.bus;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/** An app-wide event bus: whatever is sent reaches every current subscriber. */
public class RxBus {
    private final PublishSubject<Object> bus = PublishSubject.create();

    public void send(Object event) {
        bus.onNext(event);
    }

    public Observable<Object> toObservable() {
        return bus;
    }
}
