/*
 * Collects a name, email, phone number and comments, checks them on the device and posts them
 * through the Retrofit ApiService. The submit button runs validateForm, which marks every failing
 * field and focuses one of them. Only when all fields pass and a network is available does it call
 * submitFeedback. The close image leaves without sending. apiService is created in onCreate,
 * before either control can be pressed.
 */
package com.dalvelin.abcsongsforkids.Activities;

import retrofit2.Response;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Call;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvelin.abcsongsforkids.R;
import com.dalvelin.abcsongsforkids.api.ApiService;
import com.dalvelin.abcsongsforkids.utilities.ApiClientFactory;
import com.dalvelin.abcsongsforkids.utilities.AppUtils;
import com.dalvelin.abcsongsforkids.utilities.NetworkUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;


public class FeedBackFormActivity extends AppCompatActivity {

    TextView titleView;
    EditText nameInput, emailInput, commentsInput;
    Button submitButton;
    Typeface lightTypeface, regularTypeface;
    ImageView closeImage;
    /**
     * Assigned in onCreate like the other inputs. validateForm reads it, so the layout has to
     * contain the phone field before any click.
     */
    EditText phoneInput = null;
    private ApiService apiService;

    /**
     * Sends the form together with the credentials from string resources and the package name.
     * Only an answer with a success status closes the screen. On an error status or a failure the
     * typed values stay, so the user can resend.
     */
    public void submitFeedback(String name, String email, String phone, String comments) {
        apiService.sendFeedback(
                getApplicationContext().getResources().getString(R.string.username),
                getApplicationContext().getResources().getString(R.string.password),
                getPackageName(), name, email, phone, comments)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // Retrofit calls onResponse for every HTTP answer, including 4xx and 5xx.
                        // Wrapping those in HttpException sends them to the same retry toast as
                        // network failures, and the return keeps finish from running.
                        if (!response.isSuccessful()) {
                            onFailure(call, new HttpException(response));
                            return;
                        }
                        Toast.makeText(FeedBackFormActivity.this, "Feedback is submit successfully! Thank You", Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        Toast.makeText(FeedBackFormActivity.this, "Please Try Again", Toast.LENGTH_SHORT).show();
                    }
                });
    }


    public void validateForm() {
        // editText is set in every branch that clears isValid, so it is non-null whenever the else
        // branch at the end uses it.
        EditText editText = null;
        boolean isValid = true;
        String name = nameInput.getText().toString();
        String email = emailInput.getText().toString();
        String comments = commentsInput.getText().toString();
        String phoneNo = phoneInput.getText().toString();
        // isEmpty tests only for zero length, so a field holding just spaces passes. Checks run in
        // form order and each failure overwrites editText, so with name and phone both empty, the
        // phone field gets focus.
        if (name.isEmpty()) {
            nameInput.setError("This Field is Required");
            isValid = false;
            editText = nameInput;
        }
        if (email.isEmpty()) {
            emailInput.setError("This Field is Reuired");
            isValid = false;
            editText = emailInput;
        }
        if (!email.isEmpty()) {
            Pattern pattern = Patterns.EMAIL_ADDRESS;
            Matcher m = pattern.matcher(email);
            if (!m.matches()) {
                emailInput.setError("Invalid Email");
                isValid = false;
                editText = emailInput;
            }
        }
        if (comments.isEmpty()) {
            commentsInput.setError("This Field is Reuired");
            isValid = false;
            editText = commentsInput;
        }
        if (phoneNo.isEmpty()) {
            phoneInput.setError("This Field is Reuired");
            isValid = false;
            editText = phoneInput;
        }
        // The network check runs only after every field passes, so an offline user still sees
        // field errors first. When offline, nothing is sent and the typed values stay.
        if (isValid) {
            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                submitFeedback(name, email, phoneNo, comments);
            } else {
                Toast.makeText(this, "Please Check your Internet Connection!", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Focus the last field that failed validation
            editText.requestFocus();
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back_form);
        // With the action bar hidden, the close image and the system back key are the ways to
        // leave without sending.
        getSupportActionBar().hide();
        lightTypeface = Typeface.createFromAsset(getAssets(), "Fonts/Lato-Light.ttf");
        regularTypeface = Typeface.createFromAsset(getAssets(), "Fonts/Lato-Regular.ttf");
        titleView = (TextView) findViewById(R.id.feedback_title);
        nameInput = (EditText) findViewById(R.id.feedback_input_name);
        emailInput = (EditText) findViewById(R.id.feedback_input_email);
        commentsInput = (EditText) findViewById(R.id.feedback_input_comments);
        submitButton = (Button) findViewById(R.id.feedback_submit_button);
        closeImage = (ImageView) findViewById(R.id.feedback__image_corss);
        phoneInput = (EditText) findViewById(R.id.feedback_input_phone_no);
        AppUtils.refreshAppState(FeedBackFormActivity.this);
        titleView.setTypeface(regularTypeface);
        nameInput.setTypeface(regularTypeface);
        emailInput.setTypeface(regularTypeface);
        commentsInput.setTypeface(regularTypeface);
        submitButton.setTypeface(regularTypeface);
        apiService = ApiClientFactory.getClient(getApplicationContext()).create(ApiService.class);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateForm();
            }
        });
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
