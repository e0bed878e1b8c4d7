/*
 * Stand-in for the Google Mobile Ads consent SDK, which no registry here serves (see README).
 * Not the real SDK: it knows no location and reaches no network.
 */
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String errorDescription);
}
