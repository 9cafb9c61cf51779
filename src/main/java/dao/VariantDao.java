package dao;

import com.ixlera.sdk.injector.inapp.persistence.storage.variant.VariantContainer;

import java.util.List;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;

/**
 * Every method returns a lazy Rx type, so nothing touches the database until it is subscribed.
 */
public interface VariantDao {

    Completable insertVariant(VariantContainer variant);

    Single<List<VariantContainer>> getVariants(String campaignHash, String clientUuid);

    Completable deleteByHashAndClient(String campaignHash, String clientUuid);

    Completable deleteExpired(Long expiration);
}
