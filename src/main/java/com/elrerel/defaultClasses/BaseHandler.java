package com.elrerel.defaultClasses;

import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.elrerel.callCollector.CallCollector;
import com.elrerel.callCollector.CallCollectorListener;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the objects of one data class, loaded from its table (all rows, or the rows of one
 * parent), and fetches the list from the backend for the handlers that have a fetch.
 */
public class BaseHandler {

	private static final String TAG = "BaseHandler";

	/**
	 * The class must have a (JSONObject) and a (Cursor) constructor, and its table name equals its
	 * simple class name.
	 */
	protected final Class<? extends BaseObject> clazz;
	protected final String keyName;
	// column with the parent id, null when the handler holds the whole table
	protected final String parentColumn;
	protected final int parentID;

	private final ArrayList<BaseObject> objects = new ArrayList<BaseObject>();
	private final ArrayList<BaseListener> baseListeners = new ArrayList<BaseListener>();

	// fetch state: the actions this handler asks for and the number of unanswered fetches
	private final Set<String> fetchActions = new HashSet<String>();
	private int openstaandeFetches;
	private CallCollectorListener callCollectorListener;

	private final Comparator<BaseObject> keyComparator = new Comparator<BaseObject>() {
		@Override
		public int compare(BaseObject first, BaseObject second) {
			// An object whose key cannot be read sorts as 0.
			return Integer.compare(veiligID(first), veiligID(second));
		}
	};

	//------------------------------------------ Constructors -------------------------------------------//

	/** All rows of the table of clazz. */
	public BaseHandler(Class<? extends BaseObject> clazz, String keyName) {
		this(clazz, keyName, null, 0);
	}

	/** The rows of the table of clazz WHERE parentColumn = parentID. */
	public BaseHandler(Class<? extends BaseObject> clazz, String keyName, String parentColumn, int parentID) {
		this.clazz = clazz;
		this.keyName = keyName;
		this.parentColumn = parentColumn;
		this.parentID = parentID;
		// Loads at once. Without a Database from BaseModel.init the handler starts empty.
		laadObjecten();
	}

	//------------------------------------------ Objects -------------------------------------------//

	/** The object whose key equals id, or null. */
	public BaseObject getObjectByID(int id) {
		synchronized (objects) {
			for (BaseObject object : objects) {
				// The first match wins. Objects with an unreadable key match id 0.
				if (veiligID(object) == id) return object;
			}
		}
		return null;
	}

	/** A copy of the list, ordered by key. */
	public ArrayList<BaseObject> getAllObjects() {
		synchronized (objects) {
			return new ArrayList<BaseObject>(objects);
		}
	}

	/** Adds the object (replacing one with the same key) and writes it to the database at once. */
	public void addObject(BaseObject object) {
		if (object == null) return;
		synchronized (objects) {
			// getObjectByID locks objects again, which the same thread may do.
			BaseObject bestaand = getObjectByID(veiligID(object));
			if (bestaand != null) objects.remove(bestaand);
			objects.add(object);
			Collections.sort(objects, keyComparator);
		}
		// The database write happens outside the list lock.
		object.saveDataToDatabaseForced();
	}

	/** Removes the object from the list and its row from the table. */
	public void removeObject(BaseObject object) {
		if (object == null) return;
		synchronized (objects) {
			objects.remove(object);
		}
		// The object is told before its row is deleted.
		object.objectIsBeingRemoved();
		object.removeFromDatabase();
	}

	public void removeObjectByID(int id) {
		removeObject(getObjectByID(id));
	}

	public int getNumberOfObject() {
		synchronized (objects) {
			return objects.size();
		}
	}

