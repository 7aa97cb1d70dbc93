/*
 * Queues backend actions and sends them to one fixed URL, one multipart POST per action. addAction
 * adds to the queue and either sends at once or posts a shared delayed Runnable. When that
 * Runnable fires, startCallAction moves the whole queue to a single-thread executor. Each POST's
 * JSON reply is split into actions, and every action is posted to the listeners on the main
 * thread. The action that was sent always gets an answer: the reply itself, an "error" status, or
 * noInternetConnection on an IOException. The queue and the listener list are each guarded by
 * their own lock, and the Handler and executor are built lazily.
 */
package com.elrerel.callCollector;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.elrerel.defaultClasses.BaseModel;
import com.elrerel.joepsfotos.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects backend actions and sends them, one multipart POST per action, on one background
 * thread. Answers are delivered to the listeners on the main thread.
 *
 * Reply format: {"acties":[{"actie":"ACTIE_X","status":"ok","data":{...} or [...]}, ...]}
 */
public class CallCollector {

	private static final String TAG = "CallCollector";
	private static final String BACKEND_URL = "https://www.uploadserver.example/appdata/requestHandler.php";
	private static final String LINE_END = "\r\n";
	private static final String TWO_HYPHENS = "--";
	/**
	 * The same boundary must appear in the Content-Type header set in send and in every delimiter
	 * that buildBody writes.
	 */
	private static final String BOUNDARY = "*****";
	private static final String STATUS_ERROR = "error";

	/**
	 * Guarded by itself and copied before each delivery, so add and remove may run from any
	 * thread.
	 */
	private static final List<CallCollectorListener> listeners = new ArrayList<CallCollectorListener>();
	// queued actions, guarded by itself
	private static final List<QueuedAction> queue = new ArrayList<QueuedAction>();
	/**
	 * A single thread, so queued actions are sent one after another, in queue order.
	 */
	private static ExecutorService executor;
	private static Handler mainHandler;

	// sends the queue when a delay runs out
	private static final Runnable sendRunnable = new Runnable() {
		@Override
		public void run() {
			// One shared instance, so removeCallbacks in startCallAction cancels every pending
			// post at once. Each addAction posts another copy, so the first delay to run out sends
			// everything. For example, A with 5s at t=0 and B with 1s at t=2 are both sent at t=3.
			startCallAction(true);
		}
	};

	private CallCollector() {
	}

	//------------------------------------------ Queue -------------------------------------------//

	public static void addAction(String action, HashMap<String, Object> params, float delaySeconds) {
		addAction(action, params, delaySeconds, false);
	}

	/**
	 * Queues the action; the queue is sent after delaySeconds unless it is sent sooner, or at once
	 * when now is true.
	 */
	public static void addAction(String action, HashMap<String, Object> params, float delaySeconds, boolean now) {
		// A null action is dropped without any answer to the listeners.
		if (action == null) return;
		synchronized (queue) {
			// the params are copied, the caller may reuse its map
			queue.add(new QueuedAction(action, params == null ? null : new LinkedHashMap<String, Object>(params)));
			if (!now) {
				// A negative delay is clamped to 0, and seconds become milliseconds: 1.5f gives
				// 1500.
				long delayMillis = (long) (Math.max(0f, delaySeconds) * 1000f);
				getMainHandler().postDelayed(sendRunnable, delayMillis);
			}
		}
		// Runs outside the lock; startCallAction takes the queue lock itself.
		if (now) {
			startCallAction(true);
		}
	}

	/**
	 * Sends everything that is queued now.
	 */
	public static void startCallAction(boolean b) {
		ArrayList<QueuedAction> toSend;
		synchronized (queue) {
			// pending delayed sends are no longer needed: everything queued goes now
			getMainHandler().removeCallbacks(sendRunnable);
			// The callbacks are removed before this check, so an empty queue still cancels pending
			// sends.
			if (queue.isEmpty()) return;
			// Snapshot and clear under the lock; actions added while this batch is sending wait
			// for a later send.
			toSend = new ArrayList<QueuedAction>(queue);
			queue.clear();
		}
		ExecutorService service = getExecutor();
		for (final QueuedAction queuedAction : toSend) {
			service.execute(new Runnable() {
				@Override
				public void run() {
					send(queuedAction);
				}
			});
		}
	}

