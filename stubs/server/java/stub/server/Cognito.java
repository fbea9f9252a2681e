// Part of the backend stand-in (see StubServer): Amazon Cognito identity (JSON 1.1 protocol), the calls
// AWSMobileClient's credentials provider makes for a guest or a signed-in identity: GetId and
// GetCredentialsForIdentity. Pools are read from cognito/pools.json, identities and the credentials
// issued to them kept in cognito/identities.json.
package stub.server;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Both calls read the identities file afresh under the object lock. Unlike Cognito, the keys and
 * session token it issues are random text that no AWS token service minted.
 */
final class Cognito {
    private static final String JSON = "application/x-amz-json-1.1";
    private static final String IDENTITIES = "cognito/identities.json";
    private static final long CREDENTIAL_SECONDS = 3600;
    private static final String ALNUM = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    private final Store store;
    private final String region;
    private final SecureRandom random = new SecureRandom();

    Cognito(Store store) {
        this.store = store;
        this.region = store.readObject("aws.json").get("region").getAsString();
        if (!store.exists(IDENTITIES)) {
            store.write(IDENTITIES, new JsonObject());
        }
    }

    boolean serves(String host) {
        return host.equals("cognito-identity." + region + ".amazonaws.com");
    }

    Http.Response handle(Http.Request req) {
        String target = req.header("x-amz-target");
        try {
            JsonObject body = req.body.length == 0 ? new JsonObject() : JsonParser.parseString(req.bodyText()).getAsJsonObject();
            JsonObject out;
            if ("AWSCognitoIdentityService.GetId".equals(target)) {
                out = getId(body);
            } else if ("AWSCognitoIdentityService.GetCredentialsForIdentity".equals(target)) {
                out = getCredentials(body);
            } else {
                throw new Store.AwsError(400, "UnknownOperationException", "operation not supported: " + target);
            }
            return Http.Response.json(200, JSON, Store.GSON.toJson(out));
        } catch (Store.AwsError e) {
            JsonObject err = new JsonObject();
            err.addProperty("__type", e.type);
            err.addProperty("message", e.getMessage());
            return Http.Response.json(e.status, JSON, Store.GSON.toJson(err)).header("x-amzn-ErrorType", e.type);
        } catch (RuntimeException e) {
            JsonObject err = new JsonObject();
            err.addProperty("__type", "InvalidParameterException");
            err.addProperty("message", String.valueOf(e.getMessage()));
            return Http.Response.json(400, JSON, Store.GSON.toJson(err));
        }
    }

    private synchronized JsonObject getId(JsonObject req) throws Store.AwsError {
        String poolId = str(req, "IdentityPoolId");
        JsonObject pool = pool(poolId);
        JsonObject logins = req.has("Logins") ? req.getAsJsonObject("Logins") : new JsonObject();
        if (logins.size() == 0 && !pool.get("AllowUnauthenticatedIdentities").getAsBoolean()) {
            throw new Store.AwsError(400, "NotAuthorizedException", "Unauthenticated access is not supported for this identity pool.");
        }
        JsonObject identities = store.readObject(IDENTITIES);
        if (logins.size() > 0) {
            for (Map.Entry<String, JsonElement> e : identities.entrySet()) {
                JsonObject id = e.getValue().getAsJsonObject();
                // Tokens are never verified: an identity is reused only when the whole Logins map,
                // token text included, equals the stored one. Cognito instead validates each token
                // with its provider and keeps one identity per provider user, so a refreshed token
                // here yields a new identity.
                if (poolId.equals(str(id, "IdentityPoolId")) && logins.equals(id.get("Logins"))) {
                    return result(e.getKey());
                }
            }
        }
        String identityId = region + ":" + UUID.randomUUID();
        JsonObject id = new JsonObject();
        id.addProperty("IdentityPoolId", poolId);
        id.add("Logins", logins);
        id.addProperty("CreationDate", System.currentTimeMillis() / 1000);
        identities.add(identityId, id);
        store.write(IDENTITIES, identities);
        return result(identityId);
    }

    private synchronized JsonObject getCredentials(JsonObject req) throws Store.AwsError {
        String identityId = str(req, "IdentityId");
        JsonObject identities = store.readObject(IDENTITIES);
        if (identityId == null || !identities.has(identityId)) {
            throw new Store.AwsError(400, "ResourceNotFoundException", "Identity '" + identityId + "' not found.");
        }
        JsonObject id = identities.getAsJsonObject(identityId);
        // The Logins sent here are checked neither against the identity's stored logins nor with
        // any provider, unlike Cognito, which validates them.
        JsonObject logins = req.has("Logins") ? req.getAsJsonObject("Logins") : new JsonObject();
        JsonObject pool = pool(str(id, "IdentityPoolId"));
        if (logins.size() == 0 && !pool.get("AllowUnauthenticatedIdentities").getAsBoolean()) {
            throw new Store.AwsError(400, "NotAuthorizedException", "Unauthenticated access is not supported for this identity pool.");
        }
        byte[] token = new byte[96];
        random.nextBytes(token);
        JsonObject creds = new JsonObject();
        creds.addProperty("AccessKeyId", "ASIA" + randomText(16));
        creds.addProperty("SecretKey", randomText(40));
        creds.addProperty("SessionToken", Base64.getEncoder().encodeToString(token));
        creds.addProperty("Expiration", System.currentTimeMillis() / 1000 + CREDENTIAL_SECONDS);
        id.add("Credentials", creds);
        store.write(IDENTITIES, identities);
        JsonObject out = result(identityId);
        out.add("Credentials", creds);
        return out;
    }

    private JsonObject pool(String poolId) throws Store.AwsError {
        for (JsonElement e : store.read("cognito/pools.json").getAsJsonArray()) {
            if (e.getAsJsonObject().get("IdentityPoolId").getAsString().equals(poolId)) {
                return e.getAsJsonObject();
            }
        }
        throw new Store.AwsError(400, "ResourceNotFoundException", "IdentityPool '" + poolId + "' not found.");
    }

    private static JsonObject result(String identityId) {
        JsonObject out = new JsonObject();
        out.addProperty("IdentityId", identityId);
        return out;
    }

    private String randomText(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(ALNUM.charAt(random.nextInt(ALNUM.length())));
        }
        return sb.toString();
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
