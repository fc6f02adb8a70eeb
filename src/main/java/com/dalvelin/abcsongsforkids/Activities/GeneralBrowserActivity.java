/*
 * Shows the page named by the "link" extra in a WebView with JavaScript, wide viewport and pinch
 * zoom, and keeps every followed link inside it. PageWebClient shows a non-cancelable loading
 * dialog when each page starts and dismisses it when the page finishes. Back first steps through
 * the WebView history. When no history is left, it closes the dialog and either opens
 * MainActivity, when source is 100, or falls back to the default back action.
 */
package com.dalvelin.abcsongsforkids.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalvelin.abcsongsforkids.R;
import com.dalvelin.abcsongsforkids.model.Theme;
import com.dalvelin.abcsongsforkids.utilities.AppUtils;
import com.dalvelin.abcsongsforkids.constants.AppConstants;

public class GeneralBrowserActivity extends AppCompatActivity {
    private WebView webView;
    private Theme theme;
    private String url = "";
    /**
     * FromNotificationActivity sends 100 here; -1 is the default when the extra is absent.
     */
    private int source = -1;
    private ProgressDialog progressDialog;

    @Override
    public void onBackPressed() {
        // Page history comes first, so back on the second page visited returns to the first page
        // rather than leaving the screen.
        if (webView.canGoBack()) {
            webView.goBack();
        } else if (source == 100) {
            // Opened from a notification: return to the main screen
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            Intent intent = new Intent(GeneralBrowserActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            // Every path through this branch ends in the default back action; a dialog that is
            // still showing is dismissed before the screen goes.
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    super.onBackPressed();
                } else {
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser_general);
        url = getIntent().getStringExtra("link");
        source = getIntent().getIntExtra("source", -1);
        // The dialog is created before the WebView gets its client and starts loading, since
        // onPageStarted uses it on every page.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        AppUtils.refreshAppState(GeneralBrowserActivity.this);
        theme = AppUtils.getObject(getApplicationContext(), AppConstants.prefsName, "theme", Theme.class);
        if (theme != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(theme.getColor())));
        }
        getSupportActionBar().setTitle(getApplicationContext().getResources().getString(R.string.app_name));
        webView = (WebView) findViewById(R.id.browser_webView_link);
        webView.loadUrl(url);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new PageWebClient());
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setLoadWithOverviewMode(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.detail_activity_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }
        // The home item opens the home screen and finishes this one. The favourites item opens
        // favourites without finishing this screen. Both then fall through to the superclass.
        if (itemId == R.id.action_menu_home) {
            AppUtils.openHome(
                    getApplicationContext());
            finish();

        }
        if (itemId == R.id.action_menu_fav_likes) {
            AppUtils.openFavorites(getApplicationContext());
        }
        return super.onOptionsItemSelected(item);
    }

    private class PageWebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading every requested URL in this view and returning true keeps navigation in this
            // WebView instead of handing it to another app; each such load fires onPageStarted
            // again.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The dialog cannot be cancelled, so it stays over the page until onPageFinished
            // dismisses it.
            progressDialog.show();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // dismiss rather than hide, so no dialog window outlives the screen; the next page
            // start shows the same dialog again.
            progressDialog.dismiss();
        }
    }
}
