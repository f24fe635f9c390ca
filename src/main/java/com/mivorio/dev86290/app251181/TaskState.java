/*
 * Five task states: pending, running, then done, cancelled or error.
 */
package com.mivorio.dev86290.app251181;

public enum TaskState {
	PENDING,
	RUNNING,
	DONE,
	CANCELLED,
	ERROR
}
