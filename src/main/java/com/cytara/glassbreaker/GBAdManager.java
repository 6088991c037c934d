package com.cytara.glassbreaker;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in for the game's ad manager. No ad network is linked, so no banner is ever loaded and
 * the banner container stays empty.
 */
public class GBAdManager {

	public static GBAdManager instance = null;

	private final View mBannerContainer;

	public GBAdManager(Activity activity) {
		mBannerContainer = activity.findViewById(R.id.homer_banner_container);
		instance = this;
	}

	/**
	 * The banner container's height in pixels; 0 while it holds no banner.
	 */
	public int GetBannerHeight() {
		return mBannerContainer.getHeight();
	}
}
