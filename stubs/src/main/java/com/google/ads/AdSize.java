/*
 * Stand-in for the legacy AdMob mediation banner size com.google.ads.AdSize (Google Mobile Ads),
 * an outside ad service that is not part of this build. Passed to custom banner events; nothing
 * here reads it.
 */
package com.google.ads;

public class AdSize {
}