	//------------------------------------------ Listeners -------------------------------------------//

	public static void addCallCollectorListener(CallCollectorListener listener) {
		if (listener == null) return;
		synchronized (listeners) {
			// A listener that is already registered is not added twice.
			if (!listeners.contains(listener)) listeners.add(listener);
		}
	}

	public static void removeCallCollectorListener(CallCollectorListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	//------------------------------------------ Replies -------------------------------------------//

	/**
	 * Parses a backend reply and delivers each action in it to the listeners on the main thread.
	 * Callable from any thread.
	 */
	public static void handleResponse(String reply) {
		if (deliverReply(reply) == null) {
			Log.w(TAG, "unreadable reply: " + reply);
		}
	}

	/**
	 * Returns the actions that were delivered, or null when the reply holds no readable "acties"
	 * list.
	 */
	private static Set<String> deliverReply(String reply) {
		// Null is returned for a null reply, JSON that does not parse, or a reply without an
		// "acties" array.
		if (reply == null) return null;
		JSONArray acties;
		try {
			JSONObject json = new JSONObject(reply.trim());
			acties = json.optJSONArray("acties");
		} catch (JSONException e) {
			return null;
		}
		if (acties == null) return null;
		Set<String> delivered = new HashSet<String>();
		for (int i = 0; i < acties.length(); i++) {
			JSONObject actie = acties.optJSONObject(i);
			if (actie == null) continue;
			// An entry without "actie" is still delivered, under the tag "".
			String tag = actie.optString("actie", "");
			// A missing or JSON-null status counts as "error"; any other value is passed on as
			// text.
			String status = actie.isNull("status") ? STATUS_ERROR : actie.optString("status", STATUS_ERROR);
			Object data = actie.opt("data");
			// Only an object or array passes as data; a string, number or boolean becomes null.
			if (!(data instanceof JSONObject) && !(data instanceof JSONArray)) data = null;
			deliverActionResponse(tag, status, data);
			// send checks this set to see whether its own action was answered.
			delivered.add(tag);
		}
		return delivered;
	}

	private static void deliverActionResponse(final String tag, final String status, final Object data) {
		// Posting to the main looper puts listener calls on the main thread, whichever thread
		// delivers the reply.
		getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				// a copy: listeners may remove themselves while being told
				for (CallCollectorListener listener : copyOfListeners()) {
					listener.onActionResponse(tag, status, data);
				}
			}
		});
	}

	private static void deliverNoInternetConnection() {
		getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				for (CallCollectorListener listener : copyOfListeners()) {
					listener.noInternetConnection();
				}
			}
		});
	}

	private static ArrayList<CallCollectorListener> copyOfListeners() {
		synchronized (listeners) {
			return new ArrayList<CallCollectorListener>(listeners);
		}
	}

	//------------------------------------------ Sending -------------------------------------------//

	// runs on the background thread
	private static void send(QueuedAction queuedAction) {
		HttpURLConnection con = null;
		try {
			// The body is built in full first, so its exact length is known for fixed-length
			// streaming.
			byte[] body = buildBody(queuedAction);
			con = (HttpURLConnection) new URL(BACKEND_URL).openConnection();
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setConnectTimeout(15000);
			con.setReadTimeout(60000);
			con.setFixedLengthStreamingMode(body.length);
			con.setRequestMethod("POST");
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			OutputStream outputStream = con.getOutputStream();
			outputStream.write(body);
			outputStream.flush();
			outputStream.close();

			// A status other than 200 gives an error answer, and the body is not read.
			int responseCode = con.getResponseCode();
			if (responseCode != HttpURLConnection.HTTP_OK) {
				Log.w(TAG, queuedAction.action + ": HTTP " + responseCode);
				deliverActionResponse(queuedAction.action, STATUS_ERROR, null);
				return;
			}
			String reply = readFully(con.getInputStream());
			BaseModel.log(TAG + " " + queuedAction.action + " -> " + reply);
			// A reply may answer several actions, and all of them go to the listeners.
			Set<String> delivered = deliverReply(reply);
			if (delivered == null || !delivered.contains(queuedAction.action)) {
				// the action must still get an answer
				deliverActionResponse(queuedAction.action, STATUS_ERROR, null);
			}
		} catch (IOException e) {
			// Any IOException, including the 15s connect and 60s read timeouts, is reported as no
			// connection rather than as an error status.
			Log.w(TAG, queuedAction.action + ": no connection (" + e + ")");
			deliverNoInternetConnection();
		} catch (RuntimeException e) {
			Log.e(TAG, queuedAction.action + ": failed", e);
			deliverActionResponse(queuedAction.action, STATUS_ERROR, null);
		} finally {
			// Runs on every path, including the early return.
			if (con != null) con.disconnect();
		}
	}

	/**
	 * Multipart body in the form FotosUploadenActivityBackup.verstuurFoto writes: actions, the
	 * params, huidigeversie, os and appnaam.
	 */
	private static byte[] buildBody(QueuedAction queuedAction) throws IOException {
		// The order is fixed: "actions" first, then the params in insertion order (they were
		// copied into a LinkedHashMap), then the three app fields. A null param value is sent as
		// "".
		ArrayList<String[]> parts = new ArrayList<String[]>();
		parts.add(new String[]{"actions", queuedAction.action});
		if (queuedAction.params != null) {
			for (Map.Entry<String, Object> entry : queuedAction.params.entrySet()) {
				Object value = entry.getValue();
				parts.add(new String[]{entry.getKey(), value == null ? "" : String.valueOf(value)});
			}
		}
		parts.add(new String[]{"huidigeversie", BaseModel.getStringFromResources(R.string.app_version)});
		parts.add(new String[]{"os", "android"});
		parts.add(new String[]{"appnaam", BaseModel.getStringFromResources(R.string.app_name_call_collector)});

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writeUtf8(out, TWO_HYPHENS + BOUNDARY + LINE_END);
		for (int i = 0; i < parts.size(); i++) {
			String name = parts.get(i)[0];
			// Content-Length counts UTF-8 bytes, not characters: "é" gives 2.
			byte[] value = (parts.get(i)[1] == null ? "" : parts.get(i)[1]).getBytes(StandardCharsets.UTF_8);
			writeUtf8(out, "Content-Disposition: form-data; name=\"" + name + "\"" + LINE_END);
			writeUtf8(out, "Content-Type: text/html;charset=UTF-8" + LINE_END);
			writeUtf8(out, "Content-Length: " + value.length + LINE_END);
			writeUtf8(out, LINE_END);
			out.write(value);
			writeUtf8(out, LINE_END);
			// Parts are separated by "--*****", and the last one is closed with "--*****--".
			if (i < parts.size() - 1) {
				writeUtf8(out, TWO_HYPHENS + BOUNDARY + LINE_END);
			} else {
				writeUtf8(out, TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + LINE_END);
			}
		}
		return out.toByteArray();
	}

	private static void writeUtf8(ByteArrayOutputStream out, String text) throws IOException {
		out.write(text.getBytes(StandardCharsets.UTF_8));
	}

	private static String readFully(InputStream inputStream) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int read;
		while ((read = inputStream.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		inputStream.close();
		// Decoding happens only after all bytes are read, so a multibyte character split across
		// two 8192-byte reads stays intact.
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	//------------------------------------------ Helpers -------------------------------------------//

	private static synchronized Handler getMainHandler() {
		Looper mainLooper = Looper.getMainLooper();
		// The Handler is rebuilt when it is missing or not bound to the current main looper.
		// Synchronized, so threads do not race to build two.
		if (mainHandler == null || mainHandler.getLooper() != mainLooper) {
			mainHandler = new Handler(mainLooper);
		}
		return mainHandler;
	}

	private static synchronized ExecutorService getExecutor() {
		// The executor is rebuilt after a shutdown, so later sends still have a thread.
		if (executor == null || executor.isShutdown()) {
			executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable runnable) {
					Thread thread = new Thread(runnable, "CallCollector");
					// A daemon thread, so pending sends do not keep the process alive.
					thread.setDaemon(true);
					return thread;
				}
			});
		}
		return executor;
	}

	/**
	 * Holds the action name and the copied params, which may be null. buildBody then writes only
	 * "actions" and the three app fields.
	 */
	private static class QueuedAction {
		final String action;
		final LinkedHashMap<String, Object> params;

		QueuedAction(String action, LinkedHashMap<String, Object> params) {
			this.action = action;
			this.params = params;
		}
	}
}
