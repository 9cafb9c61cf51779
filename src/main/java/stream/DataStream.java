package stream;

import io.reactivex.rxjava3.disposables.Disposable;

import net.sydalor.ApiError;

/**
 * A stream of values that the SDK loads in the background and hands to the main thread.
 */
public interface DataStream<T> {

    interface Listener<V> {
        void on(V value);
    }

    /**
     * onNext gets each value; onError gets the failure, after which the stream ends. The returned
     * Disposable stops it.
     */
    Disposable subscribe(Listener<T> onNext, Listener<ApiError> onError);
}
