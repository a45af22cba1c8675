// Stand-in for the ad network's AdRequest (no ad service here): only what MainActivity calls.
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
