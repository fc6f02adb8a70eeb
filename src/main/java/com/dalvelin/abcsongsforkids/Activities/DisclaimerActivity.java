/*
 * Reads the "disclaimer" string from the app preferences, renders it as HTML with tappable links,
 * and shows it under the themed action bar. The up arrow closes the screen.
 */
package com.dalvelin.abcsongsforkids.Activities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.widget.TextView;

import com.dalvelin.abcsongsforkids.R;
import com.dalvelin.abcsongsforkids.constants.AppConstants;
import com.dalvelin.abcsongsforkids.model.Theme;
import com.dalvelin.abcsongsforkids.utilities.AppUtils;

// Shows the disclaimer (HTML) that MainActivity saved from the home payload.
public class DisclaimerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disclaimer);
        AppUtils.refreshAppState(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Theme theme = AppUtils.getObject(getApplicationContext(), AppConstants.prefsName, "theme", Theme.class);
        if (theme != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(theme.getColor())));
        }
        getSupportActionBar().setTitle(getApplicationContext().getResources().getString(R.string.app_name));

        TextView disclaimerText = (TextView) findViewById(R.id.disclaimer_text);
        // When nothing has been saved yet, the text view keeps whatever text its layout gives it.
        String disclaimer = AppUtils.getObject(getApplicationContext(), AppConstants.prefsName, "disclaimer", String.class);
        if (disclaimer != null) {
            // The stored string is treated as HTML markup, not plain text.
            disclaimerText.setText(Html.fromHtml(disclaimer));
            // Without LinkMovementMethod, links in the HTML would be shown but would not respond
            // to taps.
            disclaimerText.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Finishing returns to whichever screen opened this one, rather than to a fixed
            // parent.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