	/** The highest key in the whole table (or in memory) plus one, at least 1. */
	public int getVolgendID() {
		int hoogste = 0;
		Database database = BaseModel.getDatabase();
		if (database != null) {
			Cursor cursor = null;
			try {
				// MAX covers the whole table, not only this parent's rows, so new keys stay unique
				// across parents.
				cursor = database.query("SELECT MAX(" + keyName + ") FROM " + clazz.getSimpleName(), null);
				if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst() && !cursor.isNull(0)) {
					hoogste = cursor.getInt(0);
				}
			} catch (SQLException e) {
				Log.e(TAG, "getVolgendID " + clazz.getSimpleName(), e);
			} finally {
				if (cursor != null) cursor.close();
			}
		}
		synchronized (objects) {
			for (BaseObject object : objects) {
				hoogste = Math.max(hoogste, veiligID(object));
			}
		}
		// If the table maximum is 7 and memory holds 9, this gives 10. An empty table gives 1.
		return Math.max(hoogste + 1, 1);
	}

	//------------------------------------------ Listeners -------------------------------------------//

	public void setBaseListener(BaseListener baseListener) {
		if (baseListener == null) return;
		synchronized (baseListeners) {
			if (!baseListeners.contains(baseListener)) baseListeners.add(baseListener);
		}
	}

	public void removeBaseListener(BaseListener baseListener) {
		synchronized (baseListeners) {
			baseListeners.remove(baseListener);
		}
	}

	/** Tells every listener; a copy is used, listeners may remove themselves. */
	protected void notifyBaseListeners(Object response) {
		ArrayList<BaseListener> kopie;
		synchronized (baseListeners) {
			kopie = new ArrayList<BaseListener>(baseListeners);
		}
		for (BaseListener baseListener : kopie) {
			baseListener.onActionCompleted(response);
		}
	}

	//------------------------------------------ Fetch -------------------------------------------//

	/**
	 * Asks the backend for the list of this class with the given action. The answer replaces the
	 * table: the rows are stored, rows no longer in the answer are deleted, and the listeners get
	 * true; another status gives false, no connection gives null.
	 */
	protected void haalOp(String action) {
		if (callCollectorListener == null) {
			callCollectorListener = new CallCollectorListener() {
				@Override
				public void onActionResponse(String actionTag, String statusCode, Object response) {
					verwerkAntwoord(actionTag, statusCode, response);
				}

				@Override
				public void noInternetConnection() {
					// only a fetch of this handler that is still waiting is told
					if (openstaandeFetches > 0) {
						openstaandeFetches--;
						notifyBaseListeners(null);
					}
				}
			};
			CallCollector.addCallCollectorListener(callCollectorListener);
		}
		fetchActions.add(action);
		// One count per request, and each request expects one answer.
		openstaandeFetches++;
		// The 5 s delay lets other actions join the same send.
		CallCollector.addAction(action, null, 5f);
	}

	private void verwerkAntwoord(String actionTag, String statusCode, Object response) {
		// Answers for actions this handler never fetched are ignored.
		if (actionTag == null || !fetchActions.contains(actionTag)) return;
		if (openstaandeFetches > 0) openstaandeFetches--;
		boolean gelukt = false;
		// "ok" without data counts as an empty list. Object data or another status gives false.
		if ("ok".equals(statusCode) && (response == null || response instanceof JSONArray)) {
			gelukt = slaAntwoordOp((JSONArray) response);
		}
		notifyBaseListeners(gelukt);
	}

	/** Stores the answered list in the table and reloads the objects. */
	private boolean slaAntwoordOp(JSONArray lijst) {
		try {
			ArrayList<Object> nieuweObjecten = new ArrayList<Object>();
			JSONArray ids = new JSONArray();
			if (lijst != null) {
				for (int i = 0; i < lijst.length(); i++) {
					JSONObject json = lijst.optJSONObject(i);
					if (json == null) continue;
					// A missing (JSONObject) constructor throws here, before anything is written.
					BaseObject object = clazz.getConstructor(JSONObject.class).newInstance(json);
					nieuweObjecten.add(object);
					ids.put(veiligID(object));
				}
			}
			Database.addOrUpdateWithObjectInDatabase(nieuweObjecten, keyName);
			// an empty answer deletes nothing itself; the returned indexes name the rows to drop
			ArrayList<Object> oudeObjecten = new ArrayList<Object>(getAllObjects());
			for (int index : Database.getIndexesToRemoveAndDeleteEntriesInDatabase(ids, oudeObjecten, keyName, clazz)) {
				((BaseObject) oudeObjecten.get(index)).removeFromDatabase();
			}
			// Reloaded so the list in memory matches the table.
			laadObjecten();
			return true;
		} catch (NoSuchMethodException | InstantiationException | IllegalAccessException | InvocationTargetException e) {
			Log.e(TAG, "cannot make " + clazz.getSimpleName() + " from JSON", e);
		} catch (RuntimeException e) {
			Log.e(TAG, "storing " + clazz.getSimpleName() + " failed", e);
		}
		return false;
	}

	//------------------------------------------ Loading -------------------------------------------//

	/** (Re)loads the objects from the table, ordered by key. */
	protected void laadObjecten() {
		ArrayList<BaseObject> geladen = new ArrayList<BaseObject>();
		Database database = BaseModel.getDatabase();
		if (database != null) {
			String sql = "SELECT * FROM " + clazz.getSimpleName();
			String[] args = null;
			// The parent id is bound as an argument, while table and column names are built into
			// the SQL text.
			if (parentColumn != null) {
				sql += " WHERE " + parentColumn + " = ?";
				args = new String[]{String.valueOf(parentID)};
			}
			sql += " ORDER BY " + keyName;
			Cursor cursor = null;
			try {
				cursor = database.query(sql, args);
				if (cursor != null && cursor.moveToFirst()) {
					do {
						geladen.add(clazz.getConstructor(Cursor.class).newInstance(cursor));
					} while (cursor.moveToNext());
				}
			} catch (SQLException e) {
				Log.e(TAG, "loading " + clazz.getSimpleName() + " failed", e);
			} catch (NoSuchMethodException | InstantiationException | IllegalAccessException | InvocationTargetException e) {
				Log.e(TAG, "cannot make " + clazz.getSimpleName() + " from a row", e);
			} finally {
				if (cursor != null) cursor.close();
			}
		}
		// The list is swapped under the lock only after loading, so readers never see a
		// half-filled list. A failed load leaves only the rows read so far.
		synchronized (objects) {
			objects.clear();
			objects.addAll(geladen);
		}
	}

	// getID() of the object; 0 when its key cannot be read as an int
	private static int veiligID(BaseObject object) {
		try {
			return object.getID();
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
