/*
 * Builds the app-wide state once at start: onCreate parses the JSON settings resource into
 * metadata, then creates the ForumStore around metadata.forumModule and the SessionManager. The
 * store holds that same ForumModule object, so whatever the store loads into it, such as the user
 * or the forum info, is also seen through metadata.
 */
package com.wellaren.context;

import android.app.Application;

import com.cooking.channel.R;
import com.wellaren.data.forum.ForumModule;
import com.wellaren.manager.ForumStore;
import com.wellaren.manager.SessionManager;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

/**
 * The application: the app's settings, read at start from res/raw/app_settings.json, its forum store and its saved
 * sessions.
 */
public final class ApplicationContext extends Application {
    public static final class Metadata {
        public static final class Theme {
            /** "DARK" picks the dark layouts, anything else the light ones. */
            public String PrimaryBgColor;
            /** The action bar's colour, as "#RRGGBB". */
            public String ActionBarBgColor;
        }

        public final Theme theme = new Theme();
        public final ForumModule forumModule = new ForumModule();
    }

    public Metadata metadata;
    public ForumStore forumStore;
    public SessionManager sessionManager;

    @Override
    public void onCreate() {
        super.onCreate();
        metadata = new Metadata();
        // The whole resource is read as one token, because \\A matches only at the start of the
        // input. Bad JSON, a missing key or an empty resource throws, and start then fails with
        // IllegalStateException.
        try (InputStream in = getResources().openRawResource(R.raw.app_settings)) {
            JSONObject settings = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            JSONObject theme = settings.getJSONObject("theme");
            metadata.theme.PrimaryBgColor = theme.getString("PrimaryBgColor");
            metadata.theme.ActionBarBgColor = theme.getString("ActionBarBgColor");
            JSONObject forumModule = settings.getJSONObject("forumModule");
            metadata.forumModule.id = forumModule.getLong("id");
            metadata.forumModule.serverUrl = forumModule.getString("serverUrl");
        } catch (Exception ex) {
            throw new IllegalStateException("The app's settings can't be read", ex);
        }
        // Created after the settings are read, since the store keys the module by the id just set.
        forumStore = new ForumStore(metadata.forumModule);
        sessionManager = new SessionManager(this);
    }
}
