package com.dalvelin.abcsongsforkids;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dalvelin.abcsongsforkids.Activities.AudioListingActivity;
import com.dalvelin.abcsongsforkids.Activities.DailyMotionMainActiviy;
import com.dalvelin.abcsongsforkids.Activities.DisclaimerActivity;
import com.dalvelin.abcsongsforkids.Activities.FavAndLikesActivity;
import com.dalvelin.abcsongsforkids.Activities.FeedBackFormActivity;
import com.dalvelin.abcsongsforkids.Activities.GeneralBrowserActivity;
import com.dalvelin.abcsongsforkids.Activities.ImageListingActivity;
import com.dalvelin.abcsongsforkids.Activities.LoginActivity;
import com.dalvelin.abcsongsforkids.Activities.MainActivity;
import com.dalvelin.abcsongsforkids.Activities.MoreDetailActivity;
import com.dalvelin.abcsongsforkids.Activities.NewsDetailActivity;
import com.dalvelin.abcsongsforkids.Activities.PdfListingActivity;
import com.dalvelin.abcsongsforkids.Activities.SoundCloudAudioListingActivity;
import com.dalvelin.abcsongsforkids.Activities.SplashActivity;
import com.dalvelin.abcsongsforkids.Activities.VideoListingActivity;
import com.dalvelin.abcsongsforkids.constants.AppConstants;
import com.dalvelin.abcsongsforkids.constants.Constants;
import com.dalvelin.abcsongsforkids.database.LikesStore;
import com.dalvelin.abcsongsforkids.model.LikeItem;
import com.dalvelin.abcsongsforkids.model.MediaItem;
import com.dalvelin.abcsongsforkids.model.NewsItem;
import com.dalvelin.abcsongsforkids.utilities.AppUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-4: the splash and its upgrade check, the home screen, the drawer and opening home items, from the launcher. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1200dp-h1800dp")
public class HomeAndDrawerTest extends AppTestBase {

    static final String APP = "com.dalvelin.abcsongsforkids";
    private boolean restart;

    @After
    public void shippedServer() throws Exception {
        if (restart) {
            serve(null);
        }
    }

    // ---- 1 start ----

    @Test
    public void offeredUpgradeOpensItsLinkOrTheStorePageOrCancelCloses() throws Exception {
        try {
            post("stub/upgrade", "packageName=" + APP + "&updateStatus=1&title=New&message=Update+now&url=https%3A%2F%2Fwww.example.com%2Fnew");
            SplashActivity splash = splash();
            AlertDialog dialog = dialog(null, "Update now");
            click(dialog, DialogInterface.BUTTON_POSITIVE);
            assertEquals("https://www.example.com/new", nextStarted(splash).getDataString());
            assertFalse(splash.isFinishing());

            post("stub/upgrade", "packageName=" + APP + "&updateStatus=2&title=New&message=Update+now");
            splash = splash();
            dialog = dialog(dialog, null);
            click(dialog, DialogInterface.BUTTON_POSITIVE);
            assertEquals("market://details?id=" + APP, nextStarted(splash).getDataString());

            splash = splash();
            click(dialog(dialog, null), DialogInterface.BUTTON_NEGATIVE);
            assertTrue(splash.isFinishing());
            assertNull(nextStarted(splash));
        } finally {
            post("stub/upgrade", "packageName=" + APP + "&updateStatus=0&title=Kids+Songs&message=You+have+the+latest+version.");
        }
    }

    @Test
    public void offlineSplashWaitsThreeSecondsThenHomeShowsOfflineLayoutWhoseRetryLoadsOnceOnline() throws Exception {
        setOnline(false);
        long start = System.currentTimeMillis();
        SplashActivity splash = splash();
        waitFor(finishing(splash));
        assertTrue(System.currentTimeMillis() - start >= 2900);
        MainActivity main = launch(nextStarted(splash));
        View offline = main.findViewById(R.id.no_internet_layout);
        assertEquals(View.VISIBLE, offline.getVisibility());
        assertEquals(View.GONE, panels(main).getVisibility());
        assertEquals(AppUtils.getNoInternetMessage(main), ((TextView) main.findViewById(R.id.retry_text)).getText().toString());

        main.findViewById(R.id.retry_button).performClick();
        idle();
        assertEquals(View.VISIBLE, offline.getVisibility());
        setOnline(true);
        main.findViewById(R.id.retry_button).performClick();
        sections(main, 3);
        assertEquals(View.GONE, offline.getVisibility());
    }

