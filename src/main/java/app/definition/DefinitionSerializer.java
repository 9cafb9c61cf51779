package app.definition;

import app.payload.Payload;

import com.google.gson.Gson;

/**
 * Converts Payload to and from JSON. The SDK's shared Gson (di.AppComponent) is not built here yet,
 * so this holds its own.
 */
public class DefinitionSerializer {

    public final Gson gson;

    public DefinitionSerializer() {
        this.gson = new Gson();
    }

    public String serialize(Payload definition) {
        return gson.toJson(definition);
    }

    public Payload deserialize(String definition) {
        return gson.fromJson(definition, Payload.class);
    }
}
