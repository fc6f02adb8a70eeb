package com.dalvelin.abcsongsforkids;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.dalvelin.abcsongsforkids.Activities.MainActivity;
import com.dalvelin.abcsongsforkids.Activities.SplashActivity;
import com.dalvelin.abcsongsforkids.constants.Constants;
import com.dalvelin.abcsongsforkids.model.PanelSection;
import com.dalvelin.abcsongsforkids.utilities.AppConfig;
import com.dalvelin.abcsongsforkids.utilities.AppUtils;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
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

    /** From the launcher to the main screen, once its sections hold the items they fetched (taps open nothing before). */
    public static MainActivity home() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(finishing(splash));
        final MainActivity main = launch(nextStarted(splash));
        final Field field = MainActivity.class.getDeclaredField("panelSections");
        field.setAccessible(true);
        waitFor(new Callable<Boolean>() {
            @SuppressWarnings("unchecked")
            public Boolean call() throws Exception {
                List<PanelSection> sections = (List<PanelSection>) field.get(main);
                if (main.findViewById(R.id.panelListView).getVisibility() != View.VISIBLE || sections.isEmpty()) {
                    return false;
                }
                for (PanelSection section : sections) {
                    if (section.getType() != Constants.NEWS && !section.getPanelGroup().isLoaded()) {
                        return false;
                    }
                }
                return true;
            }
        });
        idle();
        return main;
    }

    public static Callable<Boolean> finishing(final Activity activity) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        };
    }

    /** Lets answers that are under way arrive and the screens settle. */
    public static void idle() throws Exception {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static NetworkInfo network;

    public static void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!online) {
            network = manager.getActiveNetworkInfo();
        }
        shadowOf(manager).setActiveNetworkInfo(online ? network : null);
    }

    /** A form POST to the stand-in server (its /stub hooks). */
    public static void post(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes("UTF-8"));
        assertEquals(200, connection.getResponseCode());
    }

    public static String get(String path) throws Exception {
        InputStream in = new URL(server.baseUrl() + path).openStream();
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }
}
