/*
 * Static helpers for network use: resolving a relative media path against a base URL, checking
 * connectivity through ConnectivityManager, and probing a URL with an HTTP HEAD request. Failures
 * are printed and then reported through the return value, an empty string or false.
 */
package com.mivorio.dev86290.app251181;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.URLUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;

public final class NetworkUtils {
  public static String resolveUrl(String pathOrUrl, String baseUrl) {
    String result = "";
    if (pathOrUrl != null) {
      // http:, https: and rtsp: addresses, matched case-insensitively, come back unchanged without
      // being parsed.
      if ((pathOrUrl.length() > 4 && "http:".equalsIgnoreCase(pathOrUrl.substring(0, 5))) ||
          (pathOrUrl.length() > 5 && "https:".equalsIgnoreCase(pathOrUrl.substring(0, 6))) ||
          (pathOrUrl.length() > 4 && "rtsp:".equalsIgnoreCase(pathOrUrl.substring(0, 5)))) {
        result = pathOrUrl;
      } else {
        try {
          URI resolved = new URI(baseUrl).resolve(new URI(pathOrUrl));
          if (resolved != null) {
            result = resolved.toString();
            if (!URLUtil.isValidUrl(result)) {
              result = "";
            }
          }
        } catch (URISyntaxException e) {
          e.printStackTrace();
          result = "";
        }
      }
    }
    return result;
  }

  // True only for a connected network that is not a non-roaming Wi-Fi or Ethernet one
  public static boolean isNetworkAvailable(Context context) {
    NetworkInfo networkInfo = getActiveNetworkInfo(context);
    if (!(networkInfo != null && !networkInfo.isRoaming() &&
        (networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET
            || networkInfo.getType() == ConnectivityManager.TYPE_WIFI))) {
      NetworkInfo activeInfo = getActiveNetworkInfo(context);
      if (activeInfo != null && activeInfo.isConnected()) {
        return true;
      }
    }
    return false;
  }

  public static boolean isUrlReachable(String url) {
    boolean result = false;
    if (url != null && url.length() > 0) {
      try {
        HttpURLConnection connection = (HttpURLConnection) new URI(url).toURL().openConnection();
        try {
          // HEAD asks for the status only, and only exactly 200 counts as reachable, so 204 or 206
          // give false.
          connection.setRequestMethod("HEAD");
          int responseCode = connection.getResponseCode();
          result = responseCode == HttpURLConnection.HTTP_OK;
        } finally {
          // Disconnects whether or not reading the response code fails.
          connection.disconnect();
        }
      } catch (URISyntaxException e) {
        e.printStackTrace();
      } catch (MalformedURLException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return result;
  }

  /**
   * The result may be null when no network is active, which both checks above handle.
   */
  private static NetworkInfo getActiveNetworkInfo(Context context) {
    return (((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))).
        getActiveNetworkInfo();
  }
}
