// Part of the backend stand-in (see StubServer): Amazon DynamoDB (JSON 1.0 protocol, DynamoDB_20120810.*),
// the calls DynamoDBMapper makes for the app: GetItem, PutItem, UpdateItem (AttributeUpdates PUT and
// DELETE), DeleteItem, Query (KeyConditions or KeyConditionExpression, index, Limit, ScanIndexForward,
// ExclusiveStartKey / LastEvaluatedKey), BatchGetItem and BatchWriteItem, over the tables that
// ddb/tables.json describes. Each table lives in tables/<name>.json, seeded at start from ddb/<name>.json
// (plain JSON rows) and from the app catalog. Conditions, filters and projections, which the app never
// sends, are refused rather than ignored.
package stub.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

/**
 * Keeps every table as an in-memory list under the object lock and rewrites a table's file after
 * each change to it. Unlike DynamoDB, it applies no item size limit and no 1 MB page cap on Query.
 * It also accepts batches beyond the 100-key BatchGetItem and 25-request BatchWriteItem limits.
 */
final class Dynamo {
    private static final String JSON = "application/x-amz-json-1.0";
    private static final String PREFIX = "DynamoDB_20120810.";

    private final Store store;
    private final String region;
    private final JsonObject schemas;
    private final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();

    Dynamo(Store store) {
        this.store = store;
        this.region = store.readObject("aws.json").get("region").getAsString();
        this.schemas = store.readObject("ddb/tables.json");
    }

    boolean serves(String host) {
        return host.equals("dynamodb." + region + ".amazonaws.com");
    }

    /** Builds every table from its seed rows plus extra (plain JSON) rows, e.g. from the catalog. */
    synchronized void seed(Map<String, JsonArray> extra) {
        for (String table : schemas.keySet()) {
            List<JsonObject> items = new ArrayList<>();
            JsonArray rows = new JsonArray();
            if (store.exists("ddb/" + table + ".json")) {
                rows.addAll(store.read("ddb/" + table + ".json").getAsJsonArray());
            }
            if (extra.containsKey(table)) {
                rows.addAll(extra.get(table));
            }
            for (JsonElement row : rows) {
                JsonObject item = typed(row).getAsJsonObject("M");
                try {
                    removeByKey(table, items, key(table, item));
                } catch (Store.AwsError e) {
                    throw new IllegalStateException("seed row of " + table + " without its key: " + row);
                }
                items.add(item);
            }
            tables.put(table, items);
            save(table);
        }
    }

    Http.Response handle(Http.Request req) {
        String target = req.header("x-amz-target");
        try {
            if (target == null || !target.startsWith(PREFIX)) {
                throw new Store.AwsError(400, "UnknownOperationException", "no operation " + target);
            }
            JsonObject body = JsonParser.parseString(req.bodyText()).getAsJsonObject();
            JsonObject out;
            synchronized (this) {
                out = run(target.substring(PREFIX.length()), body);
            }
            return Http.Response.json(200, JSON, Store.GSON.toJson(out));
        } catch (Store.AwsError e) {
            return error(e);
        } catch (RuntimeException e) {
            return error(Expr.invalid(String.valueOf(e)));
        }
    }

    private static Http.Response error(Store.AwsError e) {
        JsonObject err = new JsonObject();
        err.addProperty("__type", "com.amazonaws.dynamodb.v20120810#" + e.type);
        err.addProperty("message", e.getMessage());
        return Http.Response.json(e.status, JSON, Store.GSON.toJson(err));
    }

