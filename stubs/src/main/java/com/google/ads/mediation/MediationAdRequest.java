/*
 * Stand-in for the legacy AdMob com.google.ads.mediation.MediationAdRequest (Google Mobile Ads),
 * an outside ad service that is not part of this build. Passed to custom banner events; nothing
 * here reads it.
 */
package com.google.ads.mediation;

public class MediationAdRequest {
}
