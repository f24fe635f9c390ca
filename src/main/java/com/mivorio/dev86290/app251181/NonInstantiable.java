package com.mivorio.dev86290.app251181;

/**
 * Only this package can create it.
 */
public final class NonInstantiable {

	NonInstantiable() {
	}
}
