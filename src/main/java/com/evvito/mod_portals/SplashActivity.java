/*
 * Shows a splash screen whose image is picked from the assets by an intent extra, and runs a fake
 * progress count on a worker thread that reveals a continue button at 100. Tapping the button
 * shows a loaded interstitial ad and then opens MainActivity; with no ad loaded, it opens
 * MainActivity at once. Ad requests use a personalization flag kept in shared preferences, which a
 * consent form in the options menu can change. The flag shouldOpenNext decides whether a finished
 * or failed ad leads on to the next screen or closes this one, and finish itself also routes
 * through the interstitial.
 */
package com.evvito.mod_portals;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

public class SplashActivity extends AppCompatActivity {
    private static final String PERSONALIZED_ADS_KEY = "p3ta2o09wvbtv3";
    private ProgressBar progressBar;
    private TextView percentText;
    private TextView statusText;
    /**
     * Created while the activity is built on the main thread, so the Runnables the worker thread
     * posts here run on the UI thread, where views may be touched.
     */
    private Handler uiHandler = new Handler();
    /**
     * The worker thread writes this count and the posted UI Runnables read it. Each update shows
     * the value at the time it runs, which may already be past the step that posted it.
     */
    private int progress = 0;
    private Intent nextIntent;
    /**
     * When true, proceed starts nextIntent. When false, proceed finishes this activity. Only the
     * continue button sets it true, and finish resets it to false.
     */
    private boolean shouldOpenNext;
    private boolean personalizedAds;
    String imageGroup = "1";
    String portalId;
    public static final String PREFS_NAME = "Msp8y8kvjbxju";
    private AdView bannerAdView;
    /**
     * Null whenever no ad is ready: before loading, after a failed load, and as soon as an ad is
     * shown. Callers use null to mean there is no ad to show.
     */
    private InterstitialAd interstitialAd;
    private ConsentForm consentForm;
    private Button continueButton;
    @Override
    public void onResume() {
        super.onResume();
        // Showing an ad nulls the field, so returning to this screen after an ad loads a fresh
        // one. A held ad is not loaded again.
        if (interstitialAd == null) loadInterstitialAd();
    }
    /**
     * The banner request is chained onto this load's outcome, so the banner loads only after the
     * interstitial succeeds or fails.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest;
        // A false field adds "npa"="1"; a true field sends a plain request. loadBannerAd repeats the
        // same rule.
        if (!personalizedAds) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }
        InterstitialAd.load(this, getString(R.string.ly6fwhhqc), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        interstitialAd = null;
                        loadBannerAd();
                    }
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                SplashActivity.this.proceed();
                            }
                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Clearing the field once shown lets finish and onResume treat the
                                // ad as used. When it is later dismissed, proceed runs with
                                // whatever shouldOpenNext holds at that time.
                                interstitialAd = null;
                            }
                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                interstitialAd = null;
                                SplashActivity.this.proceed();
                            }
                        });
                        loadBannerAd();
                    }
                });
    }
    /**
     * Builds its own request instead of reusing the interstitial one, so a consent change made in
     * between is honoured.
     */
    private void loadBannerAd() {
        AdRequest adRequest;
        if (!personalizedAds) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }
        bannerAdView.loadAd(adRequest);
        // Failure hides the banner and success shows it. showAdThenProceed and finish hide it
        // again before leaving.
        bannerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                bannerAdView.setVisibility(View.GONE);
            }
            @Override
            public void onAdLoaded() {
                bannerAdView.setVisibility(View.VISIBLE);
            }
        });
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sgswznv, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Two items open a URL from a string resource in an external viewer, and one opens the
        // consent form. Exceptions, such as no app to handle the URL, are swallowed, and true is
        // returned for every item.
        if (id == R.id.zqsdc9xnk1g5) {
            try {
                Uri uri = Uri.parse(getString(R.string.rb86pq1gdrqgkubxg));
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (Exception exception) {
            }
        } else if (id == R.id.U6t671nl1) {
            try {
                showConsentForm();
            } catch (Exception exception) {
            }
        } else if (id == R.id.jspmxa1xnl4d0kupm) {
            try {
                Uri uri = Uri.parse(getString(R.string.Cpnqonqnwcct));
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (Exception exception) {
            }
        }
        return true;
    }
    /**
     * Called only from the continue button. With no ad loaded, proceed runs at once. Otherwise it
     * runs from the ad's dismissed or failed-to-show callback.
     */
    private void showAdThenProceed() {
        bannerAdView.setVisibility(View.GONE);
        if (interstitialAd != null) {
            interstitialAd.show(this);
        } else {
            proceed();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tdzysizo8epmhztzx);

        bannerAdView = findViewById(R.id.bannerAdView);
        // The flag defaults to false when nothing is stored. A stored true sends plain requests
        // without the "npa" extra; a stored false adds "npa"="1".
        personalizedAds = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getBoolean(PERSONALIZED_ADS_KEY, false);

        //load image
        ImageView imageView = findViewById(R.id.C6qay25vmya92fua);
        portalId = getIntent().getStringExtra("Hvjheqnkvc");

        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The path is the asset prefix, then imageGroup, then portalId, then ".jpg". With portalId
        // "7" it ends in "17.jpg". A missing extra makes string concatenation insert "null".
        imageView.setImageBitmap(loadAssetBitmap(SplashActivity.this, "Qnlqve0nki/bcy0dj0xusexst" + imageGroup + portalId + ".jpg"));

        progressBar = findViewById(R.id.iaz5eovsqqj);
        percentText = findViewById(R.id.Hb9pge7a7c7);
        statusText = findViewById(R.id.Pf5ybse6r);
        continueButton = findViewById(R.id.Zglqshok);
        continueButton.setVisibility(View.INVISIBLE);

        // Runs off the UI thread, so its sleeps don't freeze the screen. All view changes go
        // through uiHandler.
        Runnable runnable = new Runnable() {
            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                SystemClock.sleep(971);
                // Each of the 100 steps waits nextInt(325)+8, which is 8 to 332 ms. After the
                // first 971 ms pause, the count therefore takes roughly 0.8 to 33 seconds.
                while (progress < 100) {
                    Random rand = new Random();
                    progress++;
                    SystemClock.sleep(rand.nextInt(325) + 8);
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setProgress(progress);
                            percentText.setText(String.valueOf(progress ) + getString(R.string.Jo7e3gvertrlv9d));
                        }
                    });
                }
                // Posted after the last step's update, so the final labels appear once the count
                // has reached 100.
                uiHandler.post(new Runnable() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void run() {
                        statusText.setVisibility(View.VISIBLE);
                        continueButton.setVisibility(View.VISIBLE);
                        // Resets the shared count once it has reached 100. Nothing in this class
                        // restarts the worker.
                        progress = 0;
                        percentText.setText(getString(R.string.Cdwf2viymykkakx));
                    }
                });
            }
        };
        progressBar.setVisibility(View.VISIBLE);
        new Thread(runnable).start();

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent is stored before showAdThenProceed because proceed may run later from
                // the ad's dismissal callback.
                nextIntent = new Intent(SplashActivity.this, MainActivity.class);
                shouldOpenNext = true;
                showAdThenProceed();
            }
        });
    }
    /**
     * Returns null if the asset cannot be opened, and also if BitmapFactory cannot decode it. The
     * caller passes that null straight to the ImageView.
     */
    public static Bitmap loadAssetBitmap(Context context, String fileLocation) {
        AssetManager assetManager = context.getResources().getAssets();
        InputStream inputStream = null;
        Bitmap bitmap = null;
        try {
            inputStream = assetManager.open(fileLocation);
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
    /**
     * Starts the next screen without finishing this one, so Back returns here, and onResume then
     * loads a new interstitial.
     */
    private void proceed() {
        if (shouldOpenNext) {
            startActivity(nextIntent);
        } else {
            finish();
        }
    }
    @Override
    public void finish() {
        bannerAdView.setVisibility(View.GONE);
        shouldOpenNext = false;
        if (interstitialAd != null) {
            interstitialAd.show(this);
        } else {
            super.finish();
        }
    }
    private void showConsentForm() {
        // Uses the same string resource as the third menu item. If it is not a valid URL,
        // privacyUrl stays null and is passed to the builder as null.
        URL privacyUrl = null;
        try {
            privacyUrl = new URL(getString(R.string.Cpnqonqnwcct));
        } catch (MalformedURLException ignored) {
        }

        consentForm = new ConsentForm.Builder(this, privacyUrl)
                .withPersonalizedAdsOption()
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // The form is shown only after its asynchronous load completes. Calling
                        // show earlier would have nothing to display.
                        consentForm.show();
                    }

                    @Override
                    public void onConsentFormOpened() {
                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Only the two explicit choices are stored; other statuses leave the
                        // preference unchanged. The new value is used by the next ad requests, not
                        // by requests already built.
                        if (consentStatus.equals(ConsentStatus.NON_PERSONALIZED)) {
                            SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                            prefs.edit().putBoolean(PERSONALIZED_ADS_KEY, false).commit();
                        }
                        if (consentStatus.equals(ConsentStatus.PERSONALIZED)) {
                            SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                            prefs.edit().putBoolean(PERSONALIZED_ADS_KEY, true).commit();
                        }
                        // The current flag is the default, so a close that stored nothing keeps
                        // the value already in memory.
                        personalizedAds = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getBoolean(PERSONALIZED_ADS_KEY, personalizedAds);
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                    }
                })
                .withNonPersonalizedAdsOption()
                .build();
        // Starts the load. onConsentFormLoaded then shows the form, and load errors reach the
        // empty onConsentFormError.
        consentForm.load();
    }
}
