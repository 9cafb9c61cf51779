package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the backend's in-app API. Collections: "campaigns" (each {id, segmentId, priority,
 * triggers, expressions, capping, variants: [{id, html, control}]}) and "segments" (the ids of the
 * user's segments). Routes: the definitions, the campaigns by filter with the user's segments, and
 * the render of a campaign's variant, to be shown and tracked, whose {{ name }} placeholders take the
 * context's values.
 */
public final class InAppRoutes {

    private InAppRoutes() {
    }

    public static void register(BackendStub backend) {
        backend.route("GET", "/inapp/definitions", request -> {
            JsonObject definitions = new JsonObject();
            definitions.add("campaigns", array(backend, null));
            return new BackendStub.Response(200, definitions);
        });
        backend.route("POST", "/inapp/campaigns", request -> {
            JsonObject filter = request.json().getAsJsonObject();
            JsonArray items = new JsonArray();
            for (JsonElement id : filter.getAsJsonArray("segments")) {
                JsonObject campaign = find(backend, id.getAsString());
                JsonObject item = new JsonObject();
                item.add("campaignId", id);
                item.addProperty("matched", campaign != null && (!campaign.has("segmentId")
                        || backend.collection("segments").contains(campaign.get("segmentId"))));
                items.add(item);
            }
            JsonObject set = new JsonObject();
            set.add("items", items);
            set.add("campaigns", array(backend, filter.getAsJsonArray("campaigns")));
            return new BackendStub.Response(200, set);
        });
        backend.route("POST", "/inapp/render", request -> {
            JsonObject body = request.json().getAsJsonObject();
            JsonObject segment = body.getAsJsonObject("segment");
            JsonObject campaign = find(backend, segment.get("campaignId").getAsString());
            if (campaign == null) {
                return new BackendStub.Response(404, Map.of("message", "no such campaign"));
            }
            JsonObject variant = null;
            for (JsonElement each : campaign.getAsJsonArray("variants")) {
                if (variant == null || (segment.has("variantId")
                        && segment.get("variantId").equals(each.getAsJsonObject().get("id")))) {
                    variant = each.getAsJsonObject();
                }
            }
            Map<String, Object> result = new HashMap<>();
            if (variant.has("control") && variant.get("control").getAsBoolean()) {
                result.put("suppressed", true);
                return new BackendStub.Response(200, result);
            }
            String html = variant.get("html").getAsString();
            JsonObject attributes = body.getAsJsonObject("context").getAsJsonObject("attributes");
            for (Map.Entry<String, JsonElement> value : attributes.entrySet()) {
                html = html.replace("{{ " + value.getKey() + " }}", value.getValue().getAsString());
            }
            Map<String, Object> action = new HashMap<>();
            action.put("campaignId", campaign.get("id").getAsString());
            action.put("variantId", variant.get("id").getAsString());
            action.put("html", html);
            result.put("action", action);
            result.put("render", true);
            result.put("track", true);
            return new BackendStub.Response(200, result);
        });
    }

    private static JsonObject find(BackendStub backend, String id) {
        for (JsonElement campaign : backend.collection("campaigns")) {
            if (campaign.getAsJsonObject().get("id").getAsString().equals(id)) {
                return campaign.getAsJsonObject();
            }
        }
        return null;
    }

    /** The stored campaigns whose ids are listed; every one when ids is null. */
    private static JsonArray array(BackendStub backend, JsonArray ids) {
        JsonArray campaigns = new JsonArray();
        for (JsonElement campaign : backend.collection("campaigns")) {
            if (ids == null || ids.contains(campaign.getAsJsonObject().get("id"))) {
                campaigns.add(campaign);
            }
        }
        return campaigns;
    }
}
