package com.dalvelin.abcsongsforkids;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvelin.abcsongsforkids.Activities.MainActivity;
import com.dalvelin.abcsongsforkids.Activities.SplashActivity;
import com.dalvelin.abcsongsforkids.constants.AppConstants;
import com.dalvelin.abcsongsforkids.constants.Constants;
import com.dalvelin.abcsongsforkids.model.AdConfig;
import com.dalvelin.abcsongsforkids.model.PanelSection;
import com.dalvelin.abcsongsforkids.model.Theme;
import com.dalvelin.abcsongsforkids.utilities.AppConfig;
import com.dalvelin.abcsongsforkids.utilities.AppUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the stand-in server once (on the port of domain_base_url) and points AppConfig at it; the helpers the tests share. */
public abstract class AppTestBase {

    protected static StubServer server;
    private static boolean swapped;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = StubServer.start(new URL(app().getString(R.string.domain_base_url)).getPort(), null);
        }
        AppConfig.apiKey = server.youtubeKey();
        AppConfig.soundCloudClientId = server.soundCloudClientId();
        AppConfig.searchUrl = server.youtubeBaseUrl() + "search?part=snippet&type=video&q={query}&maxResults={maxResults}&key={Key}";
        AppConfig.playlistUrl = server.youtubeBaseUrl() + "playlistItems?part=snippet&playlistId={playlistId}&maxResults={maxResults}&key={Key}";
        AppConfig.searchUrlTemplate = server.soundCloudBaseUrl() + "tracks?client_id={clientid}&q={keyword}&limit={maxResults}";
        AppConfig.playlistUrlTemplate = server.soundCloudBaseUrl() + "playlists/{playlistId}?client_id={clientId}&limit={maxResults}";
        AppConfig.dailyMotionSearchUrl = server.dailyMotionBaseUrl() + "videos?fields=id,title,description,thumbnail_url&search={query}&limit={maxResults}";
        // the static state a fresh start of the app has
        AppUtils.adCounter = 0;
        AppConstants.prefsName = null;
        AppConstants.adClickInterval = 3;
        AppConfig.baseUrl = AppConfig.imageBaseUrl = AppConfig.audioBaseUrl = "";
    }

    @After
    public void shippedServer() throws Exception {
        if (swapped) {
            serve(null);
        }
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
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

    /** Lets answers that are under way arrive and the screens settle. */
    public static void idle() throws Exception {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static Callable<Boolean> finishing(final Activity activity) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        };
    }

    // ---- screens ----

    /** Creates, starts and resumes the activity that the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) throws Exception {
        assertNotNull("no activity was started", intent);
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Checks that the intent starts that screen (or service). */
    static Intent opened(Intent intent, Class<?> screen) {
        assertNotNull("nothing was started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static Intent category(Class<?> screen, String json) {
        return new Intent(app(), screen).putExtra("CatgeroryObject", json);
    }

    static SplashActivity splash() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /** From the launcher to the main screen, as soon as the splash hands over. */
    static ActivityController<MainActivity> fromLauncher() throws Exception {
        SplashActivity splash = splash();
        waitFor(finishing(splash));
        return Robolectric.buildActivity(MainActivity.class, opened(nextStarted(splash), MainActivity.class)).setup();
    }

    /** From the launcher to the main screen, once its sections hold the items they fetched (taps open nothing before). */
    static ActivityController<MainActivity> homeController() throws Exception {
        final ActivityController<MainActivity> controller = fromLauncher();
        final Field field = MainActivity.class.getDeclaredField("panelSections");
        field.setAccessible(true);
        waitFor(new Callable<Boolean>() {
            @SuppressWarnings("unchecked")
            public Boolean call() throws Exception {
                List<PanelSection> sections = (List<PanelSection>) field.get(controller.get());
                if (panels(controller.get()).getVisibility() != View.VISIBLE || sections.isEmpty()) {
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
        return controller;
    }

    public static MainActivity home() throws Exception {
        return homeController().get();
    }

    static RecyclerView panels(MainActivity main) {
        return (RecyclerView) main.findViewById(R.id.panelListView);
    }

    /** The row of items of a home section. */
    static RecyclerView row(MainActivity main, int section) {
        return (RecyclerView) panels(main).getChildAt(section).findViewById(R.id.panel_section_row);
    }

    static View tile(MainActivity main, int section, String title) {
        return row(main, section).getChildAt(titles(row(main, section)).indexOf(title));
    }

    /** Taps a home tile; returns what it started once any interstitial has closed. */
    static Intent tap(MainActivity main, int section, String title) throws Exception {
        tile(main, section, title).performClick();
        idle();
        return nextStarted(main);
    }

    static <T extends Activity> T open(MainActivity main, int section, String title) throws Exception {
        return launch(tap(main, section, title));
    }

    static Menu drawer(MainActivity main) {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
    }

    /** Taps a tile of a More grid once it shows. */
    static Intent tapGrid(Activity more, final String title) throws Exception {
        final ViewGroup grid = (ViewGroup) more.findViewById(R.id.panelGridView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getVisibility() == View.VISIBLE && titles(grid).contains(title);
            }
        });
        grid.getChildAt(titles(grid).indexOf(title)).performClick();
        idle();
        return nextStarted(more);
    }

    // ---- lists and dialogs ----

    /** Waits until the list shows that many rows. */
    @SuppressWarnings("unchecked")
    static <T extends ViewGroup> T rows(Activity activity, int id, final int count) throws Exception {
        final T list = (T) activity.findViewById(id);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getVisibility() == View.VISIBLE && list.getChildCount() == count;
            }
        });
        return list;
    }

    static final int[] TITLES = {R.id.panel_section_title, R.id.panel_item_title, R.id.banner_page_title, R.id.news_item_title,
            R.id.media_header_title, R.id.media_row_title, R.id.media_grid_item_title, R.id.like_item_title};

    /** The title an item of a list shows (a button: its own text). */
    static String title(View item) {
        for (int id : TITLES) {
            View text = item instanceof TextView ? item : item.findViewById(id);
            if (text != null) {
                return ((TextView) text).getText().toString();
            }
        }
        return null;
    }

    static List<String> titles(View list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            String title = title(((ViewGroup) list).getChildAt(i));
            if (title != null) {
                titles.add(title);
            }
        }
        return titles;
    }

    /** A finger tap on a row item (rows whose taps a RecyclerItemClickListener reads). */
    static void touch(RecyclerView list, int position) {
        View child = list.getChildAt(position);
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Waits for a new alert dialog (not a progress one) and checks its message (null: any). */
    static AlertDialog dialog(final AlertDialog previous, String message) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
                return latest != null && latest != previous && latest.isShowing() && !(latest instanceof ProgressDialog);
            }
        });
        if (message != null) {
            assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Whether a progress dialog is up. */
    static boolean loaderShowing() {
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof ProgressDialog && shown.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** Taps a dialog button (the dialog posts the listener's call). */
    static void click(Dialog dialog, int which) throws Exception {
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                : ((android.support.v7.app.AlertDialog) dialog).getButton(which)).performClick();
        idle();
    }

    // ---- settings, network and server ----

    /** The settings as MainActivity saves them from the home payload (an interstitial of that type every 3rd tap), logged in. */
    static void seed(int interstitialType) {
        AppConstants.prefsName = "Kids_Songs";
        AppUtils.saveObject(app(), AppConstants.prefsName, "adsensaccess", new Gson().fromJson("{\"interstitialEnabled\":true,"
                + "\"interstitialType\":" + interstitialType + ",\"clickInterval\":3,\"bannerEnabled\":true,\"bannerType\":1}", AdConfig.class));
        AppUtils.saveObject(app(), AppConstants.prefsName, "theme", new Gson().fromJson("{\"color\":\"#E91E63\"}", Theme.class));
        AppUtils.saveBoolean(app(), AppConstants.prefsName, "login", true);
    }

    private static NetworkInfo network;

    public static void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager.getActiveNetworkInfo() != null) {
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
        try {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } finally {
            in.close();
        }
    }

    /** Stops the shared server (a test restarts it with serve(null); else the next @After does). */
    static void stopServer() {
        server.stop();
        swapped = true;
    }

    /** Serves the shipped catalogue with other credentials, so the backend answers the app's calls with 401. */
    static void refuseLogins() throws Exception {
        JsonObject refusing = catalogue();
        refusing.getAsJsonObject("auth").addProperty("password", "changed");
        serve(refusing);
    }

    static JsonObject catalogue() throws Exception {
        return new Gson().fromJson(new String(Files.readAllBytes(Paths.get(StubServer.DEFAULT_CATALOGUE)), "UTF-8"), JsonObject.class);
    }

    /** Restarts the shared stand-in server on its port, serving that catalogue (null: the shipped one, as after each test). */
    static void serve(JsonObject catalogue) throws Exception {
        int port = new URL(server.baseUrl()).getPort();
        server.stop();
        if (catalogue == null) {
            server = StubServer.start(port, null);
        } else {
            File file = File.createTempFile("catalogue", ".json");
            Files.write(file.toPath(), catalogue.toString().getBytes("UTF-8"));
            server = StubServer.start(port, file.getPath());
            file.delete();
        }
        swapped = catalogue != null;
    }
}
