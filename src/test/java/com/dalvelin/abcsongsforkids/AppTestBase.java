package com.dalvelin.abcsongsforkids;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dalvelin.abcsongsforkids.utilities.AppConfig;
import com.dalvelin.abcsongsforkids.utilities.AppUtils;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URL;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the stand-in server once (on the port of domain_base_url) and points AppConfig at it. */
public abstract class AppTestBase {

    protected static StubServer server;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            URL base = new URL(RuntimeEnvironment.getApplication().getString(R.string.domain_base_url));
            server = StubServer.start(base.getPort(), null);
        }
        pointAppConfigAt(server);
        AppUtils.adCounter = 0;
    }

    public static void pointAppConfigAt(StubServer s) {
        AppConfig.apiKey = s.youtubeKey();
        AppConfig.soundCloudClientId = s.soundCloudClientId();
        AppConfig.searchUrl = s.youtubeBaseUrl() + "search?part=snippet&type=video&q={query}&maxResults={maxResults}&key={Key}";
        AppConfig.playlistUrl = s.youtubeBaseUrl() + "playlistItems?part=snippet&playlistId={playlistId}&maxResults={maxResults}&key={Key}";
        AppConfig.searchUrlTemplate = s.soundCloudBaseUrl() + "tracks?client_id={clientid}&q={keyword}&limit={maxResults}";
        AppConfig.playlistUrlTemplate = s.soundCloudBaseUrl() + "playlists/{playlistId}?client_id={clientId}&limit={maxResults}";
        AppConfig.dailyMotionSearchUrl = s.dailyMotionBaseUrl() + "videos?fields=id,title,description,thumbnail_url&search={query}&limit={maxResults}";
    }

    /** Runs the main looper until the condition holds (answers arrive on other threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Creates, starts and resumes the activity that the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) throws Exception {
        assertNotNull("no activity was started", intent);
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
