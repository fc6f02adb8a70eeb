// Shared helpers: preferences (JSON via Gson), links, dialogs, error reports and the shared ad tap counter.
package com.dalvelin.abcsongsforkids.utilities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;

import com.dalvelin.abcsongsforkids.Activities.FavAndLikesActivity;
import com.dalvelin.abcsongsforkids.Activities.MainActivity;
import com.dalvelin.abcsongsforkids.R;
import com.dalvelin.abcsongsforkids.api.ApiService;
import com.dalvelin.abcsongsforkids.constants.AppConstants;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AppUtils {

    // The one tap counter that every screen counts against AppConstants.adClickInterval.
    public static int adCounter = 0;

    /**
     * Stores value as a Gson JSON string under key in the named preferences. apply writes
     * asynchronously, so the call returns before the disk write finishes.
     */
    public static void saveObject(Context context, String prefsName, String key, Object value) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        prefs.edit().putString(key, new Gson().toJson(value)).apply();
    }

    /**
     * Returns null when the key was never saved. Otherwise it parses the stored JSON into type, so
     * type must match what saveObject stored; for example, a LikeItem saved is read back as
     * LikeItem.class.
     */
    public static <T> T getObject(Context context, String prefsName, String key, Class<T> type) {
        String json = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, null);
        return json == null ? null : new Gson().fromJson(json, type);
    }

    public static void saveBoolean(Context context, String prefsName, String key, boolean value) {
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    /**
     * A missing key reads as false, so a flag that was never saved behaves like one saved as
     * false.
     */
    public static boolean getBoolean(Context context, String prefsName, String key) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    /**
     * Scales dp by the screen density. For example, 8dp at a density of 2.0 gives 16px. The result
     * is a float and is not rounded.
     */
    public static float dpToPx(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * NEW_TASK lets this start from a non-Activity context. If no app handles the URI,
     * startActivity throws ActivityNotFoundException, which openPlayStore relies on.
     */
    public static void openUrl(String url, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openPlayStore(String packageName, Context context) {
        try {
            openUrl("market://details?id=" + packageName, context);
        } catch (ActivityNotFoundException e) {
            openUrl("https://play.google.com/store/apps/details?id=" + packageName, context);
        }
    }

    /**
     * Opens the store page of the running app's own package.
     */
    public static void rateApp(Context context) {
        openPlayStore(context.getPackageName(), context);
    }

    /**
     * Wraps the send intent in a chooser so the user picks the target app each time. NEW_TASK on
     * the chooser allows a non-Activity context.
     */
    public static void shareText(String text, Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(intent, "Share via");
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /**
     * Rate saves the "rating" flag as true under AppConstants.prefsName before opening the store,
     * so getBoolean can check it later. Exit finishes the activity without saving anything.
     */
    public static void showRatingDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(activity.getResources().getString(R.string.app_name))
                .setMessage("If you enjoy this app, please take a moment to rate it.")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveBoolean(activity, AppConstants.prefsName, "rating", true);
                        rateApp(activity);
                    }
                })
                .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .show();
    }

    /**
     * Sends the report asynchronously through the shared Retrofit client. Both callbacks are
     * empty, so the caller learns nothing about success or failure.
     */
    public static void reportError(Context context, String username, String password, String packageName, String message, String id) {
        ApiService apiService = ApiClientFactory.getClient(context).create(ApiService.class);
        apiService.reportError(username, password, packageName, message, id).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }

    /**
     * Safe to call repeatedly. It derives the preferences name from app_name with spaces turned
     * into underscores, only when no name is set yet (for example "My App" gives "My_App"). It
     * initialises the image loader with default settings only once.
     */
    public static void refreshAppState(Activity activity) {
        if (AppConstants.prefsName == null || AppConstants.prefsName.isEmpty()) {
            AppConstants.prefsName = activity.getResources().getString(R.string.app_name).replace(" ", "_");
        }
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(activity.getApplicationContext()));
        }
    }

    /**
     * CLEAR_TOP closes the screens above an existing MainActivity in the task instead of stacking
     * a second home screen.
     */
    public static void openHome(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void openFavorites(Context context) {
        Intent intent = new Intent(context, FavAndLikesActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Returns fixed English text; the context argument is not used.
     */
    public static String getNoInternetMessage(Context context) {
        return "No Internet Connection. Please check your connection and retry.";
    }
}
