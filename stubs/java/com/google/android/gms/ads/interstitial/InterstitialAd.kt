// Stand-in for the Google Mobile Ads interstitial class (not available here); the app only holds a null one.
package com.google.android.gms.ads.interstitial

/**
 * No members, unlike the real class.
 */
abstract class InterstitialAd
