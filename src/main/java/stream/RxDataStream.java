/*
 * Adapts an RxJava Observable to the DataStream callbacks. Any Throwable the Observable signals is
 * wrapped in an ApiError before it reaches onError.
 */
package stream;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import net.sydalor.ApiError;

/**
 * A DataStream over an RxJava Observable.
 */
public class RxDataStream<T> implements DataStream<T> {

    public final Observable<T> observable;

    public RxDataStream(Observable<T> observable) {
        this.observable = observable;
    }

    @Override
    public Disposable subscribe(Listener<T> onNext, Listener<ApiError> onError) {
        // Disposing the returned Disposable ends the Rx subscription itself.
        return observable.subscribe(onNext::on, error -> onError.on(new ApiError(error)));
    }
}
