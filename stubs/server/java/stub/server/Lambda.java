// Part of the backend stand-in (see StubServer): AWS Lambda invoke (REST: POST
// /2015-03-31/functions/<name>/invocations, JSON body). The app's functions, computed from the data:
// payExchange spends the user's diamonds on a diamond SKU of app/skus.json and extends VIP;
// bindUserCoreData merges the device user's core data into the signed-in user's. Both read and write
// the DynamoDB table userdata.
package stub.server;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

final class Lambda {
    private static final Pattern INVOKE = Pattern.compile("/2015-03-31/functions/([^/]+)/invocations");
    private static final long DAY_MS = 24L * 3600 * 1000;
    // Result codes of com.aws.lamda.v1.LamdaRespMessage.
    private static final int OK = 0;
    private static final int PARAM_INVALID = 1000;
    private static final int DIAMONDS_NOT_ENOUGH = 2001;
    private static final int SKU_NOT_EXIST = 3000;

    private final Store store;
    private final Dynamo dynamo;
    private final String region;

    Lambda(Store store, Dynamo dynamo) {
        this.store = store;
        this.dynamo = dynamo;
        this.region = store.readObject("aws.json").get("region").getAsString();
    }

    boolean serves(String host) {
        return host.equals("lambda." + region + ".amazonaws.com");
    }

    /**
     * The Qualifier query parameter and the X-Amz-Invocation-Type header are never read, so every
     * call runs synchronously and answers 200, whereas AWS Lambda answers 202 to an Event
     * invocation and 204 to a DryRun.
     */
    Http.Response handle(Http.Request req, String pathAndQuery) {
        Matcher m = INVOKE.matcher(Http.path(pathAndQuery));
        if (!"POST".equals(req.method) || !m.matches()) {
            return error(404, "ResourceNotFoundException", "no such resource " + pathAndQuery);
        }
        String name = m.group(1);
        // Only the text after the last colon is kept, so a full ARN comes down to its function
        // name; AWS Lambda reads a trailing version or alias as a qualifier, but here
        // payExchange:live would be looked up as a function named live.
        name = name.substring(name.lastIndexOf(':') + 1);
        try {
            JsonObject msg = JsonParser.parseString(req.bodyText()).getAsJsonObject();
            JsonObject params = msg.has("params") && !msg.get("params").isJsonNull()
                    ? JsonParser.parseString(msg.get("params").getAsString()).getAsJsonObject() : new JsonObject();
            JsonObject out;
            switch (name) {
                case "payExchange":
                    out = payExchange(str(msg, "uid"), str(params, "skuId"));
                    break;
                case "bindUserCoreData":
                    out = bindUserCoreData(str(params, "fromUID"), str(params, "destUID"));
                    break;
                default:
                    return error(404, "ResourceNotFoundException", "Function not found: " + name);
            }
            return Http.Response.json(200, "application/json", Store.GSON.toJson(out));
        } catch (Store.AwsError e) {
            return error(e.status, e.type, e.getMessage());
        } catch (RuntimeException e) {
            // what Lambda answers when a function throws
            JsonObject err = new JsonObject();
            err.addProperty("errorMessage", String.valueOf(e.getMessage()));
            err.addProperty("errorType", e.getClass().getSimpleName());
            return Http.Response.json(200, "application/json", Store.GSON.toJson(err)).header("X-Amz-Function-Error", "Unhandled");
        }
    }

