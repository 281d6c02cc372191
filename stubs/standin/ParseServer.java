// Stand-in for a Parse server (the served parse-server runs here only on PostgreSQL, whose adapter
// drops null from $in). It answers the Parse SDK's class queries - POST classes/<name> with
// _method GET, where, order, limit - evaluating them for real over the objects it is given:
// equality, $ne, $in (null matches an unset field), $lt, $lte, $gt, $gte, and ordering by keys.
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ParseServer extends StandInServer {

    private final String applicationId;
    private final Map<String, List<JSONObject>> classes = new HashMap<>();

    public ParseServer(String applicationId) {
        this.applicationId = applicationId;
    }

    /** Stores the objects of a class, e.g. from a JSON file; each gets an objectId and createdAt if it has none. */
    public synchronized void add(String className, JSONArray objects) throws Exception {
        List<JSONObject> list = classes.computeIfAbsent(className, k -> new ArrayList<>());
        for (int i = 0; i < objects.length(); i++) {
            JSONObject object = objects.getJSONObject(i);
            if (!object.has("objectId")) {
                // The id is the class name plus the object's position in the list, for example
                // Score0; Parse Server instead generates a random alphanumeric id.
                object.put("objectId", className + list.size());
            }
            if (!object.has("createdAt")) {
                // createdAt is a fixed value and no updatedAt is set, whereas Parse Server stamps
                // both with the time of the save.
                object.put("createdAt", "2026-01-01T00:00:00.000Z");
            }
            list.add(object);
        }
    }

    @Override
    protected synchronized Reply handle(HttpExchange exchange, String path, String body) throws Exception {
        if (!applicationId.equals(exchange.getRequestHeaders().getFirst("X-Parse-Application-Id"))) {
            return new Reply(403, "{\"error\":\"unauthorized\"}");
        }
        int at = path.indexOf("/classes/");
        JSONObject request = new JSONObject(body.isEmpty() ? "{}" : body);
        // Any other request, including a POST without _method that Parse Server would treat as a
        // create, gets 404 here.
        if (at < 0 || !"GET".equals(request.optString("_method"))) {
            return new Reply(404, "{\"code\":119,\"error\":\"not served by the stand-in\"}");
        }
        JSONObject where = new JSONObject(request.optString("where", "{}"));
        List<JSONObject> results = new ArrayList<>();
        for (JSONObject object : classes.getOrDefault(path.substring(at + 9), new ArrayList<>())) {
            if (matches(object, where)) {
                results.add(object);
            }
        }
        String order = request.optString("order", "");
        if (!order.isEmpty()) {
            results.sort((a, b) -> {
                for (String key : order.split(",")) {
                    boolean descending = key.startsWith("-");
                    String field = descending ? key.substring(1) : key;
                    int c = compare(a.opt(field), b.opt(field));
                    if (c != 0) {
                        return descending ? -c : c;
                    }
                }
                return 0;
            });
        }
        // skip, count, keys and include are ignored here; Parse Server honours them.
        int limit = request.optInt("limit", 100);
        JSONArray array = new JSONArray();
        for (int i = 0; i < results.size() && i < limit; i++) {
            array.put(results.get(i));
        }
        return new Reply(200, new JSONObject().put("results", array).toString());
    }

    private static boolean matches(JSONObject object, JSONObject where) throws Exception {
        for (Iterator<String> keys = where.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = object.opt(key);
            Object condition = where.get(key);
            if (!(condition instanceof JSONObject)) {
                if (!same(value, condition)) {
                    return false;
                }
                continue;
            }
            JSONObject operators = (JSONObject) condition;
            for (Iterator<String> ops = operators.keys(); ops.hasNext(); ) {
                String op = ops.next();
                Object operand = operators.get(op);
                boolean ok;
                switch (op) {
                    case "$ne": ok = !same(value, operand); break;
                    case "$in": ok = contains((JSONArray) operand, value); break;
                    case "$lt": ok = value != null && compare(value, operand) < 0; break;
                    case "$lte": ok = value != null && compare(value, operand) <= 0; break;
                    case "$gt": ok = value != null && compare(value, operand) > 0; break;
                    case "$gte": ok = value != null && compare(value, operand) >= 0; break;
                    // Other operators that Parse Server supports, such as $exists or $regex, throw
                    // here.
                    default: throw new IllegalArgumentException("operator " + op + " is not served by the stand-in");
                }
                if (!ok) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean contains(JSONArray array, Object value) throws Exception {
        for (int i = 0; i < array.length(); i++) {
            if (same(value, array.get(i))) {
                return true;
            }
        }
        return false;
    }

    /** An unset field and JSON null are the same; numbers compare by value. */
    private static boolean same(Object a, Object b) {
        boolean aNull = a == null || a == JSONObject.NULL;
        boolean bNull = b == null || b == JSONObject.NULL;
        if (aNull || bNull) {
            return aNull && bNull;
        }
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return a.equals(b);
    }

    /** Unset fields sort first; numbers by value, anything else by its text. */
    private static int compare(Object a, Object b) {
        boolean aNull = a == null || a == JSONObject.NULL;
        boolean bNull = b == null || b == JSONObject.NULL;
        if (aNull || bNull) {
            return aNull == bNull ? 0 : (aNull ? -1 : 1);
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return a.toString().compareTo(b.toString());
    }
}
