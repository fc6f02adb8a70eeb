/*
 * Exercises the launch path and the home screen against the stub server: the splash's upgrade
 * offer, its offline delay and failure handling, the home's promo pager, section lists and
 * refresh, the drawer items, and where each home item leads. Tests change the server's answers by
 * posting to stub endpoints or by serving an edited copy of catalogue(), and the two tests that
 * post a switch reset it in a finally block so later tests get the default. Results are mostly
 * read from the intent an activity started, via nextStarted, and a screen is launched only where
 * its content is checked. The category helper parses the MediaItem extra back into an object.
 */
package com.dalvelin.abcsongsforkids;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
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
import com.dalvelin.abcsongsforkids.model.MediaItem;
import com.dalvelin.abcsongsforkids.model.NewsItem;
import com.dalvelin.abcsongsforkids.utilities.AppUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash and its upgrade check, the home screen, the drawer and opening home items, from the launcher. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1200dp-h1800dp")
public class HomeAndDrawerTest extends AppTestBase {

    /**
     * Package name, sent to the stub in upgrade requests and expected in the store and share links
     * the app builds.
     */
    static final String APP = "com.dalvelin.abcsongsforkids";

    // ---- 1 start ----

    @Test
    public void offeredUpgradeOpensItsLinkOrTheStorePageOrCancelCloses() throws Exception {
        try {
            // updateStatus=1 with a url makes the splash offer an update pointing at that link;
            // the url is form-encoded and asserted below in its decoded form.
            post("stub/upgrade", "packageName=" + APP + "&updateStatus=1&title=New&message=Update+now&url=https%3A%2F%2Fwww.example.com%2Fnew");
            SplashActivity splash = splash();
            AlertDialog dialog = dialog(null, "Update now");
            click(dialog, DialogInterface.BUTTON_POSITIVE);
            // The positive button opens the offered link, and the splash stays open behind it.
            assertEquals("https://www.example.com/new", nextStarted(splash).getDataString());
            assertFalse(splash.isFinishing());

            // The same offer without a url: the positive button falls back to the store page for
            // APP.
            post("stub/upgrade", "packageName=" + APP + "&updateStatus=1&title=New&message=Update+now");
            splash = splash();
            dialog = dialog(dialog, null);
            click(dialog, DialogInterface.BUTTON_POSITIVE);
            assertEquals("market://details?id=" + APP, nextStarted(splash).getDataString());

            // No new post happens here, so the stub still offers the update and a fresh splash
            // shows it again.
            splash = splash();
            dialog = dialog(dialog, null);
            // Cancel closes the splash and starts no screen, not even the home.
            click(dialog, DialogInterface.BUTTON_NEGATIVE);
            assertTrue(splash.isFinishing());
            assertNull(nextStarted(splash));

            // left before the answer arrives: neither the dialog nor a screen opens
            ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).create().destroy();
            idle();
            // The latest dialog is still the one from the cancel step, so the destroyed splash
            // showed none.
            assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
            assertNull(nextStarted(left.get()));
        } finally {
            // Restores the no-update answer so other tests are not shown an offer.
            post("stub/upgrade", "packageName=" + APP + "&updateStatus=0&title=Kids+Songs&message=You+have+the+latest+version.");
        }
    }

    @Test
    public void offlineSplashWaitsThreeSecondsThenHomeShowsOfflineLayoutWhoseRetryLoadsOnceOnline() throws Exception {
        setOnline(false);
        long start = System.currentTimeMillis();
        SplashActivity splash = splash();
        waitFor(finishing(splash));
        // The bound of 2900 ms allows anything from just under the three seconds upward.
        assertTrue(System.currentTimeMillis() - start >= 2900);
        MainActivity main = launch(nextStarted(splash));
        View offline = main.findViewById(R.id.no_internet_layout);
        assertEquals(View.VISIBLE, offline.getVisibility());
        // The sections panel is hidden while the offline layout shows.
        assertEquals(View.GONE, panels(main).getVisibility());
        assertEquals(AppUtils.getNoInternetMessage(main), ((TextView) main.findViewById(R.id.retry_text)).getText().toString());

        // Retry while still offline keeps the offline layout on screen.
        main.findViewById(R.id.retry_button).performClick();
        idle();
        assertEquals(View.VISIBLE, offline.getVisibility());
        setOnline(true);
        main.findViewById(R.id.retry_button).performClick();
        // Once online, the same retry loads the home and the panel list gets its three rows.
        rows(main, R.id.panelListView, 3);
        assertEquals(View.GONE, offline.getVisibility());
    }

    @Test
    public void failedRequestsStillOpenHomeWhichOffersRetry() throws Exception {
        // With the server down the splash still finishes and hands over to MainActivity.
        stopServer();
        SplashActivity splash = splash();
        waitFor(finishing(splash));
        opened(nextStarted(splash), MainActivity.class);

        // a server that does not know the app answers 404: no upgrade info, then no home data
        JsonObject catalogue = catalogue();
        catalogue.getAsJsonObject("upgrades").remove(APP);
        serve(catalogue);
        MainActivity main = fromLauncher().get();
        // Without home data the screen shows this dialog and hides the toolbar.
        AlertDialog dialog = dialog(null, "Data will be available soon!");
        assertEquals(View.GONE, main.findViewById(R.id.toolbar).getVisibility());
        // the app is known now, but the home has no sections
        catalogue = catalogue();
        // Replacing panels with an empty array keeps the app known but leaves nothing to show.
        catalogue.add("panels", new JsonArray());
        serve(catalogue);
        // The new data is served before the click because the retry requests at click time; it
        // gets the empty panels and asks again.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        dialog = dialog(dialog, "Data will be available soon!");
        assertEquals(View.GONE, panels(main).getVisibility());
        // With the default data back, a second retry fills the three rows.
        serve(null);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        rows(main, R.id.panelListView, 3);
    }

    // ---- 2 home ----

    @Test
    public void maintenanceAnswerOffersRetryWhichOfflineShowsTheOfflineLayout() throws Exception {
        MainActivity main = home();
        try {
            // Maintenance mode on the stub makes the refresh answer with the maintenance dialog.
            post("stub/maintenance", "on=true");
            shadowOf(main).clickMenuItem(R.id.action_refresh);
            AlertDialog dialog = dialog(null, "Our Server is under Maintaince");
            // Going offline before the retry shows the offline layout instead of sending again.
            setOnline(false);
            click(dialog, DialogInterface.BUTTON_POSITIVE);
            assertEquals(View.VISIBLE, main.findViewById(R.id.no_internet_layout).getVisibility());
        } finally {
            post("stub/maintenance", "on=false");
        }
    }

    @Test
    public void promoPagerAndRefreshShowTheServersCurrentHome() throws Exception {
        MainActivity main = home();
        // Declared final because the anonymous Callable below reads it.
        final ViewPager pager = (ViewPager) main.findViewById(R.id.bannerPager);
        // The default data has two promos, listed in the order the pager holds them.
        assertEquals(Arrays.asList("Sing along", "Kids Rhymes"), titles(pager));

        JsonObject catalogue = catalogue();
        // Drops the first promo, Sing along, so only Kids Rhymes should remain after the refresh.
        catalogue.getAsJsonObject("home").getAsJsonArray("promos").remove(0);
        serve(catalogue);
        shadowOf(main).clickMenuItem(R.id.action_refresh);
        // The progress bar is visible straight after the click, before any answer is handled.
        assertEquals(View.VISIBLE, main.findViewById(R.id.loadingProgress).getVisibility());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Both conditions are needed: a visible pager and a single page.
                return pager.getVisibility() == View.VISIBLE && pager.getAdapter().getCount() == 1;
            }
        });
        rows(main, R.id.panelListView, 3);
        assertEquals(Arrays.asList("Kids Rhymes"), titles(pager));
        // After the refresh the bottom banner container holds one child.
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.main_bottom_banner_ad)).getChildCount());

        // offline, refresh shows the offline layout
        setOnline(false);
        shadowOf(main).clickMenuItem(R.id.action_refresh);
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_internet_layout).getVisibility());
        assertEquals(View.GONE, pager.getVisibility());
    }

    @Test
    public void backOnHomeOnlyTheSectionsThatAreNotCachedReload() throws Exception {
        ActivityController<MainActivity> controller = homeController();
        final MainActivity main = controller.get();
        JsonObject catalogue = catalogue();
        // the server moves Learning Sheets to the front of Popular and Kids Corner to the front of Learn
        catalogue.getAsJsonArray("panels").get(0).getAsJsonObject().getAsJsonArray("songs").get(3).getAsJsonObject().addProperty("priority", 0);
        catalogue.getAsJsonArray("panels").get(1).getAsJsonObject().getAsJsonArray("songs").get(5).getAsJsonObject().addProperty("priority", 0);
        serve(catalogue);
        // Pausing and resuming the home is what triggers the reload of its sections.
        controller.pause().resume();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Popular now starts with Learning Sheets, the others keep their order behind it
                // and More stays last.
                return titles(row(main, 0)).equals(Arrays.asList("Learning Sheets", "ABC Videos", "Alphabet Pictures", "Nursery Rhymes", "More"));
            }
        });
        // idle() lets any pending reload run before the second row is read.
        idle();
        // Learn keeps Kids Corner near the end: that section is cached and not reloaded, so the
        // new priority does not reach it.
        assertEquals(Arrays.asList("ABC Search", "Animal Pictures", "ABC Book", "ABC Tracks", "Colour Pictures", "Kids Corner", "More"),
                titles(row(main, 1)));
    }

    @Test
    public void noPromosGiveOnePlaceholderPageThatOpensNothing() throws Exception {
        JsonObject catalogue = catalogue();
        catalogue.getAsJsonObject("home").add("promos", new JsonArray());
        serve(catalogue);
        MainActivity main = home();
        ViewPager pager = (ViewPager) main.findViewById(R.id.bannerPager);
        // An empty promo list still gives the pager one page.
        assertEquals(1, pager.getAdapter().getCount());
        View page = pager.getChildAt(0);
        assertEquals(View.GONE, page.findViewById(R.id.banner_page_title).getVisibility());
        // performClick returns false when no click listener is set, so the placeholder page has
        // none.
        assertFalse(page.performClick());
        assertNull(nextStarted(main));
    }

    // ---- 3 drawer ----

    @Test
    public void drawerOpensFavouritesDisclaimerFeedbackShareAndRate() throws Exception {
        MainActivity main = home();
        Menu menu = drawer(main);
        menu.performIdentifierAction(R.id.nav_fav, 0);
        opened(nextStarted(main), FavAndLikesActivity.class);
        menu.performIdentifierAction(R.id.nav_discalimer, 0);
        DisclaimerActivity disclaimer = launch(nextStarted(main));
        // The disclaimer screen shows the disclaimer field of the home data, compared with the
        // default catalogue.
        assertEquals(catalogue().getAsJsonObject("home").get("disclaimer").getAsString(),
                ((TextView) disclaimer.findViewById(R.id.disclaimer_text)).getText().toString());
        menu.performIdentifierAction(R.id.nav_feedback, 0);
        opened(nextStarted(main), FeedBackFormActivity.class);
        menu.performIdentifierAction(R.id.nav_share, 0);
        // Sharing goes through a chooser, whose intent carries the real send intent in
        // EXTRA_INTENT.
        Intent share = nextStarted(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Kids Songs https://play.google.com/store/apps/details?id=" + APP, share.getStringExtra(Intent.EXTRA_TEXT));
        menu.performIdentifierAction(R.id.nav_rate, 0);
        // Rate opens the store page for APP through the market scheme.
        assertEquals("market://details?id=" + APP, nextStarted(main).getDataString());
    }

    @Test
    public void loginTurnsTheItemIntoLogoutAndLogoutBack() throws Exception {
        ActivityController<MainActivity> controller = homeController();
        MainActivity main = controller.get();
        Menu menu = drawer(main);
        assertEquals("Login", menu.findItem(R.id.nav_log).getTitle().toString());
        menu.performIdentifierAction(R.id.nav_log, 0);
        LoginActivity login = launch(nextStarted(main));
        // The home is paused while the login screen is in front, and the resume afterwards is what
        // updates the drawer item.
        controller.pause();
        // With the stub accepting the login, the button finishes the login screen.
        login.findViewById(R.id.login_button).performClick();
        assertTrue(login.isFinishing());
        controller.resume();
        assertEquals("Logout", menu.findItem(R.id.nav_log).getTitle().toString());
        // Selecting the item while logged in logs out at once and shows a toast.
        menu.performIdentifierAction(R.id.nav_log, 0);
        assertEquals("You are Logout Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("Login", menu.findItem(R.id.nav_log).getTitle().toString());
    }

    @Test
    public void exitAndBackAskForARatingUntilItIsGiven() throws Exception {
        MainActivity main = home();
        drawer(main).performIdentifierAction(R.id.nav_exit, 0);
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());
        assertFalse(main.isFinishing());
        // The first exit shows the rating dialog instead of finishing; its negative button then
        // closes the home.
        click(rating, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(main.isFinishing());

        main = home();
        main.onBackPressed();
        // No rating was given, so back on a new home asks again in a new dialog.
        assertTrue(ShadowDialog.getLatestDialog() != rating && ShadowDialog.getLatestDialog().isShowing());
        // Rating opens the store page and keeps the home open.
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=" + APP, nextStarted(main).getDataString());
        assertFalse(main.isFinishing());
        // Once rated, back finishes at once.
        main.onBackPressed();
        assertTrue(main.isFinishing());
        // A home launched from a plain intent still remembers the rating, so exit finishes without
        // a dialog.
        main = launch(new Intent(main, MainActivity.class));
        drawer(main).performIdentifierAction(R.id.nav_exit, 0);
        assertTrue(main.isFinishing());
    }

    // ---- 4 open a home item ----

    @Test
    public void homeTilesOpenTheirScreenByType() throws Exception {
        MainActivity main = home();
        // tap returns the intent started for a tile in a given row, opened checks its target class
        // and passes it back, and category reads the MediaItem; videos are identified by playlist
        // id, search by keyword, the others by numeric id.
        assertEquals("PLabcSongs", category(opened(tap(main, 0, "ABC Videos"), VideoListingActivity.class)).getPlaylistId());
        assertEquals(10, category(opened(tap(main, 0, "Alphabet Pictures"), ImageListingActivity.class)).getId());
        assertEquals(30, category(opened(tap(main, 0, "Nursery Rhymes"), AudioListingActivity.class)).getId());
        assertEquals(31, category(opened(tap(main, 0, "Bedtime Playlist"), SoundCloudAudioListingActivity.class)).getId());
        assertEquals("abc", category(opened(tap(main, 1, "ABC Search"), DailyMotionMainActiviy.class)).getKeyword());
        assertEquals(41, category(opened(tap(main, 1, "ABC Book"), PdfListingActivity.class)).getId());
        // A link tile sends its url in the link extra to the browser screen.
        assertEquals("https://www.example.com/kids", opened(tap(main, 1, "Kids Corner"), GeneralBrowserActivity.class).getStringExtra("link"));
    }

    @Test
    public void moreNewsAndPromosOpenTheirPages() throws Exception {
        MainActivity main = home();
        Intent more = opened(tap(main, 0, "More"), MoreDetailActivity.class);
        // More on row 0 carries panel id 1 and the panel's four texts as separate extras.
        assertEquals(1, more.getIntExtra("panelID", -1));
        assertEquals(Arrays.asList("Popular", "Most played", "You may also like", "More fun"), Arrays.asList(more.getStringExtra("panelName"),
                more.getStringExtra("panelDes"), more.getStringExtra("panelRelatedHeading"), more.getStringExtra("panelRelatedDesc")));

        // Row 2 is the news row; its first item is touched.
        touch(row(main, 2), 0);
        // The news item is passed whole as a Serializable extra.
        assertEquals(1, ((NewsItem) opened(nextStarted(main), NewsDetailActivity.class).getSerializableExtra("news")).getId());

        // promos: a web link opens in the browser, a package name on its store page
        ViewPager pager = (ViewPager) main.findViewById(R.id.bannerPager);
        // Both promo pages are laid out as children, so each can be clicked.
        assertEquals(2, pager.getChildCount());
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).performClick();
            // Pages are matched by title, since the order of a ViewPager's children need not
            // follow page order.
            assertEquals(title(pager.getChildAt(i)).equals("Sing along") ? "https://www.example.com/kids" : "market://details?id=com.dalvelin.kidsrhymes",
                    nextStarted(main).getDataString());
        }
    }

    static MediaItem category(Intent intent) {
        // The category travels as JSON text under the CatgeroryObject key; Gson returns null when
        // the extra is absent.
        return new Gson().fromJson(intent.getStringExtra("CatgeroryObject"), MediaItem.class);
    }
}
