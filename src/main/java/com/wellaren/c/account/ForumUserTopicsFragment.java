/*
 * Lists a user's topic titles. onActivityCreated reads the module id, the user name or id and the
 * display mode from the arguments, then starts TopicsLoadTask. The task asks ForumStore for the
 * titles on the background thread, first loading the signed-in account from the saved session when
 * no user was given. Its onPostExecute then fills the ListView or leaves the empty view showing.
 * The task reads appContext, set in onCreate, and the fields set in onActivityCreated, so it must
 * start only after both.
 */
package com.wellaren.c.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.wellaren.context.AppEnums;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.forum.ForumModule;
import com.wellaren.fragment.BaseFragment;
import com.wellaren.manager.ForumStore.ServiceResult;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ErrorLogger;
import com.cooking.channel.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the titles of the topics that one user started or replied to, as ARG_DISPLAY_MODE says. With no user name or
 * id in the arguments, it lists the signed-in user's topics.
 */
public final class ForumUserTopicsFragment extends BaseFragment {
    protected ApplicationContext appContext;
    protected long moduleId;
    private ForumModule module;
    private String userName;
    private String userId;
    private AppEnums.TopicDisplayMode displayMode;
    private ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.forum_user_topics, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The arguments must be set, since a null Bundle fails here. A missing ARG_MODULE_ID reads
        // as 0, and a missing ARG_DISPLAY_MODE leaves displayMode null, which makes the load throw
        // inside the task and show the empty view.
        Bundle args = getArguments();
        moduleId = args.getLong("ARG_MODULE_ID");
        userName = args.getString("ARG_USER_NAME");
        userId = args.getString("ARG_USER_ID");
        displayMode = (AppEnums.TopicDisplayMode) args.getSerializable("ARG_DISPLAY_MODE");
        module = appContext.forumStore.getForumModule(moduleId);

        // The views are looked up in this fragment's own view: the profile tab beside it has views of the same kind.
        listView = (ListView) getView().findViewById(android.R.id.list);
        new TopicsLoadTask().execute();
    }

    /**
     * Loads the titles in the background and lists them on the UI thread; the empty view shows when there are none or
     * the load failed.
     */
    private final class TopicsLoadTask extends BackgroundTask {
        @Override
        protected Object doInBackground() {
            try {
                String name = userName;
                String id = userId;
                // With neither a name nor an id, the signed-in user is used. When the module has
                // no user yet, the saved session goes into the store only if the store holds none,
                // and then the account is loaded. With no saved session, loadAccountInfo does
                // nothing, the module stays signed out and null is returned.
                if (name == null && id == null) {
                    if (module.user == null) {
                        if (!appContext.forumStore.isSessionValid()) {
                            appContext.forumStore.restoreSession(appContext.sessionManager.getSessionId(module),
                                    appContext.sessionManager.getSessionKey(module));
                        }
                        appContext.forumStore.loadAccountInfo(moduleId);
                    }
                    if (!module.isSignedIn()) {
                        return null;
                    }
                    name = module.user.userName;
                    id = module.user.userId;
                }
                return appContext.forumStore.getUserTopics(moduleId, name, id, displayMode);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
                return null;
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void onPostExecute(Object result) {
            ServiceResult<List<String>> topics = (ServiceResult<List<String>>) result;
            // The result arrives on the main thread, possibly after the fragment was removed;
            // without a host, getActivity and getView would be null.
            if (!isAdded()) {
                return;
            }
            // A null result or a failed call, for example when signed out or on a server error,
            // gives an empty list, so the empty view set next is shown.
            List<String> titles = topics != null && topics.success ? topics.data : new ArrayList<String>();
            listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, titles));
            listView.setEmptyView(getView().findViewById(android.R.id.empty));
        }
    }
}
