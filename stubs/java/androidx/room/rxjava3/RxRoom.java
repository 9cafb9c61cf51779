// Stand-in for androidx.room:room-rxjava3 (not served to this build): only the call the DAOs make.
package androidx.room.rxjava3;

import java.util.concurrent.Callable;

import io.reactivex.rxjava3.core.Single;

public final class RxRoom {

    private RxRoom() {
    }

    /** A Single that runs the query each time it is subscribed and emits its result. */
    public static <T> Single<T> createSingle(final Callable<? extends T> callable) {
        return Single.fromCallable(callable);
    }
}