    private JsonObject run(String op, JsonObject req) throws Store.AwsError {
        switch (op) {
            case "GetItem": {
                refuse(req, "ProjectionExpression", "AttributesToGet");
                JsonObject item = find(str(req, "TableName"), req.getAsJsonObject("Key"));
                JsonObject out = new JsonObject();
                if (item != null) {
                    out.add("Item", item);
                }
                return out;
            }
            case "PutItem": {
                String table = str(req, "TableName");
                refuse(req, "ConditionExpression", "Expected");
                JsonObject item = req.getAsJsonObject("Item");
                JsonObject old = find(table, key(table, item));
                List<JsonObject> items = table(table);
                removeByKey(table, items, key(table, item));
                items.add(item);
                save(table);
                // PutItem and DeleteItem with ReturnValues ALL_NEW give an empty result here,
                // because no new item is passed; DynamoDB rejects any value other than NONE and
                // ALL_OLD for these calls.
                return returnValues(req, old, null);
            }
            case "UpdateItem":
                return update(req);
            case "DeleteItem": {
                String table = str(req, "TableName");
                refuse(req, "ConditionExpression", "Expected");
                JsonObject old = find(table, req.getAsJsonObject("Key"));
                if (old != null) {
                    removeByKey(table, table(table), key(table, old));
                    save(table);
                }
                return returnValues(req, old, null);
            }
            case "Query":
                return query(req);
            case "BatchGetItem": {
                JsonObject responses = new JsonObject();
                for (Map.Entry<String, JsonElement> e : req.getAsJsonObject("RequestItems").entrySet()) {
                    JsonObject spec = e.getValue().getAsJsonObject();
                    refuse(spec, "ProjectionExpression", "AttributesToGet");
                    JsonArray found = new JsonArray();
                    for (JsonElement k : spec.getAsJsonArray("Keys")) {
                        JsonObject item = find(e.getKey(), k.getAsJsonObject());
                        if (item != null) {
                            found.add(item);
                        }
                    }
                    responses.add(e.getKey(), found);
                }
                JsonObject out = new JsonObject();
                out.add("Responses", responses);
                out.add("UnprocessedKeys", new JsonObject());
                return out;
            }
            case "BatchWriteItem": {
                for (Map.Entry<String, JsonElement> e : req.getAsJsonObject("RequestItems").entrySet()) {
                    String table = e.getKey();
                    List<JsonObject> items = table(table);
                    // Writes run in request order, so a later request for the same key wins, and
                    // an entry with neither PutRequest nor DeleteRequest is skipped; DynamoDB
                    // rejects a batch that names one key twice or holds an empty write request.
                    for (JsonElement w : e.getValue().getAsJsonArray()) {
                        JsonObject write = w.getAsJsonObject();
                        if (write.has("PutRequest")) {
                            JsonObject item = write.getAsJsonObject("PutRequest").getAsJsonObject("Item");
                            removeByKey(table, items, key(table, item));
                            items.add(item);
                        } else if (write.has("DeleteRequest")) {
                            removeByKey(table, items, key(table, write.getAsJsonObject("DeleteRequest").getAsJsonObject("Key")));
                        }
                    }
                    save(table);
                }
                JsonObject out = new JsonObject();
                out.add("UnprocessedItems", new JsonObject());
                return out;
            }
            default:
                throw new Store.AwsError(400, "UnknownOperationException", "operation not supported: " + op);
        }
    }

    // ---- item access for the other parts of the server (plain JSON in and out) ----

    synchronized JsonElement getPlain(String table, JsonObject plainKey) throws Store.AwsError {
        JsonObject item = find(table, typed(plainKey).getAsJsonObject("M"));
        return item == null ? null : plain(wrapM(item));
    }

    synchronized void putPlain(String table, JsonObject plainItem) throws Store.AwsError {
        JsonObject item = typed(plainItem).getAsJsonObject("M");
        List<JsonObject> items = table(table);
        removeByKey(table, items, key(table, item));
        items.add(item);
        save(table);
    }

    // ---- operations ----

    private JsonObject update(JsonObject req) throws Store.AwsError {
        String table = str(req, "TableName");
        JsonObject key = key(table, req.getAsJsonObject("Key"));
        refuse(req, "UpdateExpression", "ConditionExpression", "Expected");
        JsonObject old = find(table, key);
        JsonObject item = old == null ? key.deepCopy() : old.deepCopy();
        JsonObject updates = req.has("AttributeUpdates") ? req.getAsJsonObject("AttributeUpdates") : new JsonObject();
        for (Map.Entry<String, JsonElement> e : updates.entrySet()) {
            String name = e.getKey();
            if (key.has(name)) {
                throw Expr.invalid("Cannot update attribute " + name + ". This attribute is part of the key");
            }
            JsonObject u = e.getValue().getAsJsonObject();
            String action = u.has("Action") ? u.get("Action").getAsString() : "PUT";
            if (action.equals("PUT")) {
                item.add(name, u.getAsJsonObject("Value"));
            } else if (action.equals("DELETE") && !u.has("Value")) {
                item.remove(name);
            } else {
                throw Expr.invalid("this stand-in does not support action " + action + (u.has("Value") ? " with a value" : ""));
            }
        }
        List<JsonObject> items = table(table);
        removeByKey(table, items, key);
        items.add(item);
        save(table);
        return returnValues(req, old, item);
    }

