package com.elrerel.defaultClasses;

/**
 * Implemented by an activity that wants to know when its fragment has finished building itself.
 */
public interface FragmentListener {

	/**
	 * Called by the fragment when it is done building; it passes no result.
	 */
	void fragmentDone();
}
