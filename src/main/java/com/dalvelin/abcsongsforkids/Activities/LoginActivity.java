/*
 * Local sign-in screen under the themed action bar. Tapping the button writes true under "login"
 * in the app preferences, shows a confirmation toast and closes the screen. No credentials are
 * read here, and leaving through the up arrow saves nothing.
 */
package com.dalvelin.abcsongsforkids.Activities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.dalvelin.abcsongsforkids.R;
import com.dalvelin.abcsongsforkids.constants.AppConstants;
import com.dalvelin.abcsongsforkids.model.Theme;
import com.dalvelin.abcsongsforkids.utilities.AppUtils;

// Signs in locally: stores the "login" flag that likes need, then returns.
public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        AppUtils.refreshAppState(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Theme theme = AppUtils.getObject(getApplicationContext(), AppConstants.prefsName, "theme", Theme.class);
        if (theme != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(theme.getColor())));
        }
        getSupportActionBar().setTitle(getApplicationContext().getResources().getString(R.string.app_name));

        // The only action on this screen; no input fields are read.
        Button loginButton = (Button) findViewById(R.id.login_button);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tap stores true, and nothing on this screen stores false.
                AppUtils.saveBoolean(getApplicationContext(), AppConstants.prefsName, "login", true);
                Toast.makeText(LoginActivity.this, "You are Login Successfully", Toast.LENGTH_SHORT).show();
                // No activity result is set, so the screen that opened this one has to read the
                // stored flag itself.
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Leaving through the up arrow closes the screen without setting the flag.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
