/*
 * Decides whether ads may be personalized and then moves on to MainActivity. onCreate starts a
 * consent-status request for one publisher id. In the EEA or an unknown region, the returned
 * status picks personalized or non-personalized ads, or shows a consent form when it is UNKNOWN;
 * elsewhere ads are personalized. The branches end in initAdsAndProceed, which initializes Mobile
 * Ads, stores the boolean choice in shared preferences and then replaces this screen with
 * MainActivity. Failed status updates and form errors fall back to non-personalized ads.
 */
package com.evvito.mod_portals;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.net.MalformedURLException;
import java.net.URL;

public class ConsentActivity extends AppCompatActivity {

    /**
     * Assigned before load() is called, so the loaded callback shows this same form instance.
     */
    private ConsentForm consentForm;

    /**
     * LoadingActivity declares the same preference file and key strings, so the choice written
     * here is the one it reads on start.
     */
    public static final String PREFS_NAME = "Msp8y8kvjbxju";
    private static final String PERSONALIZED_KEY = "p3ta2o09wvbtv3";

    private void requestConsent() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String[] publisherIds = {getString(R.string.laoqhhrdnxuyy)};
        // The listener fires later, asynchronously; the screen stays as it is until one of its two
        // callbacks runs.
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                ConsentInformation consentInformation = ConsentInformation.getInstance(getBaseContext());
                if (consentInformation.isRequestLocationInEeaOrUnknown()) {
                    // UE ou região desconhecida: aplica lógica de consentimento
                    switch (consentStatus) {
                        case PERSONALIZED:
                            initAdsAndProceed(true);
                            break;
                        case NON_PERSONALIZED:
                            initAdsAndProceed(false);
                            break;
                        // UNKNOWN means no choice has been made yet, so the user is asked, and the
                        // form's callbacks call initAdsAndProceed.
                        case UNKNOWN:
                            showConsentForm();
                            break;
                    }
                } else {
                    // Fora da UE/EEA: usa anúncios personalizados por padrão
                    initAdsAndProceed(true);
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // Se não conseguir atualizar, usa anúncios não personalizados
                initAdsAndProceed(false);
            }
        });
    }
    /**
     * The choice is saved only after initialization completes; commit writes synchronously, so the
     * value is stored before MainActivity starts and reads it.
     */
    private void initAdsAndProceed(boolean isPersonalized) {
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                // Salva a escolha de consentimento (para uso posterior)
                getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
                        .edit()
                        .putBoolean(PERSONALIZED_KEY, isPersonalized)
                        .commit();

                Intent intent = new Intent(ConsentActivity.this, MainActivity.class);
                startActivity(intent);
                // Finishing takes this screen off the back stack, so pressing back in MainActivity
                // does not return here.
                finish();
            }
        });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.kykadlmp7);

        requestConsent();
    }

    private void showConsentForm()
    {
        ConsentFormListener consentFormListener = new ConsentFormListener() {
            @Override
            public void onConsentFormLoaded() {
                consentForm.show();
            }
            @Override
            public void onConsentFormOpened() {}
            @Override
            public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {



                // Any status but PERSONALIZED, such as a form dismissed undecided, leads on with
                // non-personalized ads.
                if (!consentStatus.equals(ConsentStatus.PERSONALIZED))
                {
                    initAdsAndProceed(false);
                }
                // The two checks exclude each other, so one close leads to one initAdsAndProceed
                // call.
                if (consentStatus.equals(ConsentStatus.PERSONALIZED))
                {
                    initAdsAndProceed(true);
                }
            }
            @Override
            public void onConsentFormError(String errorDescription)
            {
                // A form that cannot load or show still moves on, with non-personalized ads.
                initAdsAndProceed(false);
            }
        };
        // A malformed privacy URL is ignored, and the builder then gets null.
        URL privacyUrl = null;
        try {
            privacyUrl = new URL(getString(R.string.fnyjf11rempo2y6));
        } catch (MalformedURLException e)
        {
        }
        consentForm = new ConsentForm.Builder(this, privacyUrl)
                .withPersonalizedAdsOption()
                .withListener(consentFormListener)
                .withNonPersonalizedAdsOption()
                .build();
        // Loading is asynchronous; the form is shown from onConsentFormLoaded once it is ready.
        consentForm.load();
    }
}
