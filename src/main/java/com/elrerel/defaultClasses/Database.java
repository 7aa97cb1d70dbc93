/*
 * Maps the app's data classes onto SQLite tables through reflection and owns the schema, which
 * onCreate builds and onUpgrade steps from older versions up to version 21. Table columns come
 * from the declared fields of a class and its direct superclass whose type is String, int, long,
 * double, float or boolean. INSERT and UPDATE text is built by calling a getter named after each
 * such field, on an object that the query builders first store under the current thread's id in
 * the shared objects map. Objects handed to the queuing method wait in the static data map until a
 * background thread upserts them one second later. Separate helpers delete rows whose key is
 * missing from a JSON list of ids and report which in-memory items to drop.
 */
package com.elrerel.defaultClasses;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elrerel.callCollector.JSON;
import com.elrerel.joepsfotos.dataClasses.AnsichtKaart;
import com.elrerel.joepsfotos.dataClasses.AnsichtKaartAfleveradres;
import com.elrerel.joepsfotos.dataClasses.AnsichtKaartFoto;
import com.elrerel.joepsfotos.dataClasses.Bank;
import com.elrerel.joepsfotos.dataClasses.Bestelling;
import com.elrerel.joepsfotos.dataClasses.Envelop;
import com.elrerel.joepsfotos.dataClasses.Formaat;
import com.elrerel.joepsfotos.dataClasses.GekozenFormaat;
import com.elrerel.joepsfotos.dataClasses.GekozenFoto;
import com.elrerel.joepsfotos.dataClasses.Land;
import com.elrerel.joepsfotos.dataClasses.Ontwerp;
import com.elrerel.joepsfotos.dataClasses.OntwerpFotoVlak;
import com.elrerel.joepsfotos.dataClasses.Reclame;
import com.elrerel.joepsfotos.dataClasses.Staffel;
import com.elrerel.joepsfotos.dataClasses.Teksten;
import com.elrerel.joepsfotos.dataClasses.Vertalingen;
import com.elrerel.joepsfotos.dataClasses.Verzendkosten;
import com.elrerel.joepsfotos.dataClasses.Vestiging;
import com.elrerel.joepsfotos.dataClasses.WanddecoratieAfwerking;
import com.elrerel.joepsfotos.dataClasses.WanddecoratieFormaat;
import com.elrerel.joepsfotos.dataClasses.WanddecoratieMateriaal;
import com.elrerel.joepsfotos.dataClasses.WanddecoratieOphangsysteem;
import com.elrerel.joepsfotos.dataClasses.WanddecoratieOptie;
import com.elrerel.joepsfotos.dataClasses.WanddecoratieProduct;
import com.elrerel.joepsfotos.dataClasses.WanddecoratieProductAfbeelding;
import com.elrerel.joepsfotos.dataClasses.WanddecoratieProductInformatie;
import com.elrerel.joepsfotos.dataClasses.WanddecoratieRegel;
import com.elrerel.joepsfotos.dataClasses.WanddecoratieRegelFotoPositie;
import com.elrerel.joepsfotos.dataClasses.WanddecoratieUitvoering;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;

/**
 * Table and query building is static and works on any object, but the per-thread objects map only
 * exists after a Database has been constructed, so an instance must exist before any static
 * builder or writer runs.
 */
public class Database extends SQLiteOpenHelper {

    /**
     * The background writer started by the queuing method; null or no longer alive when no writer
     * is running.
     */
    private static Thread thread;

    /**
     * Handle opened in the constructor and used by insert and query; onCreate and onUpgrade get
     * theirs as a parameter instead.
     */
    private SQLiteDatabase actievedatabase;
    // object currently being processed per thread, read by the reflective getters
    private static ConcurrentHashMap<Long, Object> objects;
    /**
     * Pending objects grouped by key field name. Queuing and the background writer's draining both
     * hold the class lock.
     */
    private static HashMap<String, ArrayList<Object>> data = new HashMap<String, ArrayList<Object>>();

    /**
     * Opening the writable database here runs onCreate on a fresh install or onUpgrade when the
     * stored version is below 21, before this constructor returns.
     */
    public Database(final Context context) {
        super(context, "joepsfotos", null, 21);
        this.actievedatabase = this.getWritableDatabase();
        // Each new instance replaces the shared per-thread map, so objects stored by an earlier
        // instance's callers are no longer seen by the getters.
        objects = new ConcurrentHashMap<Long, Object>();
    }

    /**
     * Emits the column name plus a comma for the six supported types and nothing otherwise,
     * keeping the name list in step with the value list built by addFieldValueToToevoegQuery; for
     * example a String field naam gives "naam,".
     */
    private static String addFieldNameToToevoegQuery(final Field veld) {
        final String type = veld.getType().getSimpleName();
        if (type.equals("int") || type.equals("String") || type.equals("long") || type.equals("double") || type
                .equals("float") || type.equals("boolean")) {
            return veld.getName() + ",";
        } else {
            return "";
        }
    }

