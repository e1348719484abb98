// Stand-in for Facebook Audience Network's NativeAd: a Smaato native response may carry one (type only).
package com.facebook.ads;

/**
 * Empty here, unlike Audience Network's NativeAd, which loads an ad and gives its parts.
 */
public class NativeAd {
}
