/*
 * Shows a PDF from the app's server inside a WebView through the Google Docs viewer, with the
 * action bar colored from a stored theme. onCreate builds the document address from a base URL
 * resource, a path constant and the intent's "sourceName" extra, then shows a progress dialog and
 * hides the WebView. When a network is available, it adds an optional bottom banner and starts the
 * load, and PdfWebViewClient reveals the WebView and dismisses the dialog once a page finishes.
 * When offline, it shows a panel whose retry button repeats the same check and load steps. Menu
 * choices close the screen or open home or favorites and then close it.
 */
package com.dalvelin.abcsongsforkids.Activities;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvelin.abcsongsforkids.R;
import com.dalvelin.abcsongsforkids.constants.AppConstants;
import com.dalvelin.abcsongsforkids.model.AdConfig;
import com.dalvelin.abcsongsforkids.model.Theme;
import com.dalvelin.abcsongsforkids.utilities.AdViewFactory;
import com.dalvelin.abcsongsforkids.utilities.AppUtils;
import com.dalvelin.abcsongsforkids.utilities.NetworkUtils;

public class DetailPDFActivityTwo extends AppCompatActivity {

    WebView webView;
    /**
     * Created in onCreate and shared by the retry handler, PdfWebViewClient and onDestroy, which
     * show or dismiss it.
     */
    ProgressDialog progressDialog;

    // current theme
    private Theme theme;

    // get bottom layout from activity
    private LinearLayout bottomBannerLayout , noInternetLayout ;

    private Button retryButton ;
    private TextView retryText ;

    // config adsense for all ads
    private AdConfig adsConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_pdftwo);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        webView = (WebView) findViewById(R.id.pdfWebView);
        // get bottom layout from activity
        bottomBannerLayout = (LinearLayout) findViewById(R.id.pdf_detail_bottom_linear_layout);
        noInternetLayout = (LinearLayout) findViewById(R.id.pdf_detail_no_internet_layout);
        retryText = (TextView) findViewById(R.id.pdf_detail_retry_text);
        retryButton = (Button) findViewById(R.id.pdf_detail_retry_button);


        // get created theme object
        AppUtils.refreshAppState(this);
        theme = AppUtils.getObject(getApplicationContext(), AppConstants.prefsName, "theme", Theme.class);
        // Unlike the favorites screen, a missing stored theme here just leaves the default action
        // bar color.
        if(theme !=null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(theme.getColor())));
        }


        getSupportActionBar().setTitle(getApplicationContext().getResources().getString(R.string.app_name));

        // The extra is appended as it stands: with sourceName "a.pdf", the address is the base
        // URL, then PDF_PATH, then "a.pdf".
        String url = getApplicationContext().getResources().getString(R.string.domain_base_url) + AppConstants.PDF_PATH + getIntent().getStringExtra("sourceName");
        // The WebView loads the viewer page, which is given the document address as its url
        // parameter, rather than loading the PDF file directly.
        final String pdfUrl =  "https://docs.google.com/viewer?url=" + url;

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("PDF is Loading..");
        progressDialog.show();
        // The WebView stays hidden until onPageFinished makes it visible, so only the dialog shows
        // while the page loads.
        webView.setVisibility(View.GONE);

        // get created adsenses
        adsConfig = AppUtils.getObject(getApplicationContext(), AppConstants.prefsName, "adsensaccess", AdConfig.class);

        // The banner and the page load happen only when a network is reported; otherwise the retry
        // panel takes over.
        if(NetworkUtils.isNetworkAvailable(getApplicationContext()))
        {
            if (adsConfig != null) {
                if (adsConfig.isBannerEnabled()) {
                    if (adsConfig.getBannerType() == 1)
                        bottomBannerLayout.addView(AdViewFactory.createAdMobBanner(getApplicationContext()));
                    else if (adsConfig.getBannerType() == 2)
                        bottomBannerLayout.addView(AdViewFactory.createStartAppBanner(getApplicationContext()));
                }
            }

            webView.loadUrl(pdfUrl);
            webView.getSettings().setJavaScriptEnabled(true);
            // The custom client keeps followed links inside this WebView and ends the loading
            // state when a page finishes.
            webView.setWebViewClient(new PdfWebViewClient());


            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);
            // Pinch zoom stays on through the built-in controls, while the on-screen zoom buttons
            // are hidden.
            webView.getSettings().setDisplayZoomControls(false);
            // Together with the wide viewport, this zooms out so the page's width fits the screen
            // when it first shows.
            webView.getSettings().setLoadWithOverviewMode(true);

        }
        else
        {
            // The dialog is dismissed before the no-internet panel is shown, so it doesn't cover
            // the panel.
            if(progressDialog.isShowing())
                progressDialog.dismiss();

            noInternetLayout.setVisibility(View.VISIBLE);
            retryText.setText(AppUtils.getNoInternetMessage(getApplicationContext()));
            // LinkMovementMethod makes any links in the no-internet message clickable.
            retryText.setMovementMethod(LinkMovementMethod.getInstance());
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry shows the dialog again and hides the panel before re-checking the
                    // network; still offline, both go back as they were.
                    if(!progressDialog.isShowing())
                        progressDialog.show();

                    noInternetLayout.setVisibility(View.GONE);
                    // On success this repeats the banner and load steps of the first attempt, and
                    // the panel stays hidden because it was cleared above.
                    if(NetworkUtils.isNetworkAvailable(getApplicationContext()))
                    {
                        if (adsConfig != null) {
                            if (adsConfig.isBannerEnabled()) {
                                if (adsConfig.getBannerType() == 1)
                                    bottomBannerLayout.addView(AdViewFactory.createAdMobBanner(getApplicationContext()));
                                else if (adsConfig.getBannerType() == 2)
                                    bottomBannerLayout.addView(AdViewFactory.createStartAppBanner(getApplicationContext()));
                            }
                        }

                        webView.loadUrl(pdfUrl);
                        webView.getSettings().setJavaScriptEnabled(true);
                        webView.setWebViewClient(new PdfWebViewClient());


                        webView.getSettings().setUseWideViewPort(true);
                        webView.getSettings().setSupportZoom(true);
                        webView.getSettings().setBuiltInZoomControls(true);
                        webView.getSettings().setDisplayZoomControls(false);
                        webView.getSettings().setLoadWithOverviewMode(true);

                    }
                    else
                    {
                        progressDialog.dismiss();
                        noInternetLayout.setVisibility(View.VISIBLE);
                    }

                }
            });

        }


    }

    // A page still loading keeps the dialog up; it goes with the screen.
    @Override
    protected void onDestroy() {
        progressDialog.dismiss();
        super.onDestroy();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
         getMenuInflater().inflate(R.menu.detail_activity_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        // Like the favorites screen, this item and the favorites item fall through to the
        // superclass call after finish() instead of returning true.
        if(id == R.id.action_menu_home)
        {
            AppUtils.openHome(getApplicationContext() );
            finish();
        }

        if(id == R.id.action_menu_fav_likes)
        {
            AppUtils.openFavorites(getApplicationContext() );
            finish();
        }

        return super.onOptionsItemSelected(item);
    }


    // Web View Client For PDF Loading
    private class PdfWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Each link the page follows is loaded in this same WebView, and returning true marks
            // the URL as handled here, so no other app opens it.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // This runs for every finished page, including later navigations; making an already
            // visible view visible and dismissing a closed dialog change nothing.
            webView.setVisibility(View.VISIBLE);
            progressDialog.dismiss();
        }
    }
}
