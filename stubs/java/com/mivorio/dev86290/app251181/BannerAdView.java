// Stand-in for the banner ad view wrapper: holds no view.
package com.mivorio.dev86290.app251181;

public abstract class BannerAdView {
}
