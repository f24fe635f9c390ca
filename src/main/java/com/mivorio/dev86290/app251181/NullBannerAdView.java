/*
 * A BannerAdView subclass that adds nothing to its parent.
 */
package com.mivorio.dev86290.app251181;

public final class NullBannerAdView extends BannerAdView
{
}
