/*
 * Shows a full-screen splash, then either asks the server whether an upgrade is needed or, when
 * offline, waits three seconds before opening MainActivity. Online, loadConfig sends credentials
 * from string resources and the package name. An update status above zero shows the upgrade dialog
 * and keeps this screen, while any other answer or a failure opens MainActivity. onDestroy cancels
 * the request and interrupts the waiting thread so neither opens a screen after this one is gone.
 */
package com.dalvelin.abcsongsforkids.Activities;

import retrofit2.Response;
import retrofit2.Callback;
import retrofit2.Call;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.dalvelin.abcsongsforkids.R;
import com.dalvelin.abcsongsforkids.model.UpgradeInfo;
import com.dalvelin.abcsongsforkids.utilities.AppUtils;
import com.dalvelin.abcsongsforkids.utilities.NetworkUtils;
import com.dalvelin.abcsongsforkids.utilities.ApiClientFactory;
import com.dalvelin.abcsongsforkids.api.ApiService;
import com.dalvelin.abcsongsforkids.constants.AppConstants;


public class SplashActivity extends AppCompatActivity {
	private Thread splashThread;

	/**
	 * Offline waiting time in milliseconds, so 3000 gives three seconds.
	 */
	private int splashDelay = 3000;

	private ApiService apiService;

	private UpgradeInfo upgradeInfo;

	// Cancelled when the screen is destroyed, so a late answer neither opens a screen nor a dialog.
	private Call<UpgradeInfo> callConfig;

	Typeface lightFont;
	Typeface regularFont;

	/**
	 * Non-cancelable dialog built from the server's title and message. Upgrade passes a URL
	 * containing http to AppUtils.openUrl and any other value to openPlayStore, and a null or
	 * empty URL makes the button only close the dialog. Cancel finishes the splash without opening
	 * MainActivity.
	 */
	public void showUpgradeDialog(UpgradeInfo config) {


		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(config.getTitle());
		builder.setMessage(config.getMessage());
		builder.setCancelable(false);
		final String url = config.getUrl();
		builder.setPositiveButton("Upgrade",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if (url != null && !url.isEmpty()) {
							if (url.contains("http")) {
								AppUtils.openUrl(url, SplashActivity.this);
							} else {
								AppUtils.openPlayStore(url, SplashActivity.this);
							}
						}
					}
				});

		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						finish();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void loadConfig() {
		callConfig = apiService.getAppUpdateInfo(getApplicationContext().getResources().getString(R.string.username),getApplicationContext().getResources().getString(R.string.password),getPackageName());

		callConfig.enqueue(new Callback<UpgradeInfo>() {
			@Override
			public void onResponse(Call<UpgradeInfo> call,
						  Response<UpgradeInfo> response) {
				// A null body, for example from an error status, is handled like no update and
				// opens MainActivity.
				upgradeInfo = response.body();

				if (upgradeInfo != null) {
					if (upgradeInfo.getUpdateStatus() > 0) {
						showUpgradeDialog(upgradeInfo);

					} else {
						Intent i = new Intent();
						i.setClass(SplashActivity.this, MainActivity.class);
						startActivity(i);
						finish();
					}
				} else {
					Intent i = new Intent();
					i.setClass(SplashActivity.this, MainActivity.class);
					startActivity(i);
					finish();
				}
			}

			@Override
			public void onFailure(Call<UpgradeInfo> call,
						  Throwable t) {
				// A cancel from onDestroy arrives here as a failure; returning keeps a destroyed
				// screen from starting MainActivity.
				if (call.isCanceled()) {
					return;
				}
				Intent i = new Intent();
				i.setClass(SplashActivity.this, MainActivity.class);
				startActivity(i);
				finish();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, otherwise Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_splash);

		// Other screens, such as the audio listing, read shared preferences under this name; an
		// app name like "ABC Songs" becomes "ABC_Songs".
		AppConstants.prefsName = getApplicationContext().getResources().getString(R.string.app_name).replace(" ", "_");

		apiService = ApiClientFactory.getClient(getApplicationContext()).create(ApiService.class);
		upgradeInfo = new UpgradeInfo();

		lightFont = Typeface.createFromAsset(getAssets(), "Fonts/Lato-Light.ttf");
		regularFont = Typeface.createFromAsset(getAssets(), "Fonts/Lato-Regular.ttf");

		if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			loadConfig();
		} else {
			// The thread only waits and then starts MainActivity, calling startActivity and finish
			// from this background thread.
			splashThread = new Thread() {
				@Override
				public void run() {
					try {
						// wait must hold this object's monitor, otherwise it throws
						// IllegalMonitorStateException. An interrupt (the screen was destroyed)
						// ends the wait and opens nothing.
						synchronized (this) {
							// Wait given period of time
							wait(splashDelay);
						}

					} catch (InterruptedException ex) {
						return;
					}
					Intent intent = new Intent();
					intent.setClass(SplashActivity.this, MainActivity.class);
					startActivity(intent);
					finish();
				}
			};
			splashThread.start();
		}
	}

	@Override
	protected void onDestroy() {
		// callConfig is null when the screen started offline and splashThread is null when it
		// started online, hence both null checks.
		if (callConfig != null) {
			callConfig.cancel();
		}
		if (splashThread != null) {
			splashThread.interrupt();
		}
		super.onDestroy();
	}
}
