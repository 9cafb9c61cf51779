package di;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import json.JsonField;

/**
 * Hands out the SDK's one Gson. Fields tagged with JsonField are written under their given names;
 * dates keep their milliseconds; whole numbers read into an Object come back as Long.
 */
public final class AppComponent {

    public static volatile AppComponent instance;

    public final Gson gson = new GsonBuilder()
            .setFieldNamingStrategy(field -> {
                JsonField name = field.getAnnotation(JsonField.class);
                return name != null ? name.value() : FieldNamingPolicy.IDENTITY.translateName(field);
            })
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .create();

    public static synchronized AppComponent getInstance() {
        if (instance == null) {
            instance = new AppComponent();
        }
        return instance;
    }

    public Gson getGson() {
        return gson;
    }
}
