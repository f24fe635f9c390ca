package com.mivorio.dev86290.app251181;

public interface AudioFocusCallback {
	public void onFocusGained();
	/**
	 * canDuck is true only for a loss that allows ducking.
	 */
	public void onFocusLost(boolean canDuck);
}
