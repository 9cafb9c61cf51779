package app.definition;

import app.payload.Payload;

import com.google.gson.Gson;

import di.AppComponent;

/**
 * Converts Payload to and from JSON using the SDK's shared Gson.
 */
public class DefinitionSerializer {

    public final Gson gson;

    public DefinitionSerializer() {
        this.gson = AppComponent.getInstance().getGson();
    }

    public String serialize(Payload definition) {
        return gson.toJson(definition);
    }

    public Payload deserialize(String definition) {
        return gson.fromJson(definition, Payload.class);
    }
}
