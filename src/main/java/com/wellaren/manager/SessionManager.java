/*
 * Keeps each forum module's session id, session key and account in a private preferences file,
 * with the module's id appended to every key; for example, module 1's session id lives under
 * SESSION_ID_1. The write methods pass pairs of a key prefix and a value to write, where a null
 * value clears that key.
 */
package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.data.forum.ForumModule;

/** Each forum module's saved account and session, in SharedPreferences. */
public final class SessionManager {
    private final SharedPreferences preferences;

    public SessionManager(Context context) {
        preferences = context.getSharedPreferences("forum_sessions", Context.MODE_PRIVATE);
    }

    public String getSessionId(ForumModule module) {
        return preferences.getString("SESSION_ID_" + module.id, null);
    }

    public String getSessionKey(ForumModule module) {
        return preferences.getString("SESSION_KEY_" + module.id, null);
    }

    /** Saves the account of the module, or removes it when the user is null. */
    public void writeAccount(ForumModule module, ForumModule.ForumUser user) {
        // A null user removes all three account keys at once.
        write(module, "ACCOUNT_ID_", user == null ? null : user.userId, "ACCOUNT_NAME_", user == null ? null : user.userName,
                "ACCOUNT_AVATAR_", user == null ? null : user.avatarUrl);
    }

    /** Saves the store's session for the module, or removes it when the store is null. */
    public void writeSession(ForumModule module, ForumStore session) {
        write(module, "SESSION_ID_", session == null ? null : session.sessionId, "SESSION_KEY_",
                session == null ? null : session.sessionKey);
    }

    /** Puts each value under its key and the module's id; a null value removes the key. */
    private void write(ForumModule module, String... keysAndValues) {
        SharedPreferences.Editor editor = preferences.edit();
        for (int index = 0; index < keysAndValues.length; index += 2) {
            String key = keysAndValues[index] + module.id;
            // A null value removes the key instead of storing null; for example,
            // writeSession(module, null) removes both session keys.
            if (keysAndValues[index + 1] == null) {
                editor.remove(key);
            } else {
                editor.putString(key, keysAndValues[index + 1]);
            }
        }
        // apply changes the in-memory values at once and saves them to disk in the background, so
        // getSessionId reads the new value right after.
        editor.apply();
    }
}
