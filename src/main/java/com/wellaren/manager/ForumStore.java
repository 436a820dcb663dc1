/*
 * Talks to each forum's server and keeps what it returns. The load and fetch methods store their
 * results on the shared ForumModule objects, while getUserProfile and getUserTopics hand theirs
 * back in a ServiceResult. All of them go through call, which builds the URL, reads the JSON reply
 * and records lastMessage, and through fill, which copies JSON members onto public fields by name.
 * The session id and key set by restoreSession go with the account and sign-out calls.
 */
package com.wellaren.manager;

import com.wellaren.context.AppEnums;
import com.wellaren.data.StatisticsEntry;
import com.wellaren.data.forum.ForumModule;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.data.forum.ForumUserProfile;
import com.wellaren.util.ErrorLogger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.TimeZone;

/**
 * The client of the forums' servers, over HTTP with JSON. It holds the forum modules and the session of the signed-in
 * user. Its calls block: they run in background tasks.
 */
public final class ForumStore {
    /** The answer of a call: its data when it succeeded, else the server's message. */
    public static final class ServiceResult<T> {
        public boolean success;
        public String message;
        public T data;

        ServiceResult(boolean success, String message, T data) {
            this.success = success;
            this.message = message;
            this.data = data;
        }
    }

    /**
     * Both must be set for isSessionValid; restoreSession sets both, nulls included, and
     * clearSession leaves them as they are.
     */
    public String sessionId;
    public String sessionKey;
    private final Map<Long, ForumModule> modules = new HashMap<Long, ForumModule>();
    /** The message of the last call that failed, null after one that succeeded. */
    private String lastMessage;

    /**
     * Modules are keyed by id, and of two with the same id the later one stays. With no modules,
     * getForumModule returns null, so server calls fail and getStatistics throws.
     */
    public ForumStore(ForumModule... modules) {
        for (ForumModule module : modules) {
            this.modules.put(module.id, module);
        }
    }

    public ForumModule getForumModule(long moduleId) {
        return modules.get(moduleId);
    }

    public void loadForumInfo(long moduleId) throws Exception {
        ServiceResult<JSONObject> result = call(moduleId, "GET", "forum");
        if (result.success) {
            getForumModule(moduleId).forumInfo = fill(new ForumModule.ForumInfo(), result.data);
        }
    }

    public boolean isSessionValid() {
        return sessionId != null && sessionKey != null;
    }

    public void restoreSession(String sessionId, String sessionKey) {
        this.sessionId = sessionId;
        this.sessionKey = sessionKey;
    }

    /** Sets the module's user to the account of the session, when there is one and the server knows it. */
    public void loadAccountInfo(long moduleId) throws Exception {
        // Without a session no request is made. A failed call, such as one with an unknown
        // session, leaves user unchanged too, so this method never sets user back to null.
        if (isSessionValid()) {
            ServiceResult<JSONObject> result = call(moduleId, "GET", "account", "session", sessionId, "key", sessionKey);
            if (result.success) {
                getForumModule(moduleId).user = fill(new ForumModule.ForumUser(), result.data);
            }
        }
    }

    /** Ends the session on the server; true when the server ended it. */
    public boolean clearSession(long moduleId) {
        // Short-circuits: with no session it returns false without a request. The local id and key
        // are kept either way.
        return isSessionValid() && call(moduleId, "POST", "session/end", "session", sessionId, "key", sessionKey).success;
    }

    public void fetchStatistics(long moduleId) throws Exception {
        ServiceResult<JSONObject> result = call(moduleId, "GET", "statistics");
        if (result.success) {
            getForumModule(moduleId).statistics = fill(new ForumStatistics(), result.data);
        }
    }

    /** The statistics that the module holds, or the message of the call that failed to fetch them. */
    public ServiceResult<ForumStatistics> getStatistics(long moduleId) {
        ForumStatistics statistics = getForumModule(moduleId).statistics;
        // lastMessage belongs to whichever call ran last, so it explains the missing statistics
        // only when fetchStatistics was that call; with statistics present, the message is null.
        return new ServiceResult<ForumStatistics>(statistics != null, statistics == null ? lastMessage : null, statistics);
    }

