// Stand-in for Google Analytics v3's opt-out listener (no registry serves that jar).
package com.google.analytics.tracking.android;

public interface as {
	void a(boolean optOut);
}
