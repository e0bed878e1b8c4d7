package com.evvito.mod_portals;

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

import androidx.annotation.NonNull;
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

public class PortalLoadingActivity extends AppCompatActivity {

    public static final String PREFS_NAME = "Msp8y8kvjbxju";
    private static final String PERSONALIZED_ADS_KEY = "p3ta2o09wvbtv3";
    private ProgressBar progressBar;
    private Button startButton;
    private Button continueButton;
    private TextView progressText;
    String portalId;
    String imageVariant = "3";
    private InterstitialAd interstitialAd;
    private AdView bannerAdView;
    private Intent nextIntent;
    private boolean launchNextOnClose;

    //Main thread is the default "UI" thread, so we will use a runnable handler to run on that thread when we need to update the UI
    private Handler handler = new Handler();
    //Progress is a simple integer to increase the progress bar
private volatile int progress = 0;




   @Override
    public void onResume(){
       super.onResume();
       //Load ads if no interstitial is waiting to be shown.
       if (interstitialAd == null){
           // A non-null interstitial is still waiting to be shown, so no second load is started.
           loadInterstitialAd();
       }
    }

    private boolean personalizedAds;

      private void loadInterstitialAd(){
         //Load an appropriate type of interstitial ad depending on the user consent.
         AdRequest adRequest;
         // When the flag is false, the request carries npa=1. When it is true, a plain request is
         // sent.
         if (!personalizedAds) {
              //For if personalized is NOT consented
              Bundle extras = new Bundle();
              extras.putString("npa","1");
              adRequest = new AdRequest.Builder()
                      .addNetworkExtrasBundle(AdMobAdapter.class,extras)
                      .build();
          } else {
             //For personalized
             adRequest = new AdRequest.Builder()
                     .build();
         }
       //Load the ad
       InterstitialAd.load(this, getString(R.string.interstitial_ad_unit_id), adRequest, new InterstitialAdLoadCallback() {
          @Override
          public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
              interstitialAd = null;
              // The banner loads after the interstitial attempt ends either way, so both requests
              // never run at once.
              loadBannerAd(); //Start loading the banner ad once the interstitial load has finished or failed.
          }

          @Override
          public void onAdLoaded(@NonNull InterstitialAd ad) {
             interstitialAd = ad;
             interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
               //Set specific functions if it was dismissed from screen (finished) or showed
                 @Override
                 public void onAdDismissedFullScreenContent(){
                   // With launchNextOnClose set, this starts the destination and leaves this
                   // activity in the back stack. Otherwise it finishes.
                   launchNextOrFinish(); //launches directly if intended, or finishes current activity.
                 }
                 @Override
                 public void onAdShowedFullScreenContent(){
                   // Nulling the ad once it is on screen stops finish from showing it again. It
                   // also lets onResume load a fresh one when the user returns.
                   interstitialAd = null; //null out ad to prevent interstitials on back press/etc.
                 }

                 @Override
                 public void onAdFailedToShowFullScreenContent(AdError adError){
                   interstitialAd = null;
                   // A show failure takes the same path as a dismissal, so the user is never left
                   // waiting on an ad.
                   launchNextOrFinish();
                 }

                 }
                 );
             loadBannerAd();
          }
       });
      }

      //Load a banner ad
    private void loadBannerAd(){
        //Create AdRequest based on whether personalized ads were consented or not
        AdRequest adRequest;
        // Same rule as in loadInterstitialAd: false adds npa=1.
        if (!personalizedAds) {
              //For if personalized is NOT consented
            Bundle extras = new Bundle();
        extras.putString("npa","1");
        adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class,extras)
                .build();
        } else {
            //For personalized
            adRequest = new AdRequest.Builder()
                    .build();
        }
        //Start loading the actual ad
        bannerAdView.loadAd(adRequest);
        //Add an event listener for if it loads or fails, so we can show it when we have it or hide it if there's an error.