    /**
     * Column definition for CREATE TABLE, using the same type filter as the insert and update
     * builders; boxed types such as Integer have a different simple name and get no column.
     * Example: an int field id gives "id INT(10),", a double prijs gives "prijs DECIMAL(15,8),".
     */
    private String addFieldToQuery(final Field veld) {
        final String type = veld.getType().getSimpleName();

        if (type.equals("String")) {
            return veld.getName() + " TEXT,";
        } else if (type.equals("int")) {
            return veld.getName() + " INT(10),";
        } else if (type.equals("long")) {
            return veld.getName() + " DECIMAL(28,8),";
        } else if (type.equals("double") || type.equals("float")) {
            return veld.getName() + " DECIMAL(15,8),";
        } else if (type.equals("boolean")) {
            return veld.getName() + " TINYINT(1),";
        } else {
            return "";
        }
    }

    /**
     * One "name = value," pair for the SET clause, read from the object stored for the current
     * thread; only String values are escaped, numbers are written as their Java text, so a double
     * field prijs holding 2.5 gives "prijs = 2.5,".
     */
    private static String addFieldToUpdateQuery(final Field veld) {
        final String type = veld.getType().getSimpleName();

        if (type.equals("String")) {
            return veld.getName() + " = " + BaseModel.escapeStringSQL(getStringValueFromMethod(veld.getName())) + ",";
        } else if (type.equals("int")) {
            return veld.getName() + " = " + getIntValueFromMethod(veld.getName()) + ",";
        } else if (type.equals("long")) {
            return veld.getName() + " = " + getLongValueFromMethod(veld.getName()) + ",";
        } else if (type.equals("double")) {
            return veld.getName() + " = " + getDoubleValueFromMethod(veld.getName()) + ",";
        } else if (type.equals("float")) {
            return veld.getName() + " = " + getFloatValueFromMethod(veld.getName()) + ",";
        } else if (type.equals("boolean")) {
            return veld.getName() + " = " + getBooleanValueFromMethod(veld.getName()) + ",";
        } else {
            return "";
        }
    }

    /**
     * Value counterpart of addFieldNameToToevoegQuery; both apply the same six-type filter so the
     * nth name and the nth value refer to the same field.
     */
    private static String addFieldValueToToevoegQuery(final Field veld) {
        final String type = veld.getType().getSimpleName();
        if (type.equals("String")) {
            return BaseModel.escapeStringSQL(getStringValueFromMethod(veld.getName())) + ",";
        } else if (type.equals("int")) {
            return getIntValueFromMethod(veld.getName()) + ",";
        } else if (type.equals("long")) {
            return getLongValueFromMethod(veld.getName()) + ",";
        } else if (type.equals("double")) {
            return getDoubleValueFromMethod(veld.getName()) + ",";
        } else if (type.equals("float")) {
            return getFloatValueFromMethod(veld.getName()) + ",";
        } else if (type.equals("boolean")) {
            return getBooleanValueFromMethod(veld.getName()) + ",";
        } else {
            return "";
        }
    }

