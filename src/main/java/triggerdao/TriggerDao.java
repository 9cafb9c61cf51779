/*
 * Declares the RxJava calls that store in-app triggers, read them by trigger name and client uuid,
 * and delete them by campaign hash or expiration.
 */
package triggerdao;

import com.ixlera.sdk.injector.inapp.persistence.storage.eventTrigger.InAppTrigger;

import java.util.List;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;

public interface TriggerDao {

    Completable insertTriggers(List<InAppTrigger> triggers);

    Single<List<InAppTrigger>> getTriggersByName(String triggerName, String clientUuid);

    Completable deleteByHashAndClient(String campaignHash, String clientUuid);

    Completable deleteExpired(Long expiration);
}