    private synchronized JsonObject payExchange(String uid, String skuId) throws Store.AwsError {
        if (uid == null || uid.isEmpty() || skuId == null) {
            return result(PARAM_INVALID, "uid and skuId are required");
        }
        JsonObject sku = null;
        for (JsonElement e : store.readObject("app/skus.json").getAsJsonArray("diamondSkuList")) {
            if (skuId.equals(str(e.getAsJsonObject(), "id"))) {
                sku = e.getAsJsonObject();
            }
        }
        if (sku == null) {
            return result(SKU_NOT_EXIST, "no such sku " + skuId);
        }
        int price = sku.get("price").getAsInt();
        JsonObject user = coreData(uid);
        JsonObject out;
        if (user.get("diamonds").getAsInt() < price) {
            out = result(DIAMONDS_NOT_ENOUGH, "diamonds not enough");
        } else {
            int days = sku.getAsJsonObject("extralData").get("vipDays").getAsInt();
            boolean vip = user.get("vip").getAsBoolean();
            long expired = user.get("vipExpired").getAsLong();
            if (expired > 0 && expired < 10_000_000_000L) {
                expired *= 1000; // stored in seconds
            }
            if (!(vip && expired <= 0)) {
                // not yet a permanent VIP: the days count from the later of now and the current expiry
                long from = vip ? Math.max(expired, System.currentTimeMillis()) : System.currentTimeMillis();
                user.addProperty("vipExpired", from + days * DAY_MS);
                user.addProperty("vip", true);
            }
            user.addProperty("diamonds", user.get("diamonds").getAsInt() - price);
            dynamo.putPlain("userdata", user);
            out = result(OK, "ok");
        }
        out.add("userdata", user);
        out.addProperty("price", price);
        return out;
    }

    private synchronized JsonObject bindUserCoreData(String fromUid, String destUid) throws Store.AwsError {
        if (fromUid == null || destUid == null || fromUid.isEmpty() || destUid.isEmpty()) {
            return result(PARAM_INVALID, "fromUID and destUID are required");
        }
        JsonObject dest = coreData(destUid);
        if (!fromUid.equals(destUid)) {
            JsonObject from = coreData(fromUid);
            boolean destPermanent = dest.get("vip").getAsBoolean() && dest.get("vipExpired").getAsLong() <= 0;
            boolean fromPermanent = from.get("vip").getAsBoolean() && from.get("vipExpired").getAsLong() <= 0;
            long expired = destPermanent || fromPermanent ? -1
                    : Math.max(millis(dest.get("vipExpired").getAsLong()), millis(from.get("vipExpired").getAsLong()));
            dest.addProperty("vip", dest.get("vip").getAsBoolean() || from.get("vip").getAsBoolean());
            dest.addProperty("vipExpired", dest.get("vip").getAsBoolean() ? expired : 0);
            dest.addProperty("removeAd", dest.get("removeAd").getAsBoolean() || from.get("removeAd").getAsBoolean());
            dest.addProperty("diamonds", dest.get("diamonds").getAsInt() + from.get("diamonds").getAsInt());
            // the device user's goods now belong to the account
            from.addProperty("diamonds", 0);
            from.addProperty("vip", false);
            from.addProperty("vipExpired", 0);
            from.addProperty("removeAd", false);
            dynamo.putPlain("userdata", from);
        }
        dynamo.putPlain("userdata", dest);
        JsonObject out = result(OK, "ok");
        out.add("userdata", dest);
        return out;
    }

    private static long millis(long t) {
        return t > 0 && t < 10_000_000_000L ? t * 1000 : t;
    }

    /** The user's row of table userdata, or a new empty one. */
    private JsonObject coreData(String uid) throws Store.AwsError {
        JsonObject key = new JsonObject();
        key.addProperty("userID", uid);
        JsonElement row = dynamo.getPlain("userdata", key);
        JsonObject user = row == null ? key : row.getAsJsonObject();
        defaultTo(user, "diamonds", 0);
        defaultTo(user, "vipExpired", 0);
        if (!user.has("vip")) {
            user.addProperty("vip", false);
        }
        if (!user.has("removeAd")) {
            user.addProperty("removeAd", false);
        }
        // the mapper may have stored booleans as numbers
        for (String b : new String[]{"vip", "removeAd"}) {
            if (user.get(b).getAsJsonPrimitive().isNumber()) {
                user.addProperty(b, user.get(b).getAsInt() != 0);
            }
        }
        return user;
    }

    private static void defaultTo(JsonObject o, String name, long value) {
        if (!o.has(name)) {
            o.addProperty(name, value);
        }
    }

    private static JsonObject result(int code, String msg) {
        JsonObject out = new JsonObject();
        out.addProperty("code", code);
        out.addProperty("msg", msg);
        return out;
    }

    private static Http.Response error(int status, String type, String message) {
        JsonObject err = new JsonObject();
        err.addProperty("Type", "User");
        err.addProperty("message", message);
        return Http.Response.json(status, "application/json", Store.GSON.toJson(err)).header("x-amzn-ErrorType", type);
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
