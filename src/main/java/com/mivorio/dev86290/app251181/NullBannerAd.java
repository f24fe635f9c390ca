/*
 * A BannerAd that does nothing: it reports itself unavailable, creates no view, gives 0 for its
 * layout and placeholder resources, and attachTo returns false, so it can stand where no ad should
 * show.
 */
package com.mivorio.dev86290.app251181;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class NullBannerAd extends BannerAd
{

  public NullBannerAd()
  {
  }

  @Override
  public final View createView(LayoutInflater inflater)
  {
    return null;
  }

  @Override
  protected final int getLayoutResId()
  {
    return 0;
  }

  @Override
  protected final int getPlaceholderResId()
  {
    return 0;
  }

  @Override
  public final boolean isAvailable(Activity activity)
  {
    return false;
  }

  @Override
  protected final boolean isViewReady(View view)
  {
    return false;
  }

  @Override
  protected final boolean isVisible()
  {
    return false;
  }

  @Override
  public final boolean attachTo(Activity activity, ViewGroup group, AdCallback callback)
  {
    return false;
  }
}
