/*
 * Process-wide event bus: publish pushes any object into one shared subject, and observe gives
 * each subscriber only events of the given type published after it subscribed.
 */
package com.quarinor.account.net;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

public class EventBus {
    private static volatile EventBus instance;
    /**
     * toSerialized lets publish be called from several threads at once.
     */
    private final Subject<Object> subject = PublishSubject.create().toSerialized();

    public static EventBus getInstance() {
        // Double-checked locking; volatile makes a non-null instance fully built when seen.
        EventBus inst = instance;
        if (inst == null) {
            synchronized (EventBus.class) {
                inst = instance;
                if (inst == null) {
                    instance = inst = new EventBus();
                }
            }
        }
        return inst;
    }

    public <T> Observable<T> observe(Class<T> eventType) {
        return subject.ofType(eventType);
    }

    public void publish(Object event) {
        subject.onNext(event);
    }
}
