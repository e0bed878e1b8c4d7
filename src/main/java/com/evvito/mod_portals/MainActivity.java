/*
 * Runs a start screen that offers six numbered portal entries and puts ads in front of them.
 * onCreate reads the stored personalized-ads choice and wires twelve click listeners, an image
 * button and a text button per portal. Each listener stores an Intent for PortalSplashActivity,
 * with an extra from "1" to "6", in portalIntent and then calls showInterstitialAd. onResume
 * starts an interstitial load whenever none is held, keeps a loading layout up until that load
 * ends either way, and then requests the banner. The interstitial's callbacks start the stored
 * Intent once the ad is dismissed or fails to show, so portalIntent must be set before an ad is
 * shown.
 */
package com.evvito.mod_portals;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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

import java.net.MalformedURLException;
import java.net.URL;

public class MainActivity extends AppCompatActivity
{
    /**
     * Holds the loaded interstitial that has not been shown yet. Null means none, which makes
     * onResume start a new load and makes showInterstitialAd go straight to the portal.
     */
    private InterstitialAd interstitialAd;
    /**
     * The Intent built by the last portal click, started by launchPortal either after the ad or
     * directly. It stays null until a click happens.
     */
    private Intent portalIntent;
    private AdView bannerAd;
    /**
     * Chooses, for both ad types, between a plain AdRequest and one carrying the non-personalized
     * flag. It is read once in onCreate and refreshed when the consent form closes, so only
     * requests built after that see the new value.
     */
    private boolean personalizedAds;
    /**
     * Shown while the interstitial loads. onResume swaps it with contentLayout, and both load
     * callbacks swap them back, so the portal buttons stay hidden until the load finishes or
     * fails.
     */
    private LinearLayout loadingLayout;
    private LinearLayout contentLayout;
    private ConsentForm consentForm;
    /**
     * Key of the stored boolean, kept in the preferences file named by PREFS_NAME. It is written
     * in onConsentFormClosed and read in onCreate.
     */
    private static final String PERSONALIZED_ADS_KEY="p3ta2o09wvbtv3";
    public static final String PREFS_NAME = "Msp8y8kvjbxju";

    @Override
    public void onResume()
    {
        super.onResume();

        // A null ad means the last one was shown, failed to show, or none has loaded yet. A held
        // ad is kept across resumes so it is not requested twice.
        if (interstitialAd==null)
        {
            loadingLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            loadInterstitialAd();
        }
    }