    /**
     * Writes each object in turn: looks up rows whose key column equals the object's key value,
     * then runs an UPDATE when any row matches and an INSERT otherwise. The key value is pasted
     * into the WHERE clause as its plain text, unquoted.
     */
    public static void addOrUpdateWithObjectInDatabase(final ArrayList<Object> objects, final String veldnaam) {
        for (final Object object : objects) {
            // The table name is the object's simple class name, matching the names
            // createTableInDatabaseViaClass used.
            final Cursor cursor = BaseModel.executeQuery("SELECT * FROM " + object.getClass().getSimpleName() + " WHERE " + veldnaam + " = " + getValueFromMethod(veldnaam, object));
            // When the lookup yields no cursor the object is neither inserted nor updated.
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    final String query = getUpdateQuery(object, veldnaam);
                    BaseModel.logQuery(query);
                    BaseModel.executeQuery(query).close();
                } else {
                    final String query = getToevoegQuery(object);
                    BaseModel.logQuery(query);
                    BaseModel.executeQuery(query).close();
                }
                cursor.close();
            }
        }
    }

    /**
     * Queues the object and returns without writing it. A single low-priority thread writes queued
     * objects; a new one starts only when none is running.
     */
    public static synchronized void addOrUpdateWithObjectInDatabase(final Object object, final String veldnaam) {
        ArrayList<Object> objects = null;
        if (data.containsKey(veldnaam)) {
            objects = data.get(veldnaam);
        }
        if (objects == null) {
            objects = new ArrayList<Object>();
            data.put(veldnaam, objects);
        }
        objects.add(object);

        if (thread == null || !thread.isAlive()) {
            if (thread != null) {
                thread = null;
            }

            thread = new Thread(new Runnable() {
                public void run() {
                    // Marks the database as in use for the whole life of this writer, not just
                    // while a pass is writing.
                    BaseModel.setDatabaseStillNeeded(true);
                    int cnt = 0;
                    // Each pass waits a second first, so objects queued close together are written
                    // in one batch.
                    do {
                        try {
                            Thread.sleep(1000);
                        } catch (Exception e) {

                        }
                        // Writes run while holding the class lock, so a caller queuing an object
                        // waits until the current pass has finished writing.
                        synchronized (Database.class) {
                            if (data.keySet().size() > 0) {
                                // Iterating over a copied key array lets the loop remove each key
                                // from data without disturbing the iteration.
                                for (final String veldnaam : data.keySet().toArray(new String[1])) {
                                    // Clone the list before removing its key, so the write below
                                    // works on a list nothing else can add to.
                                    final ArrayList<Object> objects = (ArrayList<Object>) data.get(veldnaam).clone();

                                    data.remove(veldnaam);
                                    addOrUpdateWithObjectInDatabase(objects, veldnaam);
                                }
                            }
                            // Every pass empties data under the lock, so this check always
                            // succeeds after a pass; the writer therefore ends after ten passes of
                            // about a second each, whatever arrives meanwhile, and later objects
                            // start a fresh writer.
                            if (data.size() == 0) {
                                cnt++;
                            }
                            // A writer that stops gives up its place under the lock, so the next
                            // queued object starts a new one.
                            if (cnt >= 10) {
                                thread = null;
                            }
                        }
                    } while (cnt < 10);

                    BaseModel.setDatabaseStillNeeded(false);
                }
            });
            // Low priority keeps the background writes from competing with the calling thread.
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.start();
        }
    }

    /**
     * Writes a single object at once on the calling thread, bypassing the queue and the one-second
     * delay, with the database marked as in use only for that write.
     */
    public static void addOrUpdateWithObjectInDatabaseForced(final Object object, final String veldnaam) {
        BaseModel.setDatabaseStillNeeded(true);
        final ArrayList<Object> objects = new ArrayList<Object>();
        objects.add(object);
        addOrUpdateWithObjectInDatabase(objects, veldnaam);
        BaseModel.setDatabaseStillNeeded(false);
    }

    /**
     * Builds one CREATE TABLE from the class's own declared fields followed by its direct
     * superclass's; fields higher up the hierarchy get no column. For a class with int id and
     * String naam the text is "CREATE TABLE X(id INT(10),naam TEXT)".
     */
    private void createTableInDatabaseViaClass(final Class<?> clazz, final SQLiteDatabase database) {
        final StringBuilder query = new StringBuilder();
        final Field[] classFields;

        query.append("CREATE TABLE ");
        query.append(clazz.getSimpleName());
        query.append("(");

        classFields = clazz.getDeclaredFields();
        loopFields(classFields, query);
        // Every class has a superclass, at least Object, whose declared fields yield no columns.
        if (clazz.getSuperclass() != null) {
            loopFields(clazz.getSuperclass().getDeclaredFields(), query);
        }

        // A trailing "(" means no field had a supported type, and then no table is created at all;
        // otherwise the trailing comma is swapped for the closing parenthesis.
        if (!Character.valueOf(query.charAt(query.length() - 1)).equals('(')) {
            query.delete(query.length() - 1, query.length());
            query.append(")");
            database.execSQL(query.toString());
        }
    }

    /**
     * The getter's value is parsed from its text as an integer, so it must print as a whole number
     * such as 1 or 0; a missing getter or null value gives 0.
     */
    private static int getBooleanValueFromMethod(final String veldnaam) {
        final Object value = getValueFromMethod(veldnaam);
        return value != null ? Integer.valueOf(value.toString()) : 0;
    }

    /**
     * Parses the getter's text, so any Number works; null or a missing getter gives 0.
     */
    private static double getDoubleValueFromMethod(final String veldnaam) {
        final Object value = getValueFromMethod(veldnaam);
        return value != null ? Double.valueOf(value.toString()) : 0;
    }

    private static float getFloatValueFromMethod(final String veldnaam) {
        final Object value = getValueFromMethod(veldnaam);
        return value != null ? Float.valueOf(value.toString()) : 0;
    }

    /**
     * Looks the field up only among the declared fields of the current thread's object's own
     * class, not its superclass; prints the stack trace and returns null when it is absent.
     */
    private static Field getFieldFromObject(final String veldnaam) {
        Field field = null;
        try {
            final Object object = objects.get(Thread.currentThread().getId());
            field = object.getClass().getDeclaredField(veldnaam);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        return field;
    }

    /**
     * Casts straight to Integer, so the getter must return int or Integer; null becomes -1, the
     * same value getUpdateQuery treats as "no key".
     */
    private static int getIntValueFromMethod(final String veldnaam) {
        final Object value = getValueFromMethod(veldnaam);
        return value != null ? (Integer) value : -1;
    }

    /**
     * Casts straight to Long, so the getter must return long or Long; null becomes 0.
     */
    private static long getLongValueFromMethod(final String veldnaam) {
        final Object value = getValueFromMethod(veldnaam);
        return value != null ? (Long) value : 0;
    }

    private static String getStringValueFromMethod(final String veldnaam) {
        final Object value = getValueFromMethod(veldnaam);
        // Integer values are turned into text, null becomes the empty string, and any other value
        // is cast to String.
        return value != null ? value.getClass().equals(Integer.class) ? String.valueOf(value) : (String) value : "";
    }

    /**
     * Deletes every row of the class's table whose key column is not among the JSON ids, then
     * returns the positions in tableItems whose key value is not among them either. With ids [3,7]
     * the SQL is "DELETE FROM X WHERE id NOT IN(3,7)".
     */
    public static ArrayList<Integer> getIndexesToRemoveAndDeleteEntriesInDatabase(final JSONArray jsonArray,
                                                                                  final ArrayList<Object> tableItems,
                                                                                  final String veldnaam,
                                                                                  final Class<?> clazz) {
        final String geldigeIdsString = getValideIds(jsonArray);
        final ArrayList<Integer> geldigeIdsArray = getValideIdsArrayList(jsonArray);

        // An empty JSON array gives an empty id string and no DELETE, yet every item still counts
        // as invalid, so every index of tableItems is returned.
        if (!geldigeIdsString.equals("")) {
            BaseModel.executeQuery("DELETE FROM " + clazz.getSimpleName() + " WHERE " + veldnaam + " NOT IN(" + geldigeIdsString + ")").close();
        }

        // The indexes come back in ascending order, so removing them one at a time from the front
        // of a list shifts the positions of the later ones.
        return getTeVerwijderenIndexen(tableItems, veldnaam, geldigeIdsArray);
    }

    /**
     * Same as the method above, but the DELETE only touches rows whose kindid column equals
     * kindid; the returned indexes are not filtered by kindid.
     */
    public static ArrayList<Integer> getIndexesToRemoveAndDeleteEntriesInDatabaseWithKindid(final JSONArray jsonArray,
                                                                                            final ArrayList<Object> tableItems,
                                                                                            final String veldnaam,
                                                                                            final Class<?> clazz, final int kindid) {
        final String geldigeIdsString = getValideIds(jsonArray);
        final ArrayList<Integer> geldigeIdsArray = getValideIdsArrayList(jsonArray);

        if (!geldigeIdsString.equals("")) {
            BaseModel.executeQuery("DELETE FROM " + clazz.getSimpleName() + " WHERE " + veldnaam + " NOT IN(" + geldigeIdsString + ") AND kindid = " + kindid).close();
        }

        return getTeVerwijderenIndexen(tableItems, veldnaam, geldigeIdsArray);
    }

    /**
     * Builds "INSERT INTO X ( names ) VALUES ( values )" for the object; for id 5 and naam a the
     * text is "INSERT INTO X ( id,naam ) VALUES (5,<escaped a> )".
     */
    public static String getToevoegQuery(final Object object) {
        final StringBuilder query = new StringBuilder();
        final Field[] classFields;

        // Every value getter below reads the object stored under the current thread's id, so this
        // must happen before the loops; threads writing at the same time each see only their own
        // object.
        objects.put(Thread.currentThread().getId(), object);

        query.append("INSERT INTO " + object.getClass().getSimpleName());
        query.append(" ( ");
        classFields = object.getClass().getDeclaredFields();
        loopFieldsForToevoegQuery(classFields, "veldnaam", query);
        if (object.getClass().getSuperclass() != null) {
            loopFieldsForToevoegQuery(object.getClass().getSuperclass().getDeclaredFields(), "veldnaam", query);
        }
        // Drops the comma left by the last name; with no supported field nothing is removed and
        // the list stays empty.
        if (Character.valueOf(query.charAt(query.length() - 1)).equals(",".charAt(0))) {
            query.delete(query.length() - 1, query.length());
        }
        query.append(" ) VALUES (");
        // Values reuse the same field arrays in the same order as the names, so they line up
        // column for column.
        loopFieldsForToevoegQuery(classFields, "veldwaarde", query);
        if (object.getClass().getSuperclass() != null) {
            loopFieldsForToevoegQuery(object.getClass().getSuperclass().getDeclaredFields(), "veldwaarde", query);
        }
        if (Character.valueOf(query.charAt(query.length() - 1)).equals(",".charAt(0))) {
            query.delete(query.length() - 1, query.length());
        }
        query.append(" )");

        return query.toString();
    }

    /**
     * Compares each item's key getter result with the valid ids by equals, collecting the
     * positions of items with no match.
     */
    private static ArrayList<Integer> getTeVerwijderenIndexen(final ArrayList<Object> tableItems, final String veldnaam,
                                                              final ArrayList<Integer> geldigeIdsArray) {
        final ArrayList<Integer> teVerwijderenIndexen = new ArrayList<Integer>();
        final int cnt = tableItems.size();
        for (int i = 0; i < cnt; i++) {
            // Calling the two-argument getValueFromMethod stores each item as the current thread's
            // object, replacing whatever was stored before.
            if (!geldigeIdsArray.contains(getValueFromMethod(veldnaam, tableItems.get(i)))) {
                teVerwijderenIndexen.add(i);
            }
        }

        return teVerwijderenIndexen;
    }

    /**
     * Calls the no-argument getter "get" plus the field name with its first letter upper-cased,
     * for example getNaam for naam, on the object stored for the current thread. Returns null when
     * no such getter exists or the call fails.
     */
    private static Object getValueFromMethod(final String veldnaam) {
        final Object object = objects.get(Thread.currentThread().getId());
        Method method = null;
        try {
            // Only methods declared by the class itself are seen here, so a getter declared higher
            // up needs the superclass lookup below.
            method = object.getClass()
                    .getDeclaredMethod("get" + BaseModel.getStringWithFirstLetterUpperCase(veldnaam));
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {

            // Falls back to the direct superclass; a getter declared further up the hierarchy is
            // never found.
            if (object.getClass().getSuperclass() != null) {
                try {
                    method = object.getClass().getSuperclass()
                            .getDeclaredMethod("get" + BaseModel.getStringWithFirstLetterUpperCase(veldnaam));
                } catch (SecurityException e1) {
                    e1.printStackTrace();
                } catch (NoSuchMethodException e1) {
                    e1.printStackTrace();
                }
            }
        }

        Object data = null;
        if (method != null) {
            try {
                data = method.invoke(object);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        return data;
    }

    /**
     * Stores the given object for the current thread and then reads its getter; later builder
     * calls on this thread see this object until another one is stored.
     */
    private static Object getValueFromMethod(final String veldnaam, final Object object) {
        objects.put(Thread.currentThread().getId(), object);
        return getValueFromMethod(veldnaam);
    }

    /**
     * Builds "UPDATE X SET a = ..,b = .. WHERE key = value" for the object; for id 5 and naam a it
     * gives "UPDATE X SET id = 5,naam = <escaped a> WHERE id = 5". The key field itself also
     * appears in the SET list.
     */
    public static String getUpdateQuery(final Object object, final String sleutelveld) {
        final StringBuilder query = new StringBuilder();
        final Field[] classFields;

        objects.put(Thread.currentThread().getId(), object);

        query.append("UPDATE " + object.getClass().getSimpleName());
        query.append(" SET ");
        classFields = object.getClass().getDeclaredFields();
        loopFieldsForUpdateQuery(classFields, query);
        if (object.getClass().getSuperclass() != null) {
            loopFieldsForUpdateQuery(object.getClass().getSuperclass().getDeclaredFields(), query);
        }
        if (Character.valueOf(query.charAt(query.length() - 1)).equals(",".charAt(0))) {
            query.delete(query.length() - 1, query.length());
        }

        // -1 means no usable key: it stays -1 when the key field is not declared on the object's
        // own class or is neither int nor long, and an int getter returning null also gives -1.
        long id = -1;
        final Field sleutelveldObject = getFieldFromObject(sleutelveld);
        if (sleutelveldObject != null) {
            if (sleutelveldObject.getType().getSimpleName().equals("int")) {
                id = getIntValueFromMethod(sleutelveld);
            } else if (sleutelveldObject.getType().getSimpleName().equals("long")) {
                id = getLongValueFromMethod(sleutelveld);
            }
        }

        // Without a key the whole statement is dropped and the empty string is returned instead of
        // an UPDATE that would touch every row.
        if (id != -1) {
            query.append(" WHERE " + sleutelveld + " = " + id);
            return query.toString();
        } else {
            return "";
        }
    }

    /**
     * Joins the array's integers with commas, for example [3,7,9] into "3,7,9"; an empty array
     * gives "".
     */
    private static String getValideIds(final JSONArray jsonArray) {
        String geldigeIds = "";
        final int cnt = jsonArray.length();
        for (int i = 0; i < cnt; i++) {
            if (!geldigeIds.equals("")) {
                geldigeIds += ",";
            }
            geldigeIds += JSON.getIntFromJSONArray(jsonArray, i);
        }

        return geldigeIds;
    }

    /**
     * Same ids as getValideIds but as Integers, for equals lookups in getTeVerwijderenIndexen.
     */
    private static ArrayList<Integer> getValideIdsArrayList(final JSONArray jsonArray) {
        final ArrayList<Integer> ids = new ArrayList<Integer>();
        final int cnt = jsonArray.length();
        for (int i = 0; i < cnt; i++) {
            ids.add(JSON.getIntFromJSONArray(jsonArray, i));
        }

        return ids;
    }

    private void loopFields(final Field[] classFields, final StringBuilder query) {
        for (final Field veld : classFields) {
            query.append(addFieldToQuery(veld));
        }
    }

    /**
     * The mode string picks the list: "veldnaam" appends column names, "veldwaarde" appends
     * values, and any other text appends nothing.
     */
    private static void loopFieldsForToevoegQuery(final Field[] classFields, final String veldwaardeOfNaam,
                                                  final StringBuilder query) {
        for (final Field veld : classFields) {
            if (veldwaardeOfNaam.equals("veldnaam")) {
                query.append(addFieldNameToToevoegQuery(veld));
            } else if (veldwaardeOfNaam.equals("veldwaarde")) {
                query.append(addFieldValueToToevoegQuery(veld));
            }
        }
    }

    private static void loopFieldsForUpdateQuery(final Field[] classFields, final StringBuilder query) {
        for (final Field veld : classFields) {
            query.append(addFieldToUpdateQuery(veld));
        }
    }

    /**
     * Inserts through the instance's open handle and returns the new row id, or -1 when SQLite
     * reports an error.
     */
    public long insert(final String table, final ContentValues contentValues) {
        return actievedatabase.insert(table, null, contentValues);
    }

    /**
     * Runs once, on a fresh install, and builds every table at the current shape, so the upgrade
     * steps never run for that database.
     */
    public void onCreate(final SQLiteDatabase sqLiteDatabase) {
        // epochs is the one table written out by hand, with two integer columns and no data class
        // behind it.
        sqLiteDatabase.execSQL("CREATE TABLE epochs(EPOCH_HAAL_TEKSTEN INT(10), EPOCH_HAAL_VERTALINGEN INT(10))");
        createTableInDatabaseViaClass(Teksten.class, sqLiteDatabase);
        createTableInDatabaseViaClass(Formaat.class, sqLiteDatabase);
        createTableInDatabaseViaClass(Verzendkosten.class, sqLiteDatabase);
        createTableInDatabaseViaClass(Land.class, sqLiteDatabase);
        createTableInDatabaseViaClass(Bestelling.class, sqLiteDatabase);
        createTableInDatabaseViaClass(GekozenFoto.class, sqLiteDatabase);
        createTableInDatabaseViaClass(GekozenFormaat.class, sqLiteDatabase);
        createTableInDatabaseViaClass(Bank.class, sqLiteDatabase);
        createTableInDatabaseViaClass(Envelop.class, sqLiteDatabase);
        createTableInDatabaseViaClass(AnsichtKaart.class, sqLiteDatabase);
        createTableInDatabaseViaClass(AnsichtKaartFoto.class, sqLiteDatabase);
        createTableInDatabaseViaClass(AnsichtKaartAfleveradres.class, sqLiteDatabase);
        createTableInDatabaseViaClass(Reclame.class, sqLiteDatabase);
        createTableInDatabaseViaClass(Vestiging.class, sqLiteDatabase);
        createTableInDatabaseViaClass(Vertalingen.class, sqLiteDatabase);
        createTableInDatabaseViaClass(Staffel.class, sqLiteDatabase);
        createTableInDatabaseViaClass(Ontwerp.class, sqLiteDatabase);
        createTableInDatabaseViaClass(OntwerpFotoVlak.class, sqLiteDatabase);
        createTableInDatabaseViaClass(WanddecoratieAfwerking.class, sqLiteDatabase);
        createTableInDatabaseViaClass(WanddecoratieFormaat.class, sqLiteDatabase);
        createTableInDatabaseViaClass(WanddecoratieMateriaal.class, sqLiteDatabase);
        createTableInDatabaseViaClass(WanddecoratieOphangsysteem.class, sqLiteDatabase);
        createTableInDatabaseViaClass(WanddecoratieOptie.class, sqLiteDatabase);
        createTableInDatabaseViaClass(WanddecoratieProduct.class, sqLiteDatabase);
        createTableInDatabaseViaClass(WanddecoratieProductAfbeelding.class, sqLiteDatabase);
        createTableInDatabaseViaClass(WanddecoratieProductInformatie.class, sqLiteDatabase);
        createTableInDatabaseViaClass(WanddecoratieUitvoering.class, sqLiteDatabase);
        createTableInDatabaseViaClass(WanddecoratieRegel.class, sqLiteDatabase);
        createTableInDatabaseViaClass(WanddecoratieRegelFotoPositie.class, sqLiteDatabase);
    }

    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    /**
     * Applies each schema step in order for databases older than 21. The checks use <= and
     * oldVersion never passes a later threshold, so once one step runs every later step runs too;
     * a database at version 3, for instance, runs the blocks for 3, 4, 5, 6 and 7 and then every
     * block from 15 up.
     */
    public void onUpgrade(final SQLiteDatabase sqLiteDatabase, int oldVersion, final int newVersion) {
        boolean wanddecoratieTablesCreated = false;
        boolean ansichtKaartTablesCreated = false;

        // Steps 1 to 5 and 7 bump oldVersion after running; this keeps later steps running, since
        // each check also accepts lower values.
        if (oldVersion <= 1) {
            sqLiteDatabase.execSQL("ALTER TABLE Bestelling ADD COLUMN huisnummer TEXT");
            oldVersion++;
        }
        if (oldVersion <= 2) {
            createTableInDatabaseViaClass(AnsichtKaart.class, sqLiteDatabase);
            createTableInDatabaseViaClass(AnsichtKaartFoto.class, sqLiteDatabase);
            createTableInDatabaseViaClass(AnsichtKaartAfleveradres.class, sqLiteDatabase);
            sqLiteDatabase.execSQL("ALTER TABLE Bestelling ADD COLUMN soort TEXT");
            sqLiteDatabase.execSQL("ALTER TABLE Bestelling ADD COLUMN isIdealBetaling INT(10)");
            sqLiteDatabase.execSQL("UPDATE Bestelling SET soort = 'SOORT_BESTELLING_FOTOS'");
            // These tables already have every current field as a column, so the block for 7
            // must not add AnsichtKaartFoto's crop columns again.
            ansichtKaartTablesCreated = true;
            oldVersion++;
        }
        if (oldVersion <= 3) {
            sqLiteDatabase.execSQL("ALTER TABLE Bestelling ADD COLUMN facebookGedeelt INT(10)");
            sqLiteDatabase.execSQL("ALTER TABLE Bestelling ADD COLUMN twitterGedeelt INT(10)");
            oldVersion++;
        }
        if (oldVersion <= 4) {
            sqLiteDatabase.execSQL("ALTER TABLE Bestelling ADD COLUMN isAanHetUploaden INT(10)");
            oldVersion++;
        }
        if (oldVersion <= 5) {
            sqLiteDatabase.execSQL("ALTER TABLE Bestelling ADD COLUMN opstartkosten INT(10)");
            sqLiteDatabase.execSQL("ALTER TABLE Bestelling ADD COLUMN envelopkosten INT(10)");
            oldVersion++;
        }
        // No increment here, so the block for 7 still runs afterwards, having reached it with
        // oldVersion 6.
        if (oldVersion <= 6) {
            createTableInDatabaseViaClass(Vestiging.class, sqLiteDatabase);
            sqLiteDatabase.execSQL("ALTER TABLE Bestelling ADD COLUMN vestiging INT(10)");
        }
        if (oldVersion <= 7) {
            sqLiteDatabase.execSQL("ALTER TABLE GekozenFormaat ADD COLUMN uitsnede INT(1)");
            sqLiteDatabase.execSQL("ALTER TABLE GekozenFormaat ADD COLUMN offsetx INT(6)");
            sqLiteDatabase.execSQL("ALTER TABLE GekozenFormaat ADD COLUMN offsety INT(6)");
            sqLiteDatabase.execSQL("ALTER TABLE GekozenFormaat ADD COLUMN breedteUitsnede INT(10)");
            sqLiteDatabase.execSQL("ALTER TABLE GekozenFormaat ADD COLUMN hoogteUitsnede INT(10)");
            sqLiteDatabase.execSQL("ALTER TABLE GekozenFormaat ADD COLUMN scale INT(10)");

            if (!ansichtKaartTablesCreated) {
                sqLiteDatabase.execSQL("ALTER TABLE AnsichtKaartFoto ADD COLUMN uitsnede INT(1)");
                sqLiteDatabase.execSQL("ALTER TABLE AnsichtKaartFoto ADD COLUMN offsetx INT(6)");
                sqLiteDatabase.execSQL("ALTER TABLE AnsichtKaartFoto ADD COLUMN offsety INT(6)");
                sqLiteDatabase.execSQL("ALTER TABLE AnsichtKaartFoto ADD COLUMN breedteUitsnede INT(10)");
                sqLiteDatabase.execSQL("ALTER TABLE AnsichtKaartFoto ADD COLUMN hoogteUitsnede INT(10)");
                sqLiteDatabase.execSQL("ALTER TABLE AnsichtKaartFoto ADD COLUMN scale INT(10)");
            }
            oldVersion++;
        }
        // Databases stored at versions 8 to 14 need no steps before this one.
        if (oldVersion <= 15) {
            createTableInDatabaseViaClass(Vertalingen.class, sqLiteDatabase);
            sqLiteDatabase.execSQL("ALTER TABLE epochs ADD COLUMN EPOCH_HAAL_VERTALINGEN INT(10)");
        }
        // The tables created here already carry every current field, which the flag records for
        // the step for 18.
        if (oldVersion <= 16) {
            createTableInDatabaseViaClass(Ontwerp.class, sqLiteDatabase);
            createTableInDatabaseViaClass(OntwerpFotoVlak.class, sqLiteDatabase);
            createTableInDatabaseViaClass(WanddecoratieAfwerking.class, sqLiteDatabase);
            createTableInDatabaseViaClass(WanddecoratieFormaat.class, sqLiteDatabase);
            createTableInDatabaseViaClass(WanddecoratieMateriaal.class, sqLiteDatabase);
            createTableInDatabaseViaClass(WanddecoratieOphangsysteem.class, sqLiteDatabase);
            createTableInDatabaseViaClass(WanddecoratieOptie.class, sqLiteDatabase);
            createTableInDatabaseViaClass(WanddecoratieProduct.class, sqLiteDatabase);
            createTableInDatabaseViaClass(WanddecoratieProductAfbeelding.class, sqLiteDatabase);
            createTableInDatabaseViaClass(WanddecoratieProductInformatie.class, sqLiteDatabase);
            createTableInDatabaseViaClass(WanddecoratieUitvoering.class, sqLiteDatabase);
            createTableInDatabaseViaClass(WanddecoratieRegel.class, sqLiteDatabase);
            createTableInDatabaseViaClass(WanddecoratieRegelFotoPositie.class, sqLiteDatabase);
            wanddecoratieTablesCreated = true;
        }
        // Steps from this one on add columns to tables that already exist at this point, whether
        // they came from onCreate or from earlier steps.
        if (oldVersion <= 17) {
            sqLiteDatabase.execSQL("ALTER TABLE Bestelling ADD COLUMN aanmaakepoch INT(10)");
        }
        if (oldVersion <= 18) {
            createTableInDatabaseViaClass(Staffel.class, sqLiteDatabase);
            sqLiteDatabase.execSQL("ALTER TABLE Bestelling ADD COLUMN afleverMethode TEXT");
            sqLiteDatabase.execSQL("ALTER TABLE Bestelling ADD COLUMN handlingkosten INT(10)");
            // The column is only added when WanddecoratieFormaat existed before this upgrade;
            // tables just built above already have it.
            if (!wanddecoratieTablesCreated) {
                sqLiteDatabase.execSQL("ALTER TABLE WanddecoratieFormaat ADD COLUMN zelfuitvoeren TEXT");
            }
        }
        if (oldVersion <= 19) {
            sqLiteDatabase.execSQL("ALTER TABLE Bestelling ADD COLUMN achternaam TEXT");
            sqLiteDatabase.execSQL("ALTER TABLE Bestelling ADD COLUMN geslacht TEXT");
            sqLiteDatabase.execSQL("ALTER TABLE Bestelling ADD COLUMN tussenvoegsel TEXT");
            sqLiteDatabase.execSQL("ALTER TABLE Bestelling ADD COLUMN voornaam TEXT");
            sqLiteDatabase.execSQL("ALTER TABLE WanddecoratieFormaat ADD COLUMN verzendkosten_tarief INT(10)");
        }
        if (oldVersion <= 20) {
            sqLiteDatabase.execSQL("ALTER TABLE Bestelling ADD COLUMN contactOpnemenToegestaan INT(10)");
        }
    }

    /**
     * Runs raw SQL on the instance's handle and returns the cursor already moved to its first row;
     * returns null for an empty query or when the handle is missing or closed.
     */
    public Cursor query(final String query, final String[] selectionArgs) {
        if (query.length() > 0 && actievedatabase != null && actievedatabase.isOpen()) {
            final Cursor cursor = actievedatabase.rawQuery(query, selectionArgs);
            if (cursor != null) {
                cursor.moveToFirst();
            }

            return cursor;
        }
        return null;
    }

}
