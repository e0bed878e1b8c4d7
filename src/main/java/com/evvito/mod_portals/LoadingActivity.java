/*
 * Shows an asset image picked by the content id in the launching intent and, when start is
 * pressed, runs a two-phase progress display on a worker thread that only advances by random
 * sleeps. After the second phase, the continue button leads to ContentActivity with the same id,
 * passing through an interstitial when one is loaded. An interstitial is requested on each resume
 * while none is held, and a banner is requested once that attempt succeeds or fails. Both requests
 * add the non-personalized flag unless the stored consent choice allows personalization. The
 * overridden finish also shows a waiting interstitial first, and a one-time rating dialog appears
 * after a configured time.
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

public class LoadingActivity extends AppCompatActivity {

    /**
     * Same file and key strings as ConsentActivity, so the choice saved there is read here.
     */
    public static final String PREFS_NAME = "Msp8y8kvjbxju";
    private static final String PERSONALIZED_KEY = "p3ta2o09wvbtv3";

    /**
     * Non-null only between a successful load and the moment the ad is shown or fails to show;
     * showInterstitialOrNext and finish both decide by it.
     */
    private InterstitialAd interstitialAd;
    private ProgressBar progressBar;
    private Button startButton;
    private Button continueButton;
    private TextView progressText;
    /**
     * proceedAfterAd starts this intent only while launchNextAfterAd is true; finish sets the flag
     * to false, so an ad shown from finish closes the screen when dismissed.
     */
    private Intent nextIntent;
    private boolean launchNextAfterAd;
    private ConsentForm consentForm;
    private AdView bannerAdView;

    @Override
    public void onResume() {
        super.onResume();
        // onCreate has already read personalizedAds before the first resume, so the first request
        // uses the stored choice.
        if (interstitialAd == null) {
            loadInterstitial(); // recarrega após voltar de outra página
        }
    }

    private void loadInterstitial() {
        AdRequest request;

        // The "npa" extra set to "1" asks AdMob for non-personalized ads.
        if (!personalizedAds) {
            // Usuário em país com lei e escolheu não personalizar
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            request = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        } else {
            // Usuário de país sem lei OU escolheu anúncios personalizados
            request = new AdRequest.Builder().build();
        }

        InterstitialAd.load(this, getString(R.string.Ij3elakqqjkjimyla), request,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Dismissal continues the flow: it either opens ContentActivity or
                                // finishes, depending on launchNextAfterAd.
                                proceedAfterAd();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Clearing on show makes the next onResume load a fresh ad, and
                                // lets the finish call from proceedAfterAd reach super.finish.
                                interstitialAd = null;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                interstitialAd = null;
                                proceedAfterAd();
                            }
                        });
                        // The banner is loaded after either outcome of the interstitial load, so
                        // it follows each load attempt.
                        loadBanner();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        interstitialAd = null;
                        loadBanner();
                    }
                });
    }
    /**
     * Filled from preferences in onCreate, defaulting to false (non-personalized) when no choice
     * was ever saved, and updated when the menu's consent form closes.
     */
    private boolean personalizedAds;

    private void loadBanner() {
        AdRequest request;

        // Same personalization rule as loadInterstitial, so both ad types use one request style.
        if (!personalizedAds) {
            // País com lei e usuário recusou personalização → NPA
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            request = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        } else {
            // Aceitou ou está em país sem lei → personalizado
            request = new AdRequest.Builder().build();
        }
        bannerAdView.loadAd(request);

        bannerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The banner becomes visible only once it has loaded and is hidden on failure.
                bannerAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                bannerAdView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.edoes6xnhexrvaunr, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Opens an external link from resources; any failure to start a viewer is silently
        // ignored.
        if (id == R.id.F3vmdlp) {
            {
                Uri uri = Uri.parse(getString(R.string.sphccm4jgy));
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                }

                catch(Exception e)
                {

                }


                return true;
            }
        }

        // This branch has no return of its own and falls through to the final return true.
        if (id == R.id.naxc6efqjmjbeseih) {
            {
                Uri uri = Uri.parse(getString(R.string.fnyjf11rempo2y6));
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                }

                catch(Exception e)
                {

                }
            }
        }

        // Changing consent here updates the stored flag and the one the next ad requests use.
        if (id == R.id.U7ff4jnp) {
            {
                try {
                    showConsentForm();
                }

                catch(Exception e)
                {

                }
            }
        }


        return true;
    }

    private void showInterstitialOrNext() {
        // The banner is hidden before either the full-screen ad or the next screen.
        bannerAdView.setVisibility(View.GONE);

        if (interstitialAd != null) {
            interstitialAd.show(LoadingActivity.this);
        } else {
            proceedAfterAd();
        }
    }

    /**
     * Wall-clock time in seconds, compared in onCreate with a numeric resource to decide on the
     * rating dialog.
     */
    long startTimeSeconds;
    /**
     * Volatile because the worker thread writes it and runnables posted to the main thread read
     * it; a posted runnable shows the value at the moment it runs, which may already be ahead of
     * the step that posted it.
     */
    private volatile int progress = 0;
    /**
     * Created while the activity is constructed on the main thread, so posted runnables update
     * views on the UI thread.
     */
    private Handler handler = new Handler();
    String imageVariant  = "1";
    String contentId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xws4hf7led8);
        bannerAdView = findViewById(R.id.bannerAdView);

        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Without a stored choice, non-personalized ads are requested.
        personalizedAds = prefs.getBoolean(PERSONALIZED_KEY, false);

        ImageView imageView = findViewById(R.id.iuwfq0n5u3brn);
        // Read from the launching intent and later passed on to ContentActivity under the same
        // extra key.
        contentId = getIntent().getStringExtra("Tl63enxcemy73ux");

        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Example: with contentId "5" the asset path is "ufywy7ok/kz1d7kjwehl3guf7215.jpg"; a
        // missing extra concatenates as "null", and an asset that cannot be opened yields a null
        // bitmap.
        Bitmap bitmap = loadAssetBitmap(this, "ufywy7ok/kz1d7kjwehl3guf72" + imageVariant +contentId + ".jpg");

        imageView.setImageBitmap(bitmap);

        startTimeSeconds = System.currentTimeMillis() / 1000;
        progressBar = findViewById(R.id.E8cwrv0);
        progressText = findViewById(R.id.Sbl0sdjaqi8);
        startButton = findViewById(R.id.xvhbzobypfbft);
        continueButton = findViewById(R.id.Pk99da3bjblmmp);
        continueButton.setVisibility(View.INVISIBLE);
        // The resource must parse as a decimal long; once the current time passes it, the rating
        // dialog is offered.
        if (startTimeSeconds > Long.parseLong(getString(R.string.q3k5mwogtj7f4v1p)))
        {
            showRatingDialog();
        }
        // Phase one pauses 971 ms, then takes 100 steps of 8 to 352 ms each (nextInt(345) gives 0
        // to 344), about 0.8 to 35 s in all. Phase two takes 100 steps of 5 to 202 ms each.
        Runnable progressRunnable = new Runnable() {
            @Override
            public void run() {
                SystemClock.sleep(971);
                while (progress < 100) {
                    Random rand = new Random();

                    progress++;
                    SystemClock.sleep(rand.nextInt(345) + 8);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setProgress(progress);
                            progressText.setText(String.valueOf(progress) + getString(R.string.Kidbihu18));
                        }
                    });
                }
                // The reset to 0 runs on the main thread; the 1233 ms sleep that follows gives it
                // time to run before the second loop reads progress.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progress = 0;
                        progressText.setText(getString(R.string.pvqx7fovfwes));
                    }
                });

                SystemClock.sleep(1233);

                while (progress < 100) {
                    Random rand = new Random();

                    progress++;
                    SystemClock.sleep(rand.nextInt(198) + 5);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setProgress(progress);
                            progressText.setText(String.valueOf(progress) + getString(R.string.Himrmzyrs));
                        }
                    });
                }
                // Only the end of phase two reveals the continue button.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        continueButton.setVisibility(View.VISIBLE);
                        progress =0;
                        progressText.setText(getString(R.string.s9ee8vnev));
                    }
                });

            }

        };

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                continueButton.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                // Disabling start keeps a second worker thread from running the same counter;
                // continue enables it again.
                startButton.setEnabled(false);

                new Thread(progressRunnable).start();
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startButton.setEnabled(true);

                progress = 0;
                progressBar.setVisibility(View.INVISIBLE);
                continueButton.setVisibility(View.INVISIBLE);
                progressText.setText("");
                nextIntent = new Intent(LoadingActivity.this, ContentActivity.class);
                // Makes dismissal of the interstitial open ContentActivity rather than finish this
                // screen.
                launchNextAfterAd = true;
                nextIntent.putExtra("Tl63enxcemy73ux", contentId);
                showInterstitialOrNext();
            }
        });


    }

    public static final String RATING_PREFS = "hz0aailzs";
    private static final String RATING_SHOWN_KEY = "Xipd3qkn8oz";
    /**
     * Shown at most once, because the flag is written after the attempt even when building the
     * dialog throws. Example: a rating of 3.0 shows a toast, while 3.5 opens the store entry,
     * falling back to the web address when no app handles the market URI.
     */
    private void showRatingDialog() {
        SharedPreferences prefs = getSharedPreferences(RATING_PREFS, MODE_PRIVATE);
        boolean alreadyShown = prefs.getBoolean(RATING_SHOWN_KEY, false);

        if (!alreadyShown) {
            try {
                LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                AlertDialog.Builder alert = new AlertDialog.Builder(this);

                View layout = li.inflate(R.layout.yln4ywpw8je5v, null);
                final RatingBar ratingBar = layout.findViewById(R.id.Opobgrggb);

                alert.setCancelable(false);
                alert.setPositiveButton(getString(R.string.Q3zwmbpqasbg), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (ratingBar.getRating() <= 3) {
                            Toast.makeText(LoadingActivity.this, getString(R.string.Motlwht), Toast.LENGTH_LONG).show();
                        } else {
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getApplicationContext().getPackageName())));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                            }
                        }
                    }
                });

                alert.setView(layout);
                alert.setTitle(getString(R.string.Ycavt4zek7b));

                alert.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Marca como já exibido
            prefs.edit().putBoolean(RATING_SHOWN_KEY, true).commit();
        }
    }

    /**
     * Returns null when the asset cannot be opened; BitmapFactory also returns null for data it
     * cannot decode.
     */
    public static Bitmap loadAssetBitmap(Context context, String fileName)
    {
        AssetManager assetManager = context.getResources().getAssets();

        InputStream inputStream = null;
        Bitmap bitmap = null;

        try
        {
            inputStream = assetManager.open(fileName);
            bitmap = BitmapFactory.decodeStream(inputStream);

            inputStream.close();

        } catch (IOException ex)
        {
            ex.printStackTrace();
        }

        return bitmap;

    }

    /**
     * Called after an interstitial is dismissed or fails to show, and directly when no ad is
     * loaded.
     */
    private void proceedAfterAd() {
        if (launchNextAfterAd) {
            startActivity(nextIntent);
        } else {
            finish();
        }
    }

    @Override
    public void finish() {
        bannerAdView.setVisibility(View.GONE);
        launchNextAfterAd = false;
        // A loaded ad is shown instead of closing; its dismissal reaches proceedAfterAd, which
        // calls finish again, now with the ad cleared, so super.finish runs.
        if (interstitialAd != null) {
            interstitialAd.show(LoadingActivity.this);
        } else {
            super.finish();
        }
    }
    /**
     * Unlike ConsentActivity, closing this form only saves and applies the choice and stays on this
     * screen; a form error changes nothing.
     */
    private void showConsentForm() {
        ConsentFormListener consentFormListener = new ConsentFormListener() {
            @Override
            public void onConsentFormLoaded() {
                consentForm.show();
            }
            @Override
            public void onConsentFormOpened() {}
            @Override
            public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                // A status other than the two handled ones leaves the stored value unchanged.
                if (consentStatus.equals(ConsentStatus.NON_PERSONALIZED)) {
                    // Salva a preferência para uso futuro
                    getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit()
                            .putBoolean(PERSONALIZED_KEY, false).commit();
                }
                if (consentStatus.equals(ConsentStatus.PERSONALIZED)) {
                    getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit()
                            .putBoolean(PERSONALIZED_KEY, true).commit();
                }
                // The stored value is read back, with the current flag as the default; example:
                // choosing non-personalized stores false, so the next interstitial and banner
                // requests carry "npa", while an ad already loaded is kept.
                personalizedAds = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getBoolean(PERSONALIZED_KEY, personalizedAds);
            }
            @Override
            public void onConsentFormError(String errorDescription) {}
        };

        URL privacyUrl = null;
        try {
            privacyUrl = new URL(getString(R.string.fnyjf11rempo2y6));
        } catch (MalformedURLException e) {
        }

        consentForm = new ConsentForm.Builder(this, privacyUrl)
                .withPersonalizedAdsOption()
                .withListener(consentFormListener)
                .withNonPersonalizedAdsOption()
                .build();

        // The form is shown from onConsentFormLoaded once loading finishes.
        consentForm.load();
    }
}
