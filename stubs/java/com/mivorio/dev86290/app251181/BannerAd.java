// Stand-in for the banner ad wrapper that NullBannerAd extends: the members it overrides, no ad network behind them.
package com.mivorio.dev86290.app251181;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BannerAd {
	public abstract View createView(LayoutInflater inflater);

	protected abstract int getLayoutResId();

	protected abstract int getPlaceholderResId();

	public abstract boolean isAvailable(Activity activity);

	protected abstract boolean isViewReady(View view);

	protected abstract boolean isVisible();

	public abstract boolean attachTo(Activity activity, ViewGroup group, AdCallback callback);
}
