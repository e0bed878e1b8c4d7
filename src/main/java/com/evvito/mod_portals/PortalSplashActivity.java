/*
 * Shows a portal preview image and a two-phase simulated progress bar, and puts interstitial and
 * banner ads in front of moving on or leaving. Each onResume with no loaded interstitial requests
 * one, and whether that load succeeds or fails, a banner load follows. The start button runs a
 * worker thread that advances the shared volatile progress counter and posts view updates through
 * the main-thread Handler; the next button appears when both phases end. The next button and
 * finish() both go through the interstitial, and launchNextOnClose decides whether onAdClosed
 * starts LoadingActivity or ends the activity.
 */
package com.evvito.mod_portals;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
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

public class PortalSplashActivity extends AppCompatActivity {
    /**
     * Name of the preferences file that stores the ad-consent choice under PERSONALIZED_PREF_KEY.
     */
    public static final String CONSENT_PREFS = "Msp8y8kvjbxju";

    private static final String PERSONALIZED_PREF_KEY = "p3ta2o09wvbtv3";
    /**
     * True only when the stored consent choice is personalized; every ad request built while it is
     * false carries the non-personalized extra.
     */
    private boolean personalizedAds;
    private ConsentForm consentForm;

    /**
     * Flag in the RATING_PREFS file; once true, showRatingDialog never shows the dialog again.
     */
    private static final String RATING_SHOWN_KEY = "Myojycfyg";
    public static final String RATING_PREFS = "Uclkdocrorh8b";
    /**
     * Created while the activity is constructed on the main thread, so runnables posted here from
     * the progress worker run on the UI thread, where views may be touched.
     */
    private Handler handler = new Handler();
    /**
     * Written by the worker thread and by posted runnables, read on both threads; volatile makes
     * each write visible to the other thread. It counts 0 to 100 in each phase.
     */
    private volatile int progress = 0;
    private Button startButton;
    private Button nextButton;
    private ProgressBar progressBar;
    private TextView progressText;
    String portalId;
    long startTime;
    String imageVariant = "1";
    /**
     * Built by the next button and started by onAdClosed once the interstitial is dismissed or
     * skipped.
     */
    private Intent nextIntent;
    /**
     * Set true by the next button and false by finish(), so one onAdClosed callback either opens
     * LoadingActivity or closes this activity.
     */
    private boolean launchNextOnClose;
    /**
     * Null when no ad is loaded or once one has been shown; showInterstitial, finish() and
     * onResume all branch on it.
     */
    private InterstitialAd interstitialAd;
    private AdView bannerAdView;

    @Override
    public void onResume() {
        super.onResume();
        // A shown ad clears this field, so coming back from LoadingActivity requests a fresh
        // interstitial.
        if (interstitialAd == null) {
            loadInterstitialAd();
        }
    }

