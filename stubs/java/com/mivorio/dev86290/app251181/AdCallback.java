// Stand-in for the banner ad callback: no ad ever loads, so nothing calls it.
package com.mivorio.dev86290.app251181;

public interface AdCallback {
}
