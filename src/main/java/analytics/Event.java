/*
 * Base for serializable analytics events: a type, action and label, plus a parameter map and an
 * optional time and client data, each tied to a JsonField key. The constructors copy the given
 * params into the event's own map. addParam then adds the keys from the ParamKey enum and refuses
 * any key already present. Two events are equal when every field matches and their times are under
 * 50 ms apart.
 */
package analytics;

import json.JsonField;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Objects;

public abstract class Event implements Serializable {

    /**
     * The reference is final, but the contents change through getParams and addParam.
     */
    @JsonField("params") public final HashMap<String, Object> params = new HashMap<>();
    @JsonField("label") public final String label;
    @JsonField("type") public final String type;
    @JsonField("action") public final String action;
    /**
     * Null until setTime; two distinct events are equal only when both have a time.
     */
    @JsonField("time") public Date time;
    @JsonField("client") public HashMap<String, Object> clientData;

    /**
     * A null EventParams becomes a null map, which the other constructor skips, leaving params
     * empty.
     */
    public Event(String type, String action, String label, EventParams params) {
        this(
                type,
                action,
                label,
                params == null ? null : params.getParams()
        );
    }

    public Event(String type, String action, String label, HashMap<String, Object> params) {
        this.type = type;
        // A null label becomes "" and a longer label keeps its first 64 characters, so a
        // 100-character label is cut to 64.
        this.label = truncateLabel(label);
        this.action = action;
        if (params != null) this.params.putAll(params);
    }

    public void setSource() {
        // Throws if "source" is already in params, for example after a second call or when the
        // constructor's params held it.
        addParam(ParamKey.SOURCE.getValue(), constants.SourceType.MOBILE_APP.getValue());
    }

    public void setCustomEmail(String email) {
        addParam(ParamKey.CUSTOM_EMAIL.getValue(), email);
    }

    public void setClientData(HashMap<String, Object> clientData) {
        this.clientData = clientData;
    }

    public HashMap<String, Object> getParams() {
        return params;
    }

    public String getType() {
        return type;
    }

    public String getAction() {
        return action;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public String getLabel() {
        return label;
    }

    /**
     * The name that in-app triggers match: the event's action, such as "push.click".
     */
    public String getName() {
        return action;
    }

    public HashMap<String, Object> getClientData() {
        return clientData;
    }

    /**
     * Only new keys are accepted; any existing key, including one copied in by the constructor,
     * throws IllegalArgumentException. A null value is stored as given.
     */
    public final void addParam(final String key, final String value) {
        if (params.containsKey(key)) {
            throw new IllegalArgumentException("Param key: `" + key + "` is reserved. Please choose different key name.");
        } else {
            params.put(key, value);
        }
    }



    public final String truncateLabel(final String label) {
        if (label != null) {
            // Math.min keeps short labels whole, so "abc" comes back as "abc".
            return label.substring(0, Math.min(label.length(), 64));
        } else {
            return "";
        }
    }

    @Override
    public String toString() {
        return " | Custom params: " + params.toString() + " | Action: " + action + " | Type: " + type + " | Label: " + label + " | Time: " + time;
    }

    @Override
    public int hashCode() {
        // The time is left out, since equals lets times differ by under 50 ms.
        return Objects.hash(type, action, label);
    }

    @Override
    public boolean equals(Object object) {

        if (this == object) {
            return true;
        }

        if (!(object instanceof  Event)) {
            return false;
        }

        Event event = (Event) object;

        // Maps are compared entry by entry through their equals. One side null and the other not
        // counts as different.
        if(!objectsEqual(type, event.getType())) return false;
        if(!objectsEqual(label, event.getLabel())) return false;
        if(!objectsEqual(action, event.getAction())) return false;
        if(!objectsEqual(params, event.getParams())) return false;
        if(!objectsEqual(clientData, event.getClientData())) return false;

        //Check if time stamp of Events is less than 50 ms difference
        if(time != null && event.getTime() != null && Math.abs(time.getTime() - event.getTime().getTime()) < 50)
                return true;
        else
            return false;

    }

    //helper method for comparing objects
    public final boolean objectsEqual(Object o1, Object o2) {
        // True when both are null or o1 equals o2; false when exactly one is null.
        return (o2 == null && o1 == null) || (o1 != null && o1.equals(o2));
    }

    /**
     * These are the keys written by setSource, setCustomIdentify and setCustomEmail.
     */
    public enum ParamKey {
        SOURCE("source"),
        CUSTOM_IDENTIFY("customIdentify"),
        CUSTOM_EMAIL("email");

        public final String value;

        ParamKey(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Like the other setters, this throws when the key already exists.
     */
    public void setCustomIdentify(String customIdentify) {
        addParam(ParamKey.CUSTOM_IDENTIFY.getValue(), customIdentify);
    }
}
