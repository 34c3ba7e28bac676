/*
 * Stand-in for AdMob's AdView (an ad service, not rebuilt here): a plain view that keeps the
 * settings the app gives it, takes no height and shows no ad.
 */
package com.admob.android.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	private int requestInterval;
	private String keywords;

	public AdView(Context context) {
		super(context);
	}

	public void setRequestInterval(int seconds) {
		requestInterval = seconds;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	/** There is no ad service to ask, so no ad is loaded. */
	public void requestFreshAd() {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), 0);
	}
}
