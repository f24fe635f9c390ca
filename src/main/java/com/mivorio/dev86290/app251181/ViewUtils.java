/*
 * A null-tolerant wrapper over findViewById, so callers need no null check of their own.
 */
package com.mivorio.dev86290.app251181;

import android.view.View;

/**
 * View lookups. A null container finds nothing.
 */
final class ViewUtils {

	static View findView(View container, int id) {
		return (container != null) ? container.findViewById(id) : null;
	}
}
