package utils;

import io.reactivex.rxjava3.disposables.Disposable;

public final class RxJavaUtils {

    private RxJavaUtils() {
    }

    /**
     * Disposes a subscription that may be null or already disposed.
     */
    public static void dispose(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
