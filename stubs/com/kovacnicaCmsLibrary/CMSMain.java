/*
 * Stand-in for the maker's ad service (com.kovacnicaCmsLibrary), which no registry serves:
 * it shows no interstitials, and has native ads only when a caller adds them.
 */
package com.kovacnicaCmsLibrary;

import android.app.Activity;
import android.util.Log;

import com.kovacnicaCmsLibrary.models.CMSAd;

import java.util.ArrayList;

public class CMSMain {

	// the native ads the service has to show: none, as a service with nothing to fill
	public static ArrayList<CMSAd> nativeAds = new ArrayList<>();

	public static void showInterstitialForActionID(Activity activity, String actionID) {
		Log.v("CMSMain", "interstitial for " + actionID);
	}
}
