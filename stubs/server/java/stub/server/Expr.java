// Part of the backend stand-in (see StubServer): DynamoDB key conditions, in the legacy form
// (KeyConditions: EQ, LT, LE, GT, GE, BETWEEN, BEGINS_WITH) and as a KeyConditionExpression
// ("#h = :h AND #r > :r", "begins_with(#r, :p)", "#r BETWEEN :a AND :b"), over items in DynamoDB JSON.
package stub.server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Unlike DynamoDB, a condition value whose type differs from the key attribute's simply fails to
 * match here instead of raising a validation error.
 */
final class Expr {
    private Expr() {
    }

    /** Does an item meet every condition of a KeyConditions map? */
    static boolean keyConditions(JsonObject item, JsonObject conditions) throws Store.AwsError {
        for (Map.Entry<String, JsonElement> e : conditions.entrySet()) {
            JsonObject c = e.getValue().getAsJsonObject();
            JsonObject actual = item.has(e.getKey()) ? item.getAsJsonObject(e.getKey()) : null;
            if (!compare(actual, c.get("ComparisonOperator").getAsString(), c.getAsJsonArray("AttributeValueList"))) {
                return false;
            }
        }
        return true;
    }

    /** A KeyConditionExpression turned into the KeyConditions map it stands for. */
    static JsonObject keyConditionExpression(String text, JsonObject names, JsonObject values) throws Store.AwsError {
        List<String> t = tokens(text);
        JsonObject out = new JsonObject();
        int i = 0;
        while (true) {
            while (i < t.size() && t.get(i).equals("(")) {
                i++;
            }
            String attr;
            String op;
            JsonArray args = new JsonArray();
            if (t.get(i).equalsIgnoreCase("begins_with")) {
                // begins_with ( name , :value )
                attr = name(t.get(i + 2), names);
                args.add(value(t.get(i + 4), values));
                op = "BEGINS_WITH";
                i += 6;
            } else {
                attr = name(t.get(i), names);
                String word = t.get(i + 1).toUpperCase(Locale.ROOT);
                if (word.equals("BETWEEN")) {
                    args.add(value(t.get(i + 2), values));
                    args.add(value(t.get(i + 4), values));
                    op = "BETWEEN";
                    i += 5;
                } else {
                    args.add(value(t.get(i + 2), values));
                    op = operator(word);
                    i += 3;
                }
            }
            JsonObject c = new JsonObject();
            c.addProperty("ComparisonOperator", op);
            c.add("AttributeValueList", args);
            // A second condition on the same attribute overwrites the first; DynamoDB rejects a
            // key condition that names a key twice.
            out.add(attr, c);
            while (i < t.size() && t.get(i).equals(")")) {
                i++;
            }
            if (i >= t.size()) {
                return out;
            }
            if (!t.get(i).equalsIgnoreCase("AND")) {
                throw invalid("unsupported key condition: " + text);
            }
            i++;
        }
    }

    private static String operator(String symbol) throws Store.AwsError {
        switch (symbol) {
            case "=": return "EQ";
            case "<": return "LT";
            case "<=": return "LE";
            case ">": return "GT";
            case ">=": return "GE";
            default: throw invalid("unsupported key condition operator " + symbol);
        }
    }

    private static List<String> tokens(String s) throws Store.AwsError {
        List<String> out = new ArrayList<>();
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if ("(),=".indexOf(c) >= 0) {
                out.add(String.valueOf(c));
                i++;
            } else if (c == '<' || c == '>') {
                boolean eq = i + 1 < s.length() && s.charAt(i + 1) == '=';
                out.add(s.substring(i, eq ? i + 2 : i + 1));
                i += eq ? 2 : 1;
            } else if (c == ':' || c == '#' || Character.isLetterOrDigit(c) || c == '_') {
                int j = i + 1;
                while (j < s.length() && (Character.isLetterOrDigit(s.charAt(j)) || s.charAt(j) == '_' || s.charAt(j) == '-')) {
                    j++;
                }
                out.add(s.substring(i, j));
                i = j;
            } else {
                throw invalid("bad character '" + c + "' in " + s);
            }
        }
        return out;
    }

    private static String name(String token, JsonObject names) throws Store.AwsError {
        if (!token.startsWith("#")) {
            return token;
        }
        if (names == null || !names.has(token)) {
            throw invalid("undefined name " + token);
        }
        return names.get(token).getAsString();
    }

    /**
     * Values in ExpressionAttributeValues that the expression never uses are not flagged here,
     * though DynamoDB rejects them.
     */
    private static JsonObject value(String token, JsonObject values) throws Store.AwsError {
        if (values == null || !values.has(token)) {
            throw invalid("undefined value " + token);
        }
        return values.getAsJsonObject(token);
    }

    static boolean compare(JsonObject actual, String op, JsonArray args) throws Store.AwsError {
        if (actual == null) {
            return false;
        }
        JsonObject a0 = args.get(0).getAsJsonObject();
        Integer c = order(actual, a0);
        switch (op.toUpperCase(Locale.ROOT)) {
            case "EQ": return same(actual, a0);
            case "LT": return c != null && c < 0;
            case "LE": return c != null && c <= 0;
            case "GT": return c != null && c > 0;
            case "GE": return c != null && c >= 0;
            case "BEGINS_WITH":
                // Only strings are matched; DynamoDB's begins_with on a key also works for binary
                // values.
                return type(actual).equals("S") && type(a0).equals("S") && actual.get("S").getAsString().startsWith(a0.get("S").getAsString());
            case "BETWEEN": {
                Integer hi = order(actual, args.get(1).getAsJsonObject());
                // A BETWEEN whose lower bound exceeds its upper bound matches nothing here,
                // whereas DynamoDB rejects it.
                return c != null && hi != null && c >= 0 && hi <= 0;
            }
            default:
                throw invalid("unsupported key condition operator " + op);
        }
    }

    static String type(JsonObject v) {
        return v.keySet().iterator().next();
    }

    /** Order of two scalar values of one type (S, N or B); null when they cannot be ordered. */
    static Integer order(JsonObject a, JsonObject b) {
        if (a == null || b == null || !type(a).equals(type(b))) {
            return null;
        }
        switch (type(a)) {
            case "N": return new BigDecimal(a.get("N").getAsString()).compareTo(new BigDecimal(b.get("N").getAsString()));
            // Java compares UTF-16 units but DynamoDB compares UTF-8 bytes, so characters above
            // U+FFFF sort before U+E000–U+FFFF here and after them in DynamoDB.
            case "S": return a.get("S").getAsString().compareTo(b.get("S").getAsString());
            case "B": {
                byte[] x = Base64.getDecoder().decode(a.get("B").getAsString());
                byte[] y = Base64.getDecoder().decode(b.get("B").getAsString());
                for (int i = 0; i < Math.min(x.length, y.length); i++) {
                    int d = (x[i] & 0xff) - (y[i] & 0xff);
                    if (d != 0) {
                        return d;
                    }
                }
                return x.length - y.length;
            }
            default: return null;
        }
    }

    /** Equality of two key values (numbers by value). */
    static boolean same(JsonObject a, JsonObject b) {
        Integer c = order(a, b);
        return c != null ? c == 0 : a != null && a.equals(b);
    }

    static Store.AwsError invalid(String message) {
        return new Store.AwsError(400, "ValidationException", message);
    }
}