    public ServiceResult<ForumUserProfile> getUserProfile(long moduleId, String userName, String userId) throws Exception {
        ServiceResult<JSONObject> result = call(moduleId, "GET", "profile", "name", userName, "id", userId);
        ServiceResult<ForumUserProfile> profile = new ServiceResult<ForumUserProfile>(result.success, result.message, null);
        if (result.success) {
            profile.data = fill(new ForumUserProfile(), result.data);
            profile.data.statistics = new ArrayList<StatisticsEntry>();
            // A successful reply without a statistics array throws JSONException to the caller.
            JSONArray entries = result.data.getJSONArray("statistics");
            for (int index = 0; index < entries.length(); index++) {
                profile.data.statistics.add(fill(new StatisticsEntry(), entries.getJSONObject(index)));
            }
        }
        return profile;
    }

    /** The titles of the topics that the user started or replied to. */
    public ServiceResult<List<String>> getUserTopics(long moduleId, String userName, String userId,
            AppEnums.TopicDisplayMode mode) throws Exception {
        // mode must not be null: mode.name() runs here, outside call's catch, and would throw to
        // the caller.
        ServiceResult<JSONObject> result = call(moduleId, "GET", "topics", "name", userName, "id", userId, "mode", mode.name());
        ServiceResult<List<String>> topics = new ServiceResult<List<String>>(result.success, result.message, null);
        if (result.success) {
            topics.data = new ArrayList<String>();
            JSONArray titles = result.data.getJSONArray("topics");
            for (int index = 0; index < titles.length(); index++) {
                topics.data.add(titles.getString(index));
            }
        }
        return topics;
    }

    /** Calls the module's server with the parameters that are not null, given as names and values. */
    private ServiceResult<JSONObject> call(long moduleId, String method, String path, String... parameters) {
        try {
            // serverUrl is joined straight to path, so it must end with its separator. Each pair
            // whose value is not null adds name=value& with the value URL-encoded; for session
            // s-alice and key k-alice the tail is account?session=s-alice&key=k-alice&.
            StringBuilder url = new StringBuilder(getForumModule(moduleId).serverUrl).append(path).append('?');
            // parameters must come as name and value pairs; an odd count runs past the array and
            // ends in the catch as a failed result.
            for (int index = 0; index < parameters.length; index += 2) {
                if (parameters[index + 1] != null) {
                    url.append(parameters[index]).append('=').append(URLEncoder.encode(parameters[index + 1], "UTF-8")).append('&');
                }
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
            try {
                connection.setRequestMethod(method);
                // A status under 400 counts as success and the body is read from the input stream;
                // any other status reads the error stream, whose JSON may carry a message.
                boolean success = connection.getResponseCode() < 400;
                InputStream in = success ? connection.getInputStream() : connection.getErrorStream();
                // Every reply must be a JSON object: an empty or non-JSON body throws and is
                // reported through the catch with the exception's message.
                JSONObject json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                lastMessage = success ? null : json.optString("message", null);
                return new ServiceResult<JSONObject>(success, lastMessage, json);
            } finally {
                connection.disconnect();
            }
        } catch (Exception ex) {
            // Network, URL and parse errors never escape call: they become a failed result and set
            // lastMessage.
            ErrorLogger.log(ex);
            lastMessage = ex.getMessage();
            return new ServiceResult<JSONObject>(false, lastMessage, null);
        }
    }

    /** Sets each public String, Integer, Boolean and Date field of the target from the member of the same name. */
    private static <T> T fill(T target, JSONObject json) throws Exception {
        // SimpleDateFormat is not thread-safe, so each call makes its own; dates are read as UTC
        // in the form yyyy-MM-ddTHH:mm:ss followed by a literal Z.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        for (Field field : target.getClass().getFields()) {
            String name = field.getName();
            // isNull is true both for a missing member and for JSON null, so either leaves the
            // field's current value. Fields of other types, such as lists, are skipped. A member
            // of the wrong kind, such as non-numeric text for an Integer, throws.
            if (json.isNull(name)) {
                continue;
            }
            if (field.getType() == String.class) {
                field.set(target, json.getString(name));
            } else if (field.getType() == Integer.class) {
                field.set(target, json.getInt(name));
            } else if (field.getType() == Boolean.class) {
                field.set(target, json.getBoolean(name));
            } else if (field.getType() == Date.class) {
                field.set(target, dateFormat.parse(json.getString(name)));
            }
        }
        return target;
    }
}
