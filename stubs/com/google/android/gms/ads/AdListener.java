// Stand-in for the ad network's AdListener (no ad service here): only what MainActivity overrides.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}
}