bannerAdView.setAdListener(new AdListener() {
    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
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
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.portal_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_consent) {

            // Errors from the consent form are ignored, so the menu action does nothing visible on
            // failure.
            try {
                //Show the ad consent form.
                showConsentForm();
            } catch (Exception e) {

            }
            return true;
        }
        if (id == R.id.action_privacy_policy) {
            //Open the privacy policy page in the browser.
            Uri uri = Uri.parse(getString(R.string.privacy_policy_url));
            try {
                // Errors such as a missing browser are ignored, and the item still counts as
                // handled.
                startActivity(new Intent(Intent.ACTION_VIEW,uri));

            } catch (Exception e) {

            }

            return true;
        }

        if (id == R.id.action_website) {
            Uri uri = Uri.parse(getString(R.string.website_url));
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, uri));

            } catch (Exception e) {

            }

            return true;
        }

        // Every menu item is reported as handled, even ids not matched above.
        return true;

    }

    private void showInterstitial(){
        //Hide banners
        bannerAdView.setVisibility(View.GONE);
        if (interstitialAd != null) {
            interstitialAd.show(this);
        } else { //If it's null we can assume it's malformed or doesn't exist for whatever reason
            // With no ad available, the flow moves on at once.
            launchNextOrFinish(); //So in that case we'll immediately launch the next activity or finish this one, so the user is not locked in
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_portal_loading);

        bannerAdView = findViewById(R.id.bannerAdView);

        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        // Defaults to false (non-personalized) when nothing has been stored yet. The consent form
        // in the menu updates it.
        personalizedAds = settings.getBoolean(PERSONALIZED_ADS_KEY,
                false);

        ImageView imgView = findViewById(R.id.portalImage);
        //The portal to show is passed in the intent.
        portalId = getIntent().getStringExtra("Tl63enxcemy73ux");

        imgView.setAdjustViewBounds(true);

        imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        String basePath = "ufywy7ok/kz1d7kjwehl3guf72";

        // The path is basePath, then imageVariant, then portalId, then ".jpg". A missing extra
        // makes portalId null, and Java concatenation puts the text "null" into the path.
        String imagePath = basePath + imageVariant + portalId + ".jpg";
        Bitmap picture = loadAssetBitmap(this, imagePath);

        imgView.setImageBitmap(picture);

       progressBar = findViewById(R.id.progressBar);

        progressText = findViewById(R.id.progressText);

        startButton = findViewById(R.id.startButton);

        continueButton = findViewById(R.id.continueButton);

        continueButton.setVisibility(View.INVISIBLE);
        //Fills the progress bar twice on a background thread, then shows the continue button.
        final Runnable progressRunnable = new Runnable() {
            @Override
            public void run() {
                // progress is written on this background thread and read by the posted runnables.
                // Each post shows the value at the time it runs, which may be later than the value
                // when it was posted.
                SystemClock.sleep(971);
                //First phase: one step at a time with a random pause between steps.
                while (progress < 100) {
                    Random rand = new Random();
                    progress += 1;
                    // Each step pauses 8 to 363 ms, so 100 steps take roughly 0.8 to 36 s.
                    SystemClock.sleep(rand.nextInt(356)+8);
                    //Post the UI update to the main thread
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setProgress(progress);
                            progressText.setText(String.valueOf(progress) + getString(R.string.progress_suffix_first));
                        }
                    });

                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The reset runs on the main thread. The second loop below starts only
                        // once progress is back below 100, which relies on this post having run
                        // during the 1233 ms sleep.
                        progress = 0;
                        progressText.setText(getString(R.string.first_phase_done));
                    }
                });
                //Delay between the two phases.
                SystemClock.sleep(1233);

                while (progress < 100) {
                    //Second phase, with shorter random pauses.
                    Random rand = new Random();
                    progress += 1;
                    // Pauses of 5 to 232 ms, so this phase takes roughly 0.5 to 23 s.
                    SystemClock.sleep(rand.nextInt(228)+5);
                    //Post the UI update to the main thread
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setProgress(progress);
                            progressText.setText(String.valueOf(progress) + getString(R.string.progress_suffix_second));
                        }
                    });

                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The continue button appears only after both phases have reached 100.
                        continueButton.setVisibility(View.VISIBLE);
                        progress = 0;
                        progressText.setText(getString(R.string.second_phase_done));

                    }
                });
            }
        };

        //The start button makes the progress bar visible and starts the loading thread.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                continueButton.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                // Disabling start keeps a second loading thread from running against the same
                // progress field.
                startButton.setEnabled(false);
                new Thread(progressRunnable).start();
            }

        });


        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                startButton.setEnabled(true);
                progress = 0;
                progressBar.setVisibility(View.INVISIBLE);
                continueButton.setVisibility(View.INVISIBLE);
                //Here, we do some things just to cleanup the progress text
                progressText.setText("");
                //and then we make an intent to start the portal destination
                nextIntent = new Intent(PortalLoadingActivity.this, ContentActivity.class);
                // Set before showInterstitial, so whichever ad callback fires next starts the
                // destination.
                launchNextOnClose = true;
                //We pass the portal variable into the new intent
                nextIntent.putExtra(
                        "Tl63enxcemy73ux",portalId);
                //The next activity starts once the interstitial is closed or missing.
                showInterstitial();
            }

        });
    }

    /**
     * Returns null when the asset cannot be opened or read, or when BitmapFactory cannot decode
     * it.
     */
    public static Bitmap loadAssetBitmap(Context context, String path ){
      AssetManager assets = context.getResources().getAssets();
        Bitmap bm =null;
        //Open the asset, decode it and close the stream.
        try {
            InputStream is = assets.open(path);
            bm = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        //Spits back the bitmap, or null if it could not be read
        return bm;

    }

    private void launchNextOrFinish() {
        if (launchNextOnClose) {
            startActivity(nextIntent);
        } else {
            finish();
        }
    }

       @Override
    public void finish(){
        //Override - hide the banner.
        bannerAdView.setVisibility(View.GONE);
        // Clearing the flag makes any later dismissal or show failure end in finishing, not in
        // launching the destination.
        launchNextOnClose = false; //If we finish, then we'll also abort one being launched if it immediately lands here

        // A loaded interstitial is shown instead of finishing at once. Its dismissal calls finish
        // again, and because onAdShowedFullScreenContent has nulled the field by then, that second
        // call reaches super.finish.
        if (interstitialAd != null){
            //if we have the interstitial loaded, show it
            interstitialAd.show(this);
        } else {
            //Otherwise just back out
            super.finish();
        }
    }

    //Consent form stuff
    private ConsentForm consentForm;
    private void showConsentForm(){

        // Stays null if the string is not a valid URL.
        URL privacyUrl = null;
        try {
            privacyUrl = new URL(getString(R.string.privacy_policy_url));
        } catch (MalformedURLException e) {
        }


        consentForm = new ConsentForm.Builder(this, privacyUrl)

                .withPersonalizedAdsOption()
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // The form can only be shown after it has finished loading, so show is
                        // called from this callback.
                        consentForm.show();
                    }

                    @Override
                    public void onConsentFormOpened() {
                        // Consent form was displayed.
                    }

                    @Override
                    public void onConsentFormClosed(
                            ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // commit writes synchronously. The field personalizedAds is updated too,
                        // so the next ad requests follow the choice.
                        if(consentStatus.equals(ConsentStatus.NON_PERSONALIZED))
                            getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putBoolean(PERSONALIZED_ADS_KEY,false).commit();
                        if(consentStatus.equals(ConsentStatus.PERSONALIZED))
                            getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putBoolean(PERSONALIZED_ADS_KEY,true).commit();
                        personalizedAds = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getBoolean(PERSONALIZED_ADS_KEY, personalizedAds);

                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {

                    }
                })
                .withNonPersonalizedAdsOption()
                .build();

     consentForm.load();

     }

}
