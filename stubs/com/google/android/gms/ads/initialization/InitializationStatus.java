// Stand-in for Google Mobile Ads' InitializationStatus: the stand-in has no ad adapters to report.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
