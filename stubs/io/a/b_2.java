// Stands in for the Rx library's observable that the code knows as io.a.b_2: hands on to RxJava 2.
package io.a;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

public class b_2<T> {

    private final Observable<T> observable;

    private b_2(Observable<T> observable) {
        this.observable = observable;
    }

    /** Just. */
    public static <T> b_2<T> a(T item) {
        return new b_2<>(Observable.just(item));
    }

    /** Map. */
    public <R> b_2<R> a(io.a.d.e<? super T, ? extends R> mapper) {
        return new b_2<R>(observable.map(mapper::a));
    }

    /** Subscribe on. */
    public b_2<T> b(Scheduler scheduler) {
        return new b_2<>(observable.subscribeOn(scheduler));
    }

    /** Observe on. */
    public b_2<T> a(Scheduler scheduler) {
        return new b_2<>(observable.observeOn(scheduler));
    }

    /** Subscribe. */
    public void a(io.a.d.d<? super T> consumer) {
        observable.subscribe(consumer::a);
    }
}
