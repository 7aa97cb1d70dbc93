package com.elrerel.defaultClasses;

/**
 * Told when a handler action is done. The fetches report Boolean.TRUE (ok), Boolean.FALSE
 * (failed) or null (no internet).
 */
public interface BaseListener {

	/**
	 * For fetches this runs on the main thread, where CallCollector answers are delivered.
	 */
	void onActionCompleted(Object response);
}
