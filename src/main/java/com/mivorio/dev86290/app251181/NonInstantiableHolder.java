/*
 * Creates the package's single shared NonInstantiable when this holder is first used.
 */
package com.mivorio.dev86290.app251181;

final class NonInstantiableHolder {
	public static final NonInstantiable INSTANCE = new NonInstantiable();
}
