/*
 * Stand-in for the maker's ad service (com.kovacnicaCmsLibrary), which no registry serves:
 * a native ad as it is given, with nothing to register and no view that must be shown.
 */
package com.kovacnicaCmsLibrary.models;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class CMSAd {

	String name, callToAction, pictureLink;

	public CMSAd(String name, String callToAction, String pictureLink) {
		this.name = name;
		this.callToAction = callToAction;
		this.pictureLink = pictureLink;
	}

	public String getName() {
		return name;
	}

	public String getCallToAction() {
		return callToAction;
	}

	public String splashHorizontalLink() {
		return pictureLink;
	}

	public void registerViewForInteraction(Activity activity, View view) {
	}

	public View mustIncludeView(Context context) {
		return null;
	}
}
