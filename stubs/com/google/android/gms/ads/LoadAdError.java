/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves (see README).
 * Not the real SDK: it serves no ads and reaches no network.
 */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
