/*
 * Stand-in for the forum's server, written for this app: the calls that the app makes, over HTTP with JSON, on this
 * machine's loopback. It keeps a small forum read from a data file (stubs/forum.json) and computes every answer from
 * it; an unknown session or user gets a refusal with a message.
 * Start: java forumserver.ForumServer DATA_FILE PORT (port 0 picks a free one).
 */
package forumserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class ForumServer {
    /** A refusal: its status and message go back to the client. */
    private static final class Refusal extends Exception {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final JSONObject forum;
    private final HttpServer server;

    public ForumServer(String dataFile, int port) throws Exception {
        forum = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), "UTF-8"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws Exception {
        System.out.println("Forum server at " + new ForumServer(args[0], Integer.parseInt(args[1])).url());
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws java.io.IOException {
        int status = 200;
        String body;
        try {
            Map<String, String> query = new HashMap<String, String>();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
                String[] nameAndValue = pair.split("=", 2);
                query.put(nameAndValue[0], nameAndValue.length > 1 ? URLDecoder.decode(nameAndValue[1], "UTF-8") : "");
            }
            body = answer(exchange.getRequestURI().getPath(), query).toString();
        } catch (Refusal refusal) {
            status = refusal.status;
            body = "{\"message\":" + JSONObject.quote(refusal.getMessage()) + "}";
        } catch (Exception ex) {
            status = 500;
            body = "{\"message\":" + JSONObject.quote(String.valueOf(ex)) + "}";
        }
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized JSONObject answer(String path, Map<String, String> query) throws Exception {
        switch (path) {
            case "/forum":
                return forum.getJSONObject("flags");
            case "/account": {
                JSONObject user = find("id", forum.getJSONArray("sessions").getJSONObject(session(query)).getString("user"));
                return new JSONObject().put("userId", user.getString("id")).put("userName", user.getString("name"))
                        .put("avatarUrl", user.getString("avatarUrl"));
            }
            case "/session/end":
                forum.getJSONArray("sessions").remove(session(query));
                return new JSONObject().put("success", true);
            case "/statistics":
                return statistics();
            case "/profile":
                return profile(user(query));
            case "/topics":
                return new JSONObject().put("topics", topics(user(query).getString("id"), "StartedBy".equals(query.get("mode"))));
            default:
                throw new Refusal(404, "No such call: " + path);
        }
    }

    /** The position of the session whose id and key the query gives. */
    private int session(Map<String, String> query) throws Exception {
        JSONArray sessions = forum.getJSONArray("sessions");
        for (int index = 0; index < sessions.length(); index++) {
            JSONObject session = sessions.getJSONObject(index);
            if (session.getString("id").equals(query.get("session")) && session.getString("key").equals(query.get("key"))) {
                return index;
            }
        }
        throw new Refusal(403, "Unknown session");
    }

    /** The user that the query names by id, else by name. */
    private JSONObject user(Map<String, String> query) throws Exception {
        JSONObject user = query.containsKey("id") ? find("id", query.get("id")) : find("name", query.get("name"));
        if (user == null) {
            throw new Refusal(404, "Unknown user");
        }
        return user;
    }

    private JSONObject find(String member, String value) throws Exception {
        JSONArray users = forum.getJSONArray("users");
        for (int index = 0; index < users.length(); index++) {
            if (users.getJSONObject(index).getString(member).equals(value)) {
                return users.getJSONObject(index);
            }
        }
        return null;
    }

    private JSONObject statistics() throws Exception {
        JSONArray topics = forum.getJSONArray("topics");
        JSONArray users = forum.getJSONArray("users");
        int posts = 0;
        Set<String> posters = new HashSet<String>();
        for (int index = 0; index < topics.length(); index++) {
            JSONArray topicPosts = topics.getJSONObject(index).getJSONArray("posts");
            posts += topicPosts.length();
            for (int post = 0; post < topicPosts.length(); post++) {
                posters.add(topicPosts.getJSONObject(post).getString("user"));
            }
        }
        int online = 0;
        for (int index = 0; index < users.length(); index++) {
            online += users.getJSONObject(index).getBoolean("online") ? 1 : 0;
        }
        int guests = forum.getInt("guestsOnline");
        return new JSONObject().put("totalThreads", topics.length()).put("totalPosts", posts)
                .put("totalMembers", users.length()).put("activeMembers", posters.size())
                .put("totalOnline", online + guests).put("guestOnline", guests);
    }

    private JSONObject profile(JSONObject user) throws Exception {
        String id = user.getString("id");
        int posts = 0;
        String lastActivity = null;
        JSONArray topics = forum.getJSONArray("topics");
        for (int index = 0; index < topics.length(); index++) {
            JSONArray topicPosts = topics.getJSONObject(index).getJSONArray("posts");
            for (int post = 0; post < topicPosts.length(); post++) {
                String date = topicPosts.getJSONObject(post).getString("date");
                if (topicPosts.getJSONObject(post).getString("user").equals(id)) {
                    posts++;
                    lastActivity = lastActivity == null || date.compareTo(lastActivity) > 0 ? date : lastActivity;
                }
            }
        }
        int following = 0;
        int followers = 0;
        JSONArray follows = forum.getJSONArray("follows");
        for (int index = 0; index < follows.length(); index++) {
            following += follows.getJSONArray(index).getString(0).equals(id) ? 1 : 0;
            followers += follows.getJSONArray(index).getString(1).equals(id) ? 1 : 0;
        }
        return new JSONObject().put("displayName", user.getString("displayName")).put("avatarUrl", user.getString("avatarUrl"))
                .put("online", user.getBoolean("online")).putOpt("lastActivity", lastActivity)
                .put("registerDate", user.getString("registered")).put("postCount", posts)
                .put("followingCount", following).put("followerCount", followers).put("statistics", user.getJSONArray("fields"));
    }

    /** The titles of the topics that the user started, or of those that the user replied to. */
    private JSONArray topics(String userId, boolean started) throws Exception {
        JSONArray titles = new JSONArray();
        JSONArray topics = forum.getJSONArray("topics");
        for (int index = 0; index < topics.length(); index++) {
            JSONArray posts = topics.getJSONObject(index).getJSONArray("posts");
            boolean match = started && posts.getJSONObject(0).getString("user").equals(userId);
            for (int post = 1; post < posts.length() && !started && !match; post++) {
                match = posts.getJSONObject(post).getString("user").equals(userId);
            }
            if (match) {
                titles.put(topics.getJSONObject(index).getString("title"));
            }
        }
        return titles;
    }
}