    private void loadInterstitialAd()
    {
        AdRequest adRequest;
        if(!personalizedAds){
            Bundle extras = new Bundle();
            // The AdMob "npa" extra set to "1" asks for non-personalized ads. Without this bundle
            // the request allows personalized ones.
            extras.putString("npa", "1");

            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }

        // Loads asynchronously, and the callback runs later on success or failure. Both paths
        // reveal the content and then request the banner, so the banner is requested only after
        // the interstitial load has ended.
        InterstitialAd.load(this,getString(R.string.ly6fwhhqc), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd tempAd) {
                contentLayout.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
                interstitialAd = tempAd;
                // These callbacks decide when the portal opens: only after the user closes the ad
                // or when the ad cannot be shown.
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        launchPortal();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Cleared as soon as the ad appears, so each interstitial is used once.
                        // The next onResume then loads a fresh one.
                        interstitialAd=null;
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Without a shown ad the user still reaches the portal, and clearing the
                        // field lets onResume load another.
                        interstitialAd=null;
                        launchPortal();
                    }
                });
                loadBannerAd();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                contentLayout.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
                // With no ad held, a click makes showInterstitialAd call launchPortal directly.
                interstitialAd = null;
                loadBannerAd();
            }

        });
    }

    /**
     * Requests a banner under the same personalization rule as the interstitial. The listener
     * shows the view only when an ad arrives and hides it on failure, so an empty banner takes no
     * space.
     */
    private void loadBannerAd()
    {
        AdRequest adRequest;
        if(!personalizedAds){
            Bundle extras = new Bundle();
            extras.putString("npa", "1");

            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }

        bannerAd.loadAd(adRequest);
        bannerAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
                bannerAd.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError)
            {
                bannerAd.setVisibility(View.GONE);

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflates the menu whose link, consent form and privacy policy items are handled in
        // onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.sgswznv, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Uri uri;
        // Each case swallows exceptions, for example when no app can handle the link, so a failure
        // leaves the screen unchanged. Every branch returns true.
        switch(item.getItemId())
        {
            case R.id.zqsdc9xnk1g5:
                //User clicks the link item, open it with a view intent
                uri = Uri.parse(getString(R.string.rb86pq1gdrqgkubxg));
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                }
                catch (Exception e) { }
                break;
            case R.id.U6t671nl1:
                //User wants to view ads consent form
                try
                {
                    loadConsentForm();
                }
                catch (Exception e) { }
                break;
            case R.id.jspmxa1xnl4d0kupm:
                //User wants to view privacy policy
                uri = Uri.parse(getString(R.string.Cpnqonqnwcct));
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                }
                catch (Exception e) { }
        }
        return true;
    }

    /**
     * Hides the banner before either path runs. It stays gone until loadBannerAd runs after the
     * next interstitial load ends.
     */
    private void showInterstitialAd()
    {
        bannerAd.setVisibility(View.GONE);
        // With an ad, the portal starts from the ad's dismiss or show-failure callback; without
        // one, it starts at once.
        if (interstitialAd != null) {
            interstitialAd.show(this);
        } else {
            launchPortal();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The theme is set after super.onCreate but before setContentView, so the inflated layout
        // uses it.
        setTheme(R.style.Xkl1b1k2vo3wdeo);
        setContentView(R.layout.activity_main);
        bannerAd=findViewById(R.id.bannerAdView);
        // When nothing is stored yet, non-personalized ads are assumed. The consent form in the
        // menu updates the value.
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        personalizedAds = settings.getBoolean(PERSONALIZED_ADS_KEY,false);
        contentLayout=findViewById(R.id.Rsfreyuvmu2eulh);
        loadingLayout=findViewById(R.id.fsrvvsys79ux);
        ImageButton port1Button=findViewById(R.id.nanee7hm2oss60);
        TextView port1Text=findViewById(R.id.fyghm8cqic);
        // Each label is a shared resource string followed by " # " and the portal number, for
        // example " # 3" for the third. The numbers match the extra that the listeners put.
        port1Text.setText(getString(R.string.O4ckycrwpcqivtphi)+" # 1");
        port1Button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The image button and the text button of a portal build the same Intent. The
                // extra value "1" to "6" is the only extra put to tell the portals apart.
                portalIntent = new Intent(MainActivity.this,PortalSplashActivity.class);
                portalIntent.putExtra("Hvjheqnkvc","1");
                showInterstitialAd();
            }
        });
        Button lnk1Button=findViewById(R.id.cvt1ygroe3t8);
        lnk1Button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                portalIntent = new Intent(MainActivity.this,PortalSplashActivity.class);
                portalIntent.putExtra("Hvjheqnkvc","1");
                showInterstitialAd();
            }
        });
        ImageButton port2Button=findViewById(R.id.R8ywemoo9werfca);
        TextView port2Text=findViewById(R.id.kjsywjiykvzbhiv);
        port2Text.setText(getString(R.string.O4ckycrwpcqivtphi)+" # 2");
        port2Button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                portalIntent = new Intent(MainActivity.this,PortalSplashActivity.class);
                portalIntent.putExtra("Hvjheqnkvc","2");
                showInterstitialAd();
            }
        });
        Button lnk2Button=findViewById(R.id.qhqoppak);
        lnk2Button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                portalIntent = new Intent(MainActivity.this,PortalSplashActivity.class);
                portalIntent.putExtra("Hvjheqnkvc","2");
                showInterstitialAd();
            }
        });
        ImageButton port3Button=findViewById(R.id.ucevxcp76s);
        TextView port3Text=findViewById(R.id.ugis08rcopou);
        port3Text.setText(getString(R.string.O4ckycrwpcqivtphi)+" # 3");
        port3Button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                portalIntent = new Intent(MainActivity.this,PortalSplashActivity.class);
                portalIntent.putExtra("Hvjheqnkvc","3");
                showInterstitialAd();
            }
        });
        Button lnk3Button=findViewById(R.id.hpq9aykf);
        lnk3Button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                portalIntent = new Intent(MainActivity.this,PortalSplashActivity.class);
                portalIntent.putExtra("Hvjheqnkvc","3");
                showInterstitialAd();
            }
        });
        ImageButton port4Button=findViewById(R.id.rtlym67etev);
        TextView port4Text=findViewById(R.id.Lwa8rmhvign9ymd9);
        port4Text.setText(getString(R.string.O4ckycrwpcqivtphi)+" # 4");
        port4Button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                portalIntent = new Intent(MainActivity.this,PortalSplashActivity.class);
                portalIntent.putExtra("Hvjheqnkvc","4");
                showInterstitialAd();
            }
        });
        Button lnk4Button=findViewById(R.id.Olqfumlwjvpmkt);
        lnk4Button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                portalIntent = new Intent(MainActivity.this,PortalSplashActivity.class);
                portalIntent.putExtra("Hvjheqnkvc","4");
                showInterstitialAd();
            }
        });
        ImageButton port5Button=findViewById(R.id.q6rre2aqted);
        TextView port5Text=findViewById(R.id.L8dgajkcm7);
        port5Text.setText(getString(R.string.O4ckycrwpcqivtphi)+" # 5");
        port5Button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                portalIntent = new Intent(MainActivity.this,PortalSplashActivity.class);
                portalIntent.putExtra("Hvjheqnkvc","5");
                showInterstitialAd();
            }
        });
        Button lnk5Button=findViewById(R.id.Wb1cjiycugw8);
        lnk5Button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                portalIntent = new Intent(MainActivity.this,PortalSplashActivity.class);
                portalIntent.putExtra("Hvjheqnkvc","5");
                showInterstitialAd();
            }
        });
        ImageButton port6Button=findViewById(R.id.Rf5xq8hlss);
        TextView port6Text=findViewById(R.id.k6nlosqar6733mgxq);
        port6Text.setText(getString(R.string.O4ckycrwpcqivtphi)+" # 6");
        port6Button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                portalIntent = new Intent(MainActivity.this,PortalSplashActivity.class);
                portalIntent.putExtra("Hvjheqnkvc","6");
                showInterstitialAd();
            }
        });
        Button lnk6Button=findViewById(R.id.Ihlotx49h9gplld);
        lnk6Button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                portalIntent = new Intent(MainActivity.this,PortalSplashActivity.class);
                portalIntent.putExtra("Hvjheqnkvc","6");
                showInterstitialAd();
            }
        });

    }

    /**
     * Starts whatever portalIntent holds. It is reached from showInterstitialAd or from the ad
     * callbacks, and both follow a click that set the field.
     */
    private void launchPortal()
    {
        startActivity(portalIntent);
    }

    /**
     * Builds a consent form that links the privacy policy resource and offers both ad options,
     * then loads it.
     */
    private void loadConsentForm()
    {
        URL privacyUrl = null;
        try {
            privacyUrl = new URL(getString(R.string.Cpnqonqnwcct));
        } catch (MalformedURLException e) {
            // Ignored, the form is built with a null URL.
        }
        // The two option calls add the choices whose result onConsentFormClosed stores.
        // consentForm is assigned before load, so the listener can call show on it.
        this.consentForm = new ConsentForm.Builder(this, privacyUrl)
                .withPersonalizedAdsOption()
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // Consent form loaded successfully.
                        consentForm.show();
                    }

                    @Override
                    public void onConsentFormOpened() {
                        // Consent form was displayed.
                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Only the two explicit statuses write the preference. Any other status,
                        // such as UNKNOWN, leaves the stored value untouched.
                        if(consentStatus.equals(ConsentStatus.NON_PERSONALIZED)){
                            SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                            // commit writes synchronously, so the read below already sees the new
                            // value.
                            settings.edit().putBoolean(PERSONALIZED_ADS_KEY, false).commit();
                        }
                        if(consentStatus.equals(ConsentStatus.PERSONALIZED)){
                            SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                            settings.edit().putBoolean(PERSONALIZED_ADS_KEY, true).commit();
                        }
                        // Reloads the field from storage, falling back to its current value when
                        // nothing is stored. Choosing PERSONALIZED, for example, stores true and
                        // the field becomes true, which affects later ad requests but not ads
                        // already loaded.
                        personalizedAds = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getBoolean(PERSONALIZED_ADS_KEY, personalizedAds);
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        // Consent form error.
                    }
                })
                .withNonPersonalizedAdsOption()
                .build();
        // Starts the asynchronous load, after which onConsentFormLoaded shows the form.
        consentForm.load();
    }
}
