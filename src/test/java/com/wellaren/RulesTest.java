/*
 * Checks rules that need no screen. It covers the contrast colour chosen for a background, the
 * order and thread in which BackgroundTask subclasses run and report, and a ForumStore call to a
 * stopped server, which comes back as a failed result with a message.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.graphics.Color;
import android.os.Looper;

import com.wellaren.data.forum.ForumModule;
import com.wellaren.data.forum.ForumUserProfile;
import com.wellaren.manager.ForumStore;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ColorUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    @Test
    public void theContrastColourIsWhiteOnDarkAndBlackOnLight() {
        // Two dark colours take white and two light ones take black.
        assertEquals(Color.WHITE, ColorUtils.getContrastColor(Color.parseColor("#3F51B5")));
        assertEquals(Color.WHITE, ColorUtils.getContrastColor(Color.BLACK));
        assertEquals(Color.BLACK, ColorUtils.getContrastColor(Color.parseColor("#FFEB3B")));
        assertEquals(Color.BLACK, ColorUtils.getContrastColor(Color.WHITE));
    }

    @Test
    public void tasksRunInTheOrderStartedAndFinishOnTheMainThread() throws Exception {
        final List<String> events = new ArrayList<String>();
        // Records its name from the background thread and a "posted" line from onPostExecute, so
        // the event list shows both order and thread.
        class Task extends BackgroundTask {
            final String name;
            final long millis;

            Task(String name, long millis) {
                this.name = name;
                this.millis = millis;
            }

            @Override
            protected Object doInBackground() {
                try {
                    // slow sleeps 200 ms and fast not at all, so if the two ran side by side fast
                    // would be recorded first.
                    Thread.sleep(millis);
                } catch (InterruptedException ex) {
                    throw new IllegalStateException(ex);
                }
                // Synchronized because this runs off the main thread while the test reads the same
                // list.
                synchronized (events) {
                    events.add(name);
                }
                return name;
            }

            @Override
            protected void onPostExecute(Object result) {
                assertEquals(Looper.getMainLooper().getThread(), Thread.currentThread());
                // status is captured here and expected as RUNNING, so a task only reaches FINISHED
                // after onPostExecute returns.
                events.add("posted " + result + " " + status);
            }
        }
        final Task slow = new Task("slow", 200);
        Task fast = new Task("fast", 0);
        assertEquals(BackgroundTask.TaskStatus.PENDING, slow.status);
        // slow starts first; the expected "slow" before "fast" shows the second task waits until
        // the first is done.
        slow.execute();
        fast.execute();
        // Still RUNNING right after execute, because nothing has idled the main looper yet.
        assertEquals(BackgroundTask.TaskStatus.RUNNING, slow.status);
        ForumTesting.waitFor(() -> fast.status == BackgroundTask.TaskStatus.FINISHED);
        assertEquals(Arrays.asList("slow", "fast", "posted slow RUNNING", "posted fast RUNNING"), events);
        assertEquals(BackgroundTask.TaskStatus.FINISHED, slow.status);
    }

    @Test
    public void aCallThatFailsGivesAFailedResultWithAMessage() throws Exception {
        // Starting and then stopping a server leaves a URL on which nothing listens, so the call
        // cannot connect.
        forumserver.ForumServer server = new forumserver.ForumServer("stubs/forum.json", 0);
        ForumModule module = new ForumModule();
        module.serverUrl = server.url();
        server.stop();
        ForumStore.ServiceResult<ForumUserProfile> result = new ForumStore(module).getUserProfile(0, "alice", null);
        assertFalse(result.success);
        assertNotNull(result.message);
    }
}
