/*
 * Replaces the ContextImpl shadow so that service intents are validated only when the app's target
 * SDK is Lollipop or later; below that, implicit intents start services unchecked.
 */
package com.mivorio.dev86290.app251181;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The host's part: Android refuses implicit service intents only from apps that target Lollipop or later,
 * as the platform's ContextImpl does; Robolectric's own shadow refuses them whatever the target.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class TargetSdkServiceIntents extends ShadowContextImpl {
	@Override
	protected void validateServiceIntent(Intent service) {
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
			super.validateServiceIntent(service);
		}
	}
}
