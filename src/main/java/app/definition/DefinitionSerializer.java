package app.definition;

import app.core.AppComponent;
import app.payload.Payload;

import com.google.gson.Gson;

/**
 * Converts Payload to and from JSON using the Gson returned by the core's getLogger().
 */
public class DefinitionSerializer {

    public final Gson gson;

    public DefinitionSerializer() {
        this.gson = AppComponent.getCore().getLogger();
    }

    public String serialize(Payload definition) {
        return gson.toJson(definition);
    }

    public Payload deserialize(String definition) {
        return gson.fromJson(definition, Payload.class);
    }
}
