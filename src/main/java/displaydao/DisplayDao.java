/*
 * Stores InAppDisplay rows and reads back the ones for a given campaign hash and client, as RxJava
 * Completable and Single results.
 */
package displaydao;

import com.ixlera.sdk.injector.inapp.persistence.storage.display.InAppDisplay;

import java.util.List;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;

public interface DisplayDao {

    Completable insertDisplay(InAppDisplay display);

    Single<List<InAppDisplay>> getDisplays(String campaignHash, String clientUuid);
}
