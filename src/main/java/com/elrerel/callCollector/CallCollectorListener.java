package com.elrerel.callCollector;

/**
 * Receives the backend answers of the CallCollector, always on the main thread.
 */
public interface CallCollectorListener {

	/**
	 * @param actionTag  the action, e.g. ACTIE_HAAL_INSTELLINGEN
	 * @param statusCode "ok" or an error word
	 * @param response   the JSONObject or JSONArray of the answer, or null
	 */
	void onActionResponse(String actionTag, String statusCode, Object response);

	/** A request could not reach the backend. */
	void noInternetConnection();
}
