/*
 * Carries a parameter map into event construction. The Builder fills one HashMap through typed put
 * methods and hands that same map to the EventParams it builds, and Event's constructor then
 * copies its entries.
 */
package analytics;

import java.io.Serializable;
import java.util.HashMap;

public class EventParams {

    public final HashMap<String, Object> params;

    /**
     * Keeps the given map itself, so getParams returns the caller's map.
     */
    public EventParams(HashMap<String, Object> params) {
        this.params = params;
    }

    public HashMap<String, Object> getParams() {
        return params;
    }

    public static class Builder {

        public final HashMap<String, Object> params;

        public Builder() {
            params = new HashMap<>();
        }

        /**
         * Every put returns the builder for chaining; putting an existing key overwrites it, so
         * the last put wins.
         */
        public Builder putInt(final String key, final int value) {
            params.put(key, value);
            return this;
        }

        public Builder putFloat(final String key, final float value) {
            params.put(key, value);
            return this;
        }

        public Builder putBoolean(final String key, final boolean value) {
            params.put(key, value);
            return this;
        }

        public Builder putString(final String key, final String value) {
            params.put(key, value);
            return this;
        }

        public Builder putSerializable(final String key, final Serializable value) {
            params.put(key, value);
            return this;
        }

        public Builder putObject(final String key, final Object value) {
            params.put(key, value);
            return this;
        }

        /**
         * The builder's map is passed without a copy, so later puts or a second build share it
         * with earlier results.
         */
        public EventParams build() {
            return new EventParams(params);
        }
    }

}
