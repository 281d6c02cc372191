// Stand-in for the social SDK's API server, which can't be had here. It answers exactly the SDK's
// requests - create session, authenticate game, game info, user properties, follow and unfollow -
// keeping its state in memory. It issues guids and secrets, checks each signed request's CAP_SIG
// against the secrets it issued, and checks game keys against the games it was given.
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class SocialApiServer extends StandInServer {

    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> secrets = new HashMap<>();
    private final Map<String, String> gameKeys = new HashMap<>();
    private final Map<String, JSONObject> games = new HashMap<>();
    private final Map<String, JSONObject> users = new HashMap<>();
    private final Set<String> follows = new HashSet<>();

    /** A game that may authenticate with its key. */
    public synchronized void addGame(String guid, String key, String displayName) throws Exception {
        gameKeys.put(guid, key);
        games.put(guid, new JSONObject().put("guid", guid).put("display_name", displayName));
    }

    /** A user signed in by a sign-in service; answers {"guid", "secret", "display_name", "properties"}. */
    public synchronized JSONObject addUser(String displayName) throws Exception {
        String guid = issue();
        users.put(guid, new JSONObject().put("guid", guid).put("display_name", displayName).put("properties", new JSONObject()));
        return new JSONObject(users.get(guid).toString()).put("secret", secrets.get(guid));
    }

    /** The user as the server keeps it, e.g. to see the properties it was sent. */
    public synchronized JSONObject user(String guid) {
        return users.get(guid);
    }

    public synchronized boolean follows(String followerGuid, String followedGuid) {
        return follows.contains(followerGuid + ">" + followedGuid);
    }

    private String issue() {
        String guid = UUID.randomUUID().toString();
        secrets.put(guid, newSecret());
        return guid;
    }

    private String newSecret() {
        byte[] secret = new byte[16];
        random.nextBytes(secret);
        return hex(secret);
    }

    @Override
    protected synchronized Reply handle(HttpExchange exchange, String path, String body) throws Exception {
        String method = exchange.getRequestMethod();
        // The path after "/<api prefix>/", as the SDK signs it.
        String resource = path.substring(path.indexOf('/', 1) + 1);
        String[] parts = resource.split("/");
        if (method.equals("POST") && resource.equals("sessions")) {
            String guid = issue();
            return data(new JSONObject().put("guid", guid).put("secret", secrets.get(guid)));
        }
        Map<String, String> signer = verify(exchange, method, resource, body);
        if (signer == null) {
            return new Reply(401, "{\"error\":\"bad signature\"}");
        }
        if (method.equals("POST") && parts.length == 3 && parts[0].equals("games") && parts[2].equals("authenticate")) {
            if (!new JSONObject(body).optString("key").equals(gameKeys.get(parts[1]))) {
                return new Reply(403, "{\"error\":\"wrong game key\"}");
            }
            secrets.put(parts[1], newSecret());
            return data(new JSONObject().put("guid", parts[1]).put("secret", secrets.get(parts[1])));
        }
        if (method.equals("GET") && parts.length == 2 && parts[0].equals("games") && parts[1].equals(signer.get("game"))) {
            return data(games.get(parts[1]));
        }
        if (parts.length == 3 && parts[0].equals("users") && users.containsKey(parts[1]) && signer.containsKey("user")) {
            String user = signer.get("user");
            if (method.equals("PUT") && parts[2].equals("properties") && parts[1].equals(user)) {
                users.get(user).put("properties", new JSONObject(body));
                return data(users.get(user));
            }
            if (parts[2].equals("followers") && (method.equals("POST") || method.equals("DELETE"))) {
                if (method.equals("POST")) {
                    follows.add(user + ">" + parts[1]);
                } else {
                    follows.remove(user + ">" + parts[1]);
                }
                return data(new JSONObject().put("is_following", follows(user, parts[1])));
            }
        }
        return new Reply(404, "{\"error\":\"not found\"}");
    }

    /**
     * The entities named in the CAP header (type to guid) if CAP_SIG is the SHA-1 of
     * "method resource CAP body secrets", secrets being theirs in CAP's order; else null.
     */
    private Map<String, String> verify(HttpExchange exchange, String method, String resource, String body) throws Exception {
        String cap = exchange.getRequestHeaders().getFirst("CAP");
        String signature = exchange.getRequestHeaders().getFirst("CAP_SIG");
        if (cap == null || signature == null) {
            return null;
        }
        Map<String, String> entities = new HashMap<>();
        StringBuilder entitySecrets = new StringBuilder();
        String[] words = cap.split(" ");
        for (int i = 2; i < words.length; i++) {
            String[] entity = words[i].split(":", 2);
            String secret = secrets.get(entity[1]);
            if (secret == null) {
                return null;
            }
            entities.put(entity[0], entity[1]);
            entitySecrets.append(secret);
        }
        String source = String.format("%s %s %s %s %s", method, resource, cap, body, entitySecrets);
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(source.getBytes(StandardCharsets.UTF_8));
        return hex(digest).equals(signature) && entities.containsKey("session") ? entities : null;
    }

    private static Reply data(JSONObject data) throws Exception {
        return new Reply(200, new JSONObject().put("data", data).toString());
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
