package app.payload;

import com.google.gson.JsonObject;

/**
 * The in-app definition of one campaign, kept as the JSON object it came in. DefinitionSerializer
 * stores it as text in the definitions table.
 */
public class Payload {

    public JsonObject content;

    public Payload(JsonObject content) {
        this.content = content;
    }

    public JsonObject getContent() {
        return content;
    }
}
