package com.google.android.gms.ads.nativead;

/**
 * Stand-in for Google Mobile Ads' NativeAd (not the real library): an opaque type only. No ad is
 * ever loaded, so no instance is ever made.
 */
public abstract class NativeAd {
}