    @Test
    public void failedRequestsStillOpenHomeWhichOffersRetry() throws Exception {
        server.stop();
        restart = true;
        SplashActivity splash = splash();
        waitFor(finishing(splash));
        opened(splash, MainActivity.class);

        // a server that does not know the app answers 404: no upgrade info, then no home data
        JsonObject catalogue = catalogue();
        catalogue.getAsJsonObject("upgrades").remove(APP);
        serve(catalogue);
        MainActivity main = fromLauncher().get();
        AlertDialog dialog = dialog(null, "Data will be available soon!");
        assertEquals(View.GONE, main.findViewById(R.id.toolbar).getVisibility());
        // the app is known now, but the home has no sections
        catalogue = catalogue();
        catalogue.add("panels", new JsonArray());
        serve(catalogue);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        dialog = dialog(dialog, "Data will be available soon!");
        assertEquals(View.GONE, panels(main).getVisibility());
        serve(null);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        sections(main, 3);

        // the backend answers a JSON text in place of the home data
        try {
            post("stub/maintenance", "on=true");
            shadowOf(main).clickMenuItem(R.id.action_refresh);
            dialog = dialog(dialog, "Our Server is under Maintaince");
            setOnline(false);
            click(dialog, DialogInterface.BUTTON_POSITIVE);
            assertEquals(View.VISIBLE, main.findViewById(R.id.no_internet_layout).getVisibility());
        } finally {
            post("stub/maintenance", "on=false");
        }
    }

    // ---- 2 home ----