    private void loadInterstitialAd() {
        AdRequest adRequest;
        // The "npa" extra asks AdMob for non-personalized ads. personalizedAds is read in onCreate
        // and updated when the menu's consent form closes.
        if (!personalizedAds) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }
        InterstitialAd.load(this, getString(R.string.interstitial_ad_unit_id), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd loadedAd) {
                interstitialAd = loadedAd;
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        onAdClosed();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Cleared as soon as the ad is on screen, so a later showInterstitial or
                        // finish() cannot show the same ad twice.
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        interstitialAd = null;
                        // A failed show is handled like a dismissal, so the user still moves on to
                        // the loading screen or the activity still closes.
                        onAdClosed();
                    }
                });
                // The banner is requested only after the interstitial attempt ends, in either
                // callback.
                loadBannerAd();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                interstitialAd = null;
                loadBannerAd();
            }
        });
    }

    /**
     * Builds the same npa-aware request as loadInterstitialAd, so the banner follows the same
     * consent choice.
     */
    private void loadBannerAd() {
        AdRequest adRequest;
        if (!personalizedAds) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }
        bannerAdView.loadAd(adRequest);

        // The banner becomes visible only after a successful load and is hidden when a load fails.
        bannerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                bannerAdView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                bannerAdView.setVisibility(View.GONE);
            }

        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.splash_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_privacy_policy) {
            /*
                Open the privacy policy URL.
             */
            Uri uri = Uri.parse(getString(R.string.privacy_policy_url));
            // Any exception here, such as no app able to open the link, is swallowed, so the tap
            // simply does nothing.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (Exception ignored) {
            }
        }
        if (id == R.id.action_external_link) {
            /*
                Open the external link URL.
             */
            Uri uri = Uri.parse(getString(R.string.external_link_url));
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (Exception ignored) {
            }
        }
        if (id == R.id.action_consent) {
            try {
                showConsentForm();
            } catch (Exception ignored) {
            }
        }
        // Every item, including unknown ones, is reported as handled.
        return true;
    }


    private void showInterstitial() {
        // The banner is hidden before the full-screen ad or the next screen appears.
        bannerAdView.setVisibility(View.GONE);

        if (interstitialAd != null) {
            interstitialAd.show(PortalSplashActivity.this);
        } else {
            // With no loaded ad the flow continues at once, just as if an ad had been dismissed.
            onAdClosed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        bannerAdView = findViewById(R.id.bannerAdView);

        SharedPreferences preferences = getSharedPreferences(CONSENT_PREFS, MODE_PRIVATE);
        // Defaults to false, so requests stay non-personalized until the consent form stores a
        // personalized choice.
        personalizedAds = preferences.getBoolean(PERSONALIZED_PREF_KEY, false);

        ImageView imageView = findViewById(R.id.preview_image);


        // The portal id is used both in the preview asset path and as the extra handed on to
        // LoadingActivity.
        portalId = getIntent().getStringExtra("Hvjheqnkvc");

        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // The path is built from a fixed prefix, imageVariant and the portal number in the extra.
        // A missing extra gives the text "null" in the path.
        Bitmap bitmap = loadAssetBitmap(this, "Qnlqve0nki/bcy0dj0xusexst" + imageVariant + portalId + ".jpg");

        imageView.setImageBitmap(bitmap);




        /**
         *  Current time in seconds, compared against a stored threshold to decide whether
         *  the rating dialog is shown.
         */

        startTime = System.currentTimeMillis();
        startTime /= 1000;
        progressBar = findViewById(R.id.progress_bar);
        progressText = findViewById(R.id.progress_text);
        startButton = findViewById(R.id.start_button);
        nextButton = findViewById(R.id.next_button);
        nextButton.setVisibility(View.INVISIBLE);

        // The threshold resource is compared in seconds since the epoch. Once the current time
        // passes it, every onCreate calls showRatingDialog, which itself limits the dialog to one
        // showing.
        if(startTime > Long.parseLong(getString(R.string.rating_prompt_after_time)))
        {
            showRatingDialog();
        }


        final Runnable progressRunnable = new Runnable() {
            public void run() {
                // A short pause before the first phase starts counting.
                SystemClock.sleep(971);
                while (progress < 100) {
                    Random r = new Random();
                    progress++;
                    // Each step waits 8 to 352 ms, since nextInt(345) gives 0 to 344; at about 180
                    // ms on average, 100 steps take roughly 18 seconds.
                    SystemClock.sleep(r.nextInt(345) + 8);
                    // The posted runnable reads progress when it runs, so it may show a value a
                    // step later than the one just set.
                    handler.post(new Runnable() {
                        public void run() {
                            progressBar.setProgress(progress);
                            progressText.setText(String.valueOf(progress) + getString(R.string.progress_suffix_first));

                        }
                    });
                }
                handler.post(new Runnable() {
                    public void run() {
                        // The reset to 0 happens on the main thread, not in the worker.
                        progress = 0;
                        progressText.setText(getString(R.string.first_phase_done));
                    }
                });
                // The second loop needs progress back at 0; this 1233 ms pause gives the posted
                // reset time to run before the loop checks it.
                SystemClock.sleep(1233);
                while (progress < 100) {
                    Random r = new Random();
                    progress++;
                    // Steps here wait 5 to 202 ms, about 10 seconds for the whole phase.
                    SystemClock.sleep(r.nextInt(198) + 5);
                    handler.post(new Runnable() {
                        public void run() {
                            progressBar.setProgress(progress);

                            progressText.setText(String.valueOf(progress) + getString(R.string.progress_suffix_second));
                        }
                    });
                }
                handler.post(new Runnable() {
                    public void run() {
                        // The next button becomes visible only after both phases have reached 100.
                        nextButton.setVisibility(View.VISIBLE);
                        progress = 0;
                        progressText.setText(getString(R.string.second_phase_done));
                    }
                });

            }
        };

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextButton.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                // Disabling start keeps a second worker from running alongside the first; the next
                // button enables it again.
                startButton.setEnabled(false);
                new Thread(progressRunnable).start();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startButton.setEnabled(true);
                // Reset so the next press of start counts from 0 again.
                progress = 0;
                progressBar.setVisibility(View.INVISIBLE);
                nextButton.setVisibility(View.INVISIBLE);
                progressText.setText("");

                nextIntent = new Intent(PortalSplashActivity.this, LoadingActivity.class);
                launchNextOnClose = true;
                nextIntent.putExtra("Tl63enxcemy73ux", portalId);
                // This activity stays open; LoadingActivity is started on top of it when the ad
                // flow ends.
                PortalSplashActivity.this.showInterstitial();
            }
        });

    }

    /**
     * This method checks to see if the dialog has been shown already, and if not
     * displays it.  Additionally, this method functions to throttle the number of
     * prompts shown.. once per install.
     */
    private void showRatingDialog()
    {
        SharedPreferences settings = getSharedPreferences(RATING_PREFS, MODE_PRIVATE);
        final boolean ratingShown = settings.getBoolean(RATING_SHOWN_KEY, false);

        // Gates the dialog to once per install, because the flag is stored right after the first
        // attempt.
        if(!ratingShown)
        {

            try {

                final RatingBar ratingBar;


                LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE); //Used to inflate Layouts
                AlertDialog.Builder adb;

                // Inflate the rating dialog layout
                adb = new AlertDialog.Builder(this);
                View dialogview = inflater.inflate(R.layout.dialog_rating, null);
                ratingBar = dialogview.findViewById(R.id.rating_bar);
                // Not cancelable, so the submit button is the only way to close the dialog.
                adb.setCancelable(false);
                adb.setPositiveButton(getString(R.string.rating_submit), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // A rating of 3.0 or less shows a message instead; for example, 3.0 stars
                        // shows the toast, while 3.5 stars opens the store page.
                        if (ratingBar.getRating() <= 3.0f) {
                            Toast.makeText(PortalSplashActivity.this, getString(R.string.low_rating_message), Toast.LENGTH_LONG).show();
                        } else {
                            try {
                                // Tries the store app's market scheme first and falls back to the
                                // store's web page when no app can handle it.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getApplicationContext().getPackageName())));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                            }
                        }


                    }
                });

                adb.setView(dialogview);
                adb.setTitle(getString(R.string.rating_title));
                adb.show();
            } catch (Exception e) {
                e.printStackTrace();

            }
            // Written after the try, so the flag is stored even when building the dialog threw,
            // and the dialog is not attempted again.
            settings.edit().putBoolean(RATING_SHOWN_KEY, true).commit();
        }
    }


    /**
     *
     * @param context The current context.
     * @param assetName The name of the asset to be loaded including the extension(.jpg, .png, etc)
     * @return A Bitmap from the file requested.
     */
    public static Bitmap loadAssetBitmap(Context context, String assetName) {
        // Returns null when the asset cannot be opened, and decodeStream returns null for data it
        // cannot decode; setImageBitmap(null) then leaves the preview empty.
        AssetManager assetManager = context.getResources().getAssets();
        InputStream istr;
        Bitmap bitmap = null;
        try {
            istr = assetManager.open(assetName);
            bitmap = BitmapFactory.decodeStream(istr);
            istr.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
        }

    private void onAdClosed() {
        // Reached after an interstitial is dismissed or fails to show, or directly when none was
        // loaded.
        if (launchNextOnClose) {
            startActivity(nextIntent);
        } else {
            finish();
        }
    }

    @Override
    public void finish() {
        // Leaving also goes through the interstitial. If an ad is loaded, it is shown and its
        // dismissal calls onAdClosed, which calls finish() again with launchNextOnClose false. By
        // then the ad field has been cleared, so this second call reaches super.finish().
        bannerAdView.setVisibility(View.GONE);

        // Cleared so the dismissal of this ad closes the activity instead of starting
        // LoadingActivity.
        launchNextOnClose = false;
        if (interstitialAd != null) {
            interstitialAd.show(PortalSplashActivity.this);
        } else {
            super.finish();
        }
    }

    /**
     *  Consent process implementation
     */
    private void showConsentForm() {
        // Stays null if the privacy policy string is not a valid URL.
        URL privacyUrl = null;
        try {
            privacyUrl = new URL(getString(R.string.privacy_policy_url));
        } catch (MalformedURLException e) {
        }
        consentForm = new ConsentForm.Builder(this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // The form loads asynchronously after load() is called at the end of this
                        // method, and it is shown only once loading completes.
                        consentForm.show();
                    }

                    @Override
                    public void onConsentFormOpened() {
                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Only PERSONALIZED and NON_PERSONALIZED change the stored choice. Any
                        // other status keeps the previous value, whose default is false.
                        if (consentStatus.equals(ConsentStatus.NON_PERSONALIZED)) {
                            getSharedPreferences(CONSENT_PREFS, MODE_PRIVATE).edit().putBoolean(PERSONALIZED_PREF_KEY, false).commit();
                        }
                        if (consentStatus.equals(ConsentStatus.PERSONALIZED)) {
                            getSharedPreferences(CONSENT_PREFS, MODE_PRIVATE).edit().putBoolean(PERSONALIZED_PREF_KEY, true).commit();
                        }
                        // Re-read from storage so the field matches what was saved; the new choice
                        // applies to the next ad requests, such as the interstitial load on the
                        // next onResume.
                        personalizedAds = getSharedPreferences(CONSENT_PREFS, MODE_PRIVATE).getBoolean(PERSONALIZED_PREF_KEY, personalizedAds);
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();
        consentForm.load();
    }
}