    private JsonObject query(JsonObject req) throws Store.AwsError {
        String table = str(req, "TableName");
        List<JsonObject> items = table(table);
        JsonObject schema = schemas.getAsJsonObject(table);
        JsonObject keys = schema;
        String index = str(req, "IndexName");
        if (index != null) {
            JsonObject indexes = schema.getAsJsonObject("indexes");
            if (indexes == null || !indexes.has(index)) {
                throw Expr.invalid("The table does not have the specified index: " + index);
            }
            keys = indexes.getAsJsonObject(index);
        }
        refuse(req, "FilterExpression", "QueryFilter", "ProjectionExpression", "AttributesToGet");
        JsonObject conditions = req.has("KeyConditionExpression")
                ? Expr.keyConditionExpression(str(req, "KeyConditionExpression"), req.getAsJsonObject("ExpressionAttributeNames"),
                        req.getAsJsonObject("ExpressionAttributeValues"))
                : req.getAsJsonObject("KeyConditions");
        if (conditions == null) {
            throw Expr.invalid("Either the KeyConditions or KeyConditionExpression parameter must be specified");
        }

        String hashName = keys.getAsJsonArray("hash").get(0).getAsString();
        String rangeName = keys.has("range") ? keys.getAsJsonArray("range").get(0).getAsString() : null;
        String tableHash = hashName(table);
        String tableRange = rangeName(table);
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject item : items) {
            if (!item.has(hashName) || (rangeName != null && !item.has(rangeName))) {
                continue;
            }
            // Any conditions on any attributes are accepted here; DynamoDB requires exactly one
            // equality condition on the partition key and allows at most one more condition, on
            // the sort key.
            if (Expr.keyConditions(item, conditions)) {
                hits.add(item);
            }
        }
        Comparator<JsonObject> order = (a, b) -> {
            int c = rangeName == null ? 0 : nz(Expr.order(a.get(rangeName).getAsJsonObject(), b.get(rangeName).getAsJsonObject()));
            if (c == 0) {
                c = nz(Expr.order(a.getAsJsonObject(tableHash), b.getAsJsonObject(tableHash)));
            }
            if (c == 0 && tableRange != null) {
                c = nz(Expr.order(a.getAsJsonObject(tableRange), b.getAsJsonObject(tableRange)));
            }
            return c;
        };
        hits.sort(order);
        boolean forward = !req.has("ScanIndexForward") || req.get("ScanIndexForward").getAsBoolean();
        if (!forward) {
            Collections.reverse(hits);
        }
        int start = 0;
        if (req.has("ExclusiveStartKey")) {
            JsonObject esk = req.getAsJsonObject("ExclusiveStartKey");
            while (start < hits.size()) {
                int c = order.compare(hits.get(start), esk);
                if (forward ? c > 0 : c < 0) {
                    break;
                }
                start++;
            }
        }
        // A Limit below 1 is accepted here, whereas DynamoDB rejects it.
        int limit = req.has("Limit") ? req.get("Limit").getAsInt() : Integer.MAX_VALUE;
        int end = (int) Math.min((long) start + limit, hits.size());
        JsonArray out = new JsonArray();
        for (int i = start; i < end; i++) {
            out.add(hits.get(i));
        }
        JsonObject res = new JsonObject();
        if (!"COUNT".equals(str(req, "Select"))) {
            // Whole items come back even from an index query, whereas DynamoDB by default returns
            // only the attributes that the index projects.
            res.add("Items", out);
        }
        res.addProperty("Count", end - start);
        res.addProperty("ScannedCount", end - start);
        if (end < hits.size() && end > start) {
            JsonObject last = hits.get(end - 1);
            JsonObject lek = key(table, last);
            lek.add(hashName, last.get(hashName));
            if (rangeName != null) {
                lek.add(rangeName, last.get(rangeName));
            }
            res.add("LastEvaluatedKey", lek);
        }
        return res;
    }

    private static int nz(Integer c) {
        return c == null ? 0 : c;
    }

    private static JsonObject returnValues(JsonObject req, JsonObject old, JsonObject now) throws Store.AwsError {
        String rv = str(req, "ReturnValues");
        JsonObject out = new JsonObject();
        if ("ALL_OLD".equals(rv) && old != null) {
            out.add("Attributes", old);
        } else if ("ALL_NEW".equals(rv) && now != null) {
            out.add("Attributes", now);
        } else if (rv != null && !rv.equals("NONE") && !rv.startsWith("ALL_")) {
            // ReturnValues UPDATED_OLD and UPDATED_NEW, which DynamoDB supports for UpdateItem,
            // land here and are refused.
            throw Expr.invalid("this stand-in does not support ReturnValues " + rv);
        }
        return out;
    }

    /** Parameters the app never sends: refused, so that a caller relying on them notices. */
    private static void refuse(JsonObject req, String... names) throws Store.AwsError {
        for (String n : names) {
            JsonElement v = req.get(n);
            boolean empty = v == null || v.isJsonNull() || (v.isJsonObject() && v.getAsJsonObject().size() == 0)
                    || (v.isJsonArray() && v.getAsJsonArray().size() == 0);
            if (!empty) {
                throw Expr.invalid("this stand-in does not support " + n);
            }
        }
    }

    // ---- tables and keys ----

    private JsonObject schemaOf(String table) throws Store.AwsError {
        if (table == null || !schemas.has(table)) {
            throw new Store.AwsError(400, "ResourceNotFoundException", "Requested resource not found: Table: " + table + " not found");
        }
        return schemas.getAsJsonObject(table);
    }

    private List<JsonObject> table(String table) throws Store.AwsError {
        schemaOf(table);
        return tables.get(table);
    }

    private String hashName(String table) {
        return schemas.getAsJsonObject(table).getAsJsonArray("hash").get(0).getAsString();
    }

    private String rangeName(String table) {
        JsonObject s = schemas.getAsJsonObject(table);
        return s.has("range") ? s.getAsJsonArray("range").get(0).getAsString() : null;
    }

    /** The primary key of an item (or of a key), checked against the table's key schema. */
    private JsonObject key(String table, JsonObject item) throws Store.AwsError {
        JsonObject schema = schemaOf(table);
        JsonObject key = new JsonObject();
        for (String part : new String[]{"hash", "range"}) {
            if (schema.has(part)) {
                String name = schema.getAsJsonArray(part).get(0).getAsString();
                String type = schema.getAsJsonArray(part).get(1).getAsString();
                JsonElement v = item == null ? null : item.get(name);
                if (v == null || !v.isJsonObject() || !v.getAsJsonObject().has(type)) {
                    throw Expr.invalid("The provided key element does not match the schema");
                }
                key.add(name, v);
            }
        }
        return key;
    }

    private JsonObject find(String table, JsonObject keyOrItem) throws Store.AwsError {
        // Extra attributes in a GetItem or DeleteItem Key are dropped here, whereas DynamoDB
        // rejects a Key that holds more than the key schema.
        JsonObject key = key(table, keyOrItem);
        for (JsonObject item : table(table)) {
            if (sameKey(key, item)) {
                return item;
            }
        }
        return null;
    }

    private void removeByKey(String table, List<JsonObject> items, JsonObject key) {
        items.removeIf(item -> sameKey(key, item));
    }

    private static boolean sameKey(JsonObject key, JsonObject item) {
        for (Map.Entry<String, JsonElement> k : key.entrySet()) {
            JsonElement v = item.get(k.getKey());
            if (v == null || !Expr.same(k.getValue().getAsJsonObject(), v.getAsJsonObject())) {
                return false;
            }
        }
        return true;
    }

    private void save(String table) {
        JsonArray arr = new JsonArray();
        tables.get(table).forEach(arr::add);
        store.write("tables/" + table + ".json", arr);
    }

    // ---- plain JSON <-> DynamoDB JSON ----

    /** Plain JSON to an AttributeValue: strings S, numbers N, booleans BOOL, arrays L, objects M. */
    static JsonObject typed(JsonElement v) {
        JsonObject out = new JsonObject();
        if (v == null || v.isJsonNull()) {
            out.addProperty("NULL", true);
        } else if (v.isJsonObject()) {
            JsonObject m = new JsonObject();
            for (Map.Entry<String, JsonElement> e : v.getAsJsonObject().entrySet()) {
                m.add(e.getKey(), typed(e.getValue()));
            }
            out.add("M", m);
        } else if (v.isJsonArray()) {
            JsonArray l = new JsonArray();
            v.getAsJsonArray().forEach(e -> l.add(typed(e)));
            out.add("L", l);
        } else {
            JsonPrimitive p = v.getAsJsonPrimitive();
            if (p.isBoolean()) {
                out.addProperty("BOOL", p.getAsBoolean());
            } else if (p.isNumber()) {
                out.addProperty("N", p.getAsString());
            } else {
                out.addProperty("S", p.getAsString());
            }
        }
        return out;
    }

    /** An AttributeValue to plain JSON (N as number, sets as arrays). */
    static JsonElement plain(JsonObject v) {
        String t = Expr.type(v);
        switch (t) {
            case "S": return v.get("S");
            case "N": return new JsonPrimitive(new java.math.BigDecimal(v.get("N").getAsString()));
            case "BOOL": return v.get("BOOL");
            case "NULL": return JsonNull.INSTANCE;
            case "M": {
                JsonObject o = new JsonObject();
                for (Map.Entry<String, JsonElement> e : v.getAsJsonObject("M").entrySet()) {
                    o.add(e.getKey(), plain(e.getValue().getAsJsonObject()));
                }
                return o;
            }
            case "L": {
                JsonArray a = new JsonArray();
                v.getAsJsonArray("L").forEach(e -> a.add(plain(e.getAsJsonObject())));
                return a;
            }
            default: return v.get(t);
        }
    }

    private static JsonObject wrapM(JsonObject item) {
        JsonObject m = new JsonObject();
        m.add("M", item);
        return m;
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
