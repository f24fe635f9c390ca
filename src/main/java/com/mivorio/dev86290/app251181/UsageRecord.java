/*
 * Plain mutable holder with two package-visible fields and no constructor logic.
 */
package com.mivorio.dev86290.app251181;

import android.content.ComponentName;

/**
 * One past choice of an app in the share chooser, with its weight.
 */
final class UsageRecord {
	ComponentName activity;
	float weight;
}
