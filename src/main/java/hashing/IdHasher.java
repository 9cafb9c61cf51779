package hashing;

import ids.IdUtils;

import java.util.HashMap;

/**
 * Builds an event's client data: the hash of the client's default id.
 */
public final class IdHasher {

    public final String id;

    public IdHasher(String id) {
        this.id = id;
    }

    public static IdHasher create(String id) {
        return new IdHasher(id);
    }

    public HashMap<String, Object> hash() {
        HashMap<String, Object> client = new HashMap<>();
        client.put("id", IdUtils.hash(id));
        return client;
    }
}