    @Test
    public void promoPagerAndRefreshShowTheServersCurrentHome() throws Exception {
        MainActivity main = home();
        assertEquals(Arrays.asList("Sing along", "Kids Rhymes"), AppStart.texts(main.findViewById(R.id.bannerPager)));

        JsonObject catalogue = catalogue();
        catalogue.getAsJsonObject("home").getAsJsonArray("promos").remove(0);
        serve(catalogue);
        shadowOf(main).clickMenuItem(R.id.action_refresh);
        assertEquals(View.VISIBLE, main.findViewById(R.id.loadingProgress).getVisibility());
        final ViewPager pager = (ViewPager) main.findViewById(R.id.bannerPager);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pager.getVisibility() == View.VISIBLE && pager.getAdapter().getCount() == 1;
            }
        });
        sections(main, 3);
        assertEquals(Arrays.asList("Kids Rhymes"), AppStart.texts(main.findViewById(R.id.bannerPager)));
        assertEquals(1, ((android.view.ViewGroup) main.findViewById(R.id.main_bottom_banner_ad)).getChildCount());

        // offline, refresh shows the offline layout
        setOnline(false);
        shadowOf(main).clickMenuItem(R.id.action_refresh);
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_internet_layout).getVisibility());
        assertEquals(View.GONE, pager.getVisibility());
    }

    @Test
    public void backOnHomeOnlyTheSectionsThatAreNotCachedReload() throws Exception {
        ActivityController<MainActivity> controller = fromLauncher();
        MainActivity main = controller.get();
        sections(main, 3);
        reloaded(main, 0, "ABC Videos", VideoListingActivity.class);
        reloaded(main, 1, "ABC Search", DailyMotionMainActiviy.class);
        JsonObject catalogue = catalogue();
        // the server moves Learning Sheets to the front of Popular and Kids Corner to the front of Learn
        catalogue.getAsJsonArray("panels").get(0).getAsJsonObject().getAsJsonArray("songs").get(3).getAsJsonObject().addProperty("priority", 0);
        catalogue.getAsJsonArray("panels").get(1).getAsJsonObject().getAsJsonArray("songs").get(5).getAsJsonObject().addProperty("priority", 0);
        serve(catalogue);
        controller.pause().resume();
        row(main, 0, "Learning Sheets", "ABC Videos", "Alphabet Pictures", "Nursery Rhymes", "More");
        idle();
        assertEquals(Arrays.asList("ABC Search", "Animal Pictures", "ABC Book", "ABC Tracks", "Colour Pictures", "Kids Corner", "More"),
                SplashToMainTest.rowTitles(panels(main), 1));
    }

    @Test
    public void noPromosGiveOnePlaceholderPageAndASectionWithoutItemsOnlyItsMoreTile() throws Exception {
        JsonObject catalogue = catalogue();
        catalogue.getAsJsonObject("home").add("promos", new JsonArray());
        catalogue.getAsJsonArray("panels").get(0).getAsJsonObject().add("songs", new JsonArray());
        serve(catalogue);
        MainActivity main = home();
        row(main, 0, "More");
        ViewPager pager = (ViewPager) main.findViewById(R.id.bannerPager);
        assertEquals(1, pager.getAdapter().getCount());
        View page = pager.getChildAt(0);
        assertEquals(View.GONE, page.findViewById(R.id.banner_page_title).getVisibility());
        assertFalse(page.performClick());
        assertNull(nextStarted(main));
    }

    // ---- 3 drawer ----

    @Test
    public void drawerOpensFavouritesDisclaimerFeedbackShareAndRate() throws Exception {
        MainActivity main = home();
        Menu menu = drawer(main);
        menu.performIdentifierAction(R.id.nav_fav, 0);
        opened(main, FavAndLikesActivity.class);
        menu.performIdentifierAction(R.id.nav_discalimer, 0);
        DisclaimerActivity disclaimer = launch(nextStarted(main));
        assertEquals(catalogue().getAsJsonObject("home").get("disclaimer").getAsString(),
                ((TextView) disclaimer.findViewById(R.id.disclaimer_text)).getText().toString());
        menu.performIdentifierAction(R.id.nav_feedback, 0);
        opened(main, FeedBackFormActivity.class);
        menu.performIdentifierAction(R.id.nav_share, 0);
        Intent share = nextStarted(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Kids Songs https://play.google.com/store/apps/details?id=" + APP, share.getStringExtra(Intent.EXTRA_TEXT));
        menu.performIdentifierAction(R.id.nav_rate, 0);
        assertEquals("market://details?id=" + APP, nextStarted(main).getDataString());
    }

    @Test
    public void loginTurnsTheItemIntoLogoutWhichClearsLikesAndFavourites() throws Exception {
        ActivityController<MainActivity> controller = fromLauncher();
        MainActivity main = controller.get();
        sections(main, 3);
        Menu menu = drawer(main);
        assertEquals("Login", menu.findItem(R.id.nav_log).getTitle().toString());
        menu.performIdentifierAction(R.id.nav_log, 0);
        LoginActivity login = launch(nextStarted(main));
        controller.pause();
        login.findViewById(R.id.login_button).performClick();
        assertTrue(login.isFinishing());
        controller.resume();
        assertEquals("Logout", menu.findItem(R.id.nav_log).getTitle().toString());

        tile(main, 0, "ABC Videos").findViewById(R.id.panel_item_fav).performClick();
        LikesStore store = new LikesStore(main);
        assertTrue(store.isFavorite(20));
        store.addLike(new LikeItem(Constants.AUDIO, "Twinkle Twinkle", "a301.png", "twinkle.mp3", false));
        menu.performIdentifierAction(R.id.nav_log, 0);
        assertEquals("You are Logout Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("Login", menu.findItem(R.id.nav_log).getTitle().toString());
        assertTrue(store.getFavorites().isEmpty());
        assertTrue(store.getAllLikes().isEmpty());
        assertFalse(AppUtils.getBoolean(main, AppConstants.prefsName, "login"));
    }

    @Test
    public void exitAndBackAskForARatingUntilItIsGiven() throws Exception {
        MainActivity main = home();
        drawer(main).performIdentifierAction(R.id.nav_exit, 0);
        android.app.Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());
        assertFalse(main.isFinishing());
        click(rating, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(main.isFinishing());

        main = home();
        main.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog() != rating && ShadowDialog.getLatestDialog().isShowing());
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=" + APP, nextStarted(main).getDataString());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        main = launch(new Intent(main, MainActivity.class));
        drawer(main).performIdentifierAction(R.id.nav_exit, 0);
        assertTrue(main.isFinishing());
    }

    // ---- 4 open a home item ----

    @Test
    public void homeItemsOpenTheirScreenByTypeAndEveryThirdTapShowsTheInterstitialFirst() throws Exception {
        ActivityController<MainActivity> controller = fromLauncher();
        final MainActivity main = controller.get();
        sections(main, 3);
        assertEquals("PLabcSongs", category(reloaded(main, 0, "ABC Videos", VideoListingActivity.class)).getPlaylistId());
        assertEquals(10, category(opened(tap(main, 0, "Alphabet Pictures"), ImageListingActivity.class)).getId());
        // the third counted tap: the screen opens once the interstitial has closed
        tile(main, 0, "Nursery Rhymes").performClick();
        assertNull(shadowOf(main).peekNextStartedActivity());
        assertEquals(30, category(opened(main, AudioListingActivity.class)).getId());
        assertEquals(0, AppUtils.adCounter);

        // back on the home screen a new interstitial loads for the next third tap
        controller.pause().resume();
        sections(main, 3);
        assertEquals(31, category(opened(tap(main, 0, "Bedtime Playlist"), SoundCloudAudioListingActivity.class)).getId());
        assertEquals("abc", category(opened(tap(main, 1, "ABC Search"), DailyMotionMainActiviy.class)).getKeyword());
        tile(main, 1, "ABC Book").performClick();
        assertNull(shadowOf(main).peekNextStartedActivity());
        assertEquals(41, category(opened(main, PdfListingActivity.class)).getId());
        assertEquals("https://www.example.com/kids", opened(tap(main, 1, "Kids Corner"), GeneralBrowserActivity.class).getStringExtra("link"));

        Intent more = opened(tap(main, 0, "More"), MoreDetailActivity.class);
        assertEquals(1, more.getIntExtra("panelID", -1));
        assertEquals(Arrays.asList("Popular", "Most played", "You may also like", "More fun"), Arrays.asList(more.getStringExtra("panelName"),
                more.getStringExtra("panelDes"), more.getStringExtra("panelRelatedHeading"), more.getStringExtra("panelRelatedDesc")));

        RecyclerView news = (RecyclerView) panels(main).getChildAt(2).findViewById(R.id.panel_section_row);
        long now = SystemClock.uptimeMillis();
        news.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        news.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(1, ((NewsItem) opened(main, NewsDetailActivity.class).getSerializableExtra("news")).getId());

        // promos: a web link opens in the browser, a package name on its store page
        ViewPager pager = (ViewPager) main.findViewById(R.id.bannerPager);
        assertEquals(2, pager.getChildCount());
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).performClick();
            String title = ((TextView) pager.getChildAt(i).findViewById(R.id.banner_page_title)).getText().toString();
            assertEquals(title.equals("Sing along") ? "https://www.example.com/kids" : "market://details?id=com.dalvelin.kidsrhymes",
                    nextStarted(main).getDataString());
        }
    }

    // ---- helpers ----

    static SplashActivity splash() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    static Menu drawer(MainActivity main) {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
    }

    static ActivityController<MainActivity> fromLauncher() throws Exception {
        SplashActivity splash = splash();
        waitFor(finishing(splash));
        return Robolectric.buildActivity(MainActivity.class, nextStarted(splash)).setup();
    }

    static void sections(MainActivity main, final int count) throws Exception {
        final RecyclerView panels = panels(main);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return panels.getVisibility() == View.VISIBLE && panels.getAdapter() != null
                        && panels.getAdapter().getItemCount() == count && panels.getChildCount() == count;
            }
        });
    }

    static RecyclerView panels(MainActivity main) {
        return (RecyclerView) main.findViewById(R.id.panelListView);
    }

    /** Waits until the section's row shows these titles. */
    static void row(MainActivity main, final int section, String... titles) throws Exception {
        final RecyclerView panels = panels(main);
        final List<String> expected = Arrays.asList(titles);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return SplashToMainTest.rowTitles(panels, section).equals(expected);
            }
        });
    }

    static MainActivity tap(MainActivity main, int section, String title) {
        tile(main, section, title).performClick();
        return main;
    }

    static View tile(MainActivity main, int section, String title) {
        RecyclerView row = (RecyclerView) panels(main).getChildAt(section).findViewById(R.id.panel_section_row);
        return row.getChildAt(SplashToMainTest.rowTitles(panels(main), section).indexOf(title));
    }

    /** The sections reload their items from the server (fetchPanels): taps open nothing until then. */
    static Intent reloaded(final MainActivity main, final int section, final String title, Class<? extends Activity> screen) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                tile(main, section, title).performClick();
                return shadowOf(main).peekNextStartedActivity() != null;
            }
        });
        return opened(main, screen);
    }

    static Intent opened(Activity from, Class<? extends Activity> screen) throws Exception {
        idle();
        Intent intent = nextStarted(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static MediaItem category(Intent intent) {
        return new Gson().fromJson(intent.getStringExtra("CatgeroryObject"), MediaItem.class);
    }

    static AlertDialog dialog(final AlertDialog previous, String message) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
                return latest != null && latest != previous && latest.isShowing();
            }
        });
        if (message != null) {
            assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps a dialog button (the dialog posts the listener's call). */
    static void click(android.app.Dialog dialog, int which) throws Exception {
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                : ((android.support.v7.app.AlertDialog) dialog).getButton(which)).performClick();
        idle();
    }

    static JsonObject catalogue() throws Exception {
        return new Gson().fromJson(new String(Files.readAllBytes(Paths.get(StubServer.DEFAULT_CATALOGUE)), "UTF-8"), JsonObject.class);
    }

    /** Restarts the shared stand-in server on its port, serving that catalogue (null: the shipped one). */
    void serve(JsonObject catalogue) throws Exception {
        int port = new URL(server.baseUrl()).getPort();
        server.stop();
        if (catalogue == null) {
            server = StubServer.start(port, null);
        } else {
            File file = File.createTempFile("home-catalogue", ".json");
            Files.write(file.toPath(), catalogue.toString().getBytes("UTF-8"));
            server = StubServer.start(port, file.getPath());
            file.delete();
        }
        restart = catalogue != null;
    }
}
