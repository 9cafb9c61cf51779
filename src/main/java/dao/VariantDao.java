/*
 * Deletes stored variants by expiration, reporting completion or failure through a Completable.
 */
package dao;

import io.reactivex.rxjava3.core.Completable;

public interface VariantDao {

    Completable deleteExpired(Long expiration);
}
