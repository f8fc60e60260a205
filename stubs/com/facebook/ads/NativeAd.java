// Stand-in for the Facebook Audience Network SDK's NativeAd class: no ad service can be reached
// here, so a NativeAd never holds ad content.
package com.facebook.ads;

/**
 * A native ad. It carries no data because no ad is ever loaded.
 */
public class NativeAd implements Ad {
}
