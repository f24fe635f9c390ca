package com.mivorio.dev86290.app251181;

/**
 * Only the package-private byte constructor can create it. The argument is ignored.
 */
public final class NonInstantiable {

	private NonInstantiable() {
	}

	NonInstantiable(byte ignored) {
		this();
	}
}
