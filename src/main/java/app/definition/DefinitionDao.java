/*
 * Declares the reactive operations on stored definitions: batch insert, lookup by client or by
 * hashes within one client, and deletion by entity, by hash and client, or by expiry.
 */
package app.definition;

import java.util.List;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;

public interface DefinitionDao {

    Completable insertDefinitions(List<Definition> definitions);

    Single<List<Definition>> getDefinitionsByHashes(List<String> campaignHashes, String clientUuid);

    Single<List<Definition>> getDefinitionsByClient(String clientUuid);

    Completable deleteDefinition(Definition definition);

    Completable deleteByHashAndClient(final String campaignHash, final String clientUuid);

    Completable deleteExpired(Long expiration);
}
