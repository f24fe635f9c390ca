/*
 * Folds a value into a running hash with multiplier 37; arrays are walked element by element,
 * recursively, so arrays with equal contents hash equal.
 */
package com.mivorio.dev86290.app251181;

import java.lang.reflect.Array;

public final class HashUtil {
	public static int combineHash(int currentHash, Object value) {
		if (value == null) {
			// Null contributes 0, so combineHash(1, null) is 37.
			return currentHash * 37 + 0;
		}
		if (!value.getClass().isArray()) {
			return currentHash * 37 + value.hashCode();
		}
		int arrayLength = Array.getLength(value);
		int resultHash = currentHash;
		for (int i = 0; i < arrayLength; i++) {
			resultHash = combineHash(resultHash, Array.get(value, i));
		}
		return resultHash;
	}
}
