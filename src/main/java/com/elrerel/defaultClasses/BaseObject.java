/*
 * Maps fields of a subclass to a database row or a JSON object by reflection, pairing each
 * declared field with a same-named getter or setter. Rows come from a passed Cursor or from a
 * SELECT on the table named by the runtime class's simple name, matching the column named by
 * nameOfTheMainIDFieldOfTheClass (default "ID"). Only fields declared on the runtime class and its
 * direct superclass are visited. Only int, long, String, double, float and boolean are converted.
 * Saving is delegated to Database, and deleting runs a DELETE built with the same table and ID
 * column rules.
 */
package com.elrerel.defaultClasses;

import android.database.Cursor;

import com.elrerel.callCollector.JSON;
import com.elrerel.download.Download;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONObject;

public class BaseObject implements Comparable<BaseObject> {

    /**
     * Name of the ID field and of its table column; it also decides which getter getID, getLongID
     * and removeFromDatabase call. Constructors that take a name replace it, but an empty name
     * keeps "ID".
     */
    protected String nameOfTheMainIDFieldOfTheClass = "ID";


    //------------------------------------------ Constructors -------------------------------------------//
    public BaseObject() {
        super();
    }

    /**
     * Fills fields from the cursor's current row, so the caller must have moved the cursor onto a
     * row first. This runs inside the BaseObject constructor, before a subclass's own field
     * initializers, so a subclass field with an explicit initializer is reset to that value after
     * the load.
     */
    public BaseObject(Cursor cursor) {
        super();
        fillVarsWithCursorData(cursor);
    }

    public BaseObject(Cursor cursor, String mainIDFieldOfTheClass) {
        super();
        setNameOfTheMainIDFieldOfTheClass(mainIDFieldOfTheClass);
        fillVarsWithCursorData(cursor);
    }

    /**
     * The name is set before the lookup because both the SELECT and the direct setter path read
     * it. With returnFromDatabase true the row with this id is loaded; otherwise only the ID field
     * is set from id.
     */
    public BaseObject(Object id, String mainIDFieldOfTheClass, boolean returnFromDatabase) {
        super();
        setNameOfTheMainIDFieldOfTheClass(mainIDFieldOfTheClass);
        initiateWithoutCursor(id, returnFromDatabase);
    }

    public BaseObject(Object id, boolean returnFromDatabase) {
        super();
        initiateWithoutCursor(id, returnFromDatabase);
    }

    public BaseObject(String mainIDFieldOfTheClass) {
        super();
        setNameOfTheMainIDFieldOfTheClass(mainIDFieldOfTheClass);
    }

    /**
     * Any exception while reading the JSON is printed, and the object keeps whatever fields were
     * set before it.
     */
    public BaseObject(JSONObject json) {
        super();
        try {
            loadDataWithJSONObject(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public BaseObject(JSONObject json, String mainIDFieldOfTheClass) {
        super();
        setNameOfTheMainIDFieldOfTheClass(mainIDFieldOfTheClass);
        try {
            loadDataWithJSONObject(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //------------------------------------------ Getters and setters -------------------------------------------//
    public int getID() {
        // Calls the getter named after the ID field; that getter must return an int, because the
        // boxed value is cast to Integer. A missing getter or a null result gives 0.
        int id = 0;
        Object value = getValueFromMethod(nameOfTheMainIDFieldOfTheClass);
        if (value != null) id = (Integer) value;
        return id;
    }

    public long getLongID() {
        // Works like getID, but the getter must return a long; an int getter would fail the cast
        // to Long.
        long id = 0;
        Object value = getValueFromMethod(nameOfTheMainIDFieldOfTheClass);
        if (value != null) id = (Long) value;
        return id;
    }

    //------------------------------------------ Overrides -------------------------------------------//
    @Override
    public int compareTo(BaseObject obj) {
        // Treats every pair as equal, so a stable sort such as Collections.sort keeps the existing
        // order unless a subclass overrides this.
        return 0;
    }

    //------------------------------------------ Main functions -------------------------------------------//
    public String getNameOfTheMainIDFieldOfTheClass() {
        return nameOfTheMainIDFieldOfTheClass;
    }


    public void removeFromDatabase() {
        Cursor cursor = null;
        // Deletes from the table named after the runtime class where the ID column equals the
        // getter's value as text. Single quotes are doubled for the SQL literal, so it's becomes
        // 'it''s'. The ID getter must exist and return non-null, since toString is called on its
        // result.
        String query = "DELETE FROM " + getClass().getSimpleName() + " WHERE " + nameOfTheMainIDFieldOfTheClass + " = '" + getValueFromMethod(nameOfTheMainIDFieldOfTheClass).toString().replace("'", "''") + "'";
        cursor = BaseModel.executeQuery(query);
        // Any cursor returned by the statement is closed so it is not leaked.
        if (cursor != null) cursor.close();
    }

    public void saveDataToDatabase() {
        Database.addOrUpdateWithObjectInDatabase(this, nameOfTheMainIDFieldOfTheClass);
    }

    public void saveDataToDatabaseForced() {
        Database.addOrUpdateWithObjectInDatabaseForced(this, nameOfTheMainIDFieldOfTheClass);
    }

    public void updateObjectWithJSONObject(JSONObject json) {
        try {
            loadDataWithJSONObject(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected String getDefaultFileName(int number) {
        return getDefaultFileName("", number);
    }

    protected String getDefaultFileName(String extension, int number) {
        // Builds the simple class name, an underscore, the number, then the extension. For a class
        // Item with number 3 and ".jpg" the result is "Item_3.jpg", and the one-argument overload
        // gives "Item_3".
        String result = "";
        result += getClass().getSimpleName();
        result += "_";
        result += number;
        result += extension;
        return result;
    }

    protected void loadDataWithJSONObject(JSONObject json) {
        // Subclass fields are set first, then fields declared on the direct superclass; fields of
        // higher ancestors are never read.
        for (Field field : getClass().getDeclaredFields()) {
            setValueInFieldFromJSONObject(json, field);
        }
        for (Field field : getClass().getSuperclass().getDeclaredFields()) {
            setValueInFieldFromJSONObject(json, field);
        }
    }

    // removes the file at the given path if there is one; returns an empty path, or the input when it was null or empty
    protected String removeFile(String path) {
        String result = path;
        if (path != null && !path.equals("")) {
            File file = new File(path);
            if (file.isFile() == true) file.delete();
            // The returned path is emptied even if nothing was deleted, for example when it named
            // a directory or a missing file.
            result = "";
        }
        return result;
    }

    /**
     * Empty hook that subclasses override to act on a Download.
     */
    public void handleDownloadedFile(Download currentDownload) {

    }

    /**
     * Empty hook for subclasses to override.
     */
    public void objectIsBeingRemoved() {

    }

    //------------------------------------------ Private functions -------------------------------------------//
    private void fillVarsWithCursorData(Cursor cursor) {
        // Reads the cursor's current row. getColumnIndex gives -1 for a field without a matching
        // column, and setValueInFieldFromCursor skips it.
        for (Field field : getClass().getDeclaredFields()) {
            setValueInFieldFromCursor(cursor, cursor.getColumnIndex(field.getName()), field);
        }

        for (Field field : getClass().getSuperclass().getDeclaredFields()) {
            setValueInFieldFromCursor(cursor, cursor.getColumnIndex(field.getName()), field);
        }
    }

    private Method getMethod(String methodName, String subString, Class<?> argument) {
        // Builds the name as subString plus methodName after
        // BaseModel.getStringWithFirstLetterUpperCase, with the given parameter type, or with no
        // parameters when argument is null. The type must match exactly, so an int field needs a
        // setter taking int, not Integer. Only the runtime class and its direct superclass are
        // searched. A method found in neither prints a stack trace and yields null.
        Method method = null;
        try {
            if (argument == null)
                method = getClass().getDeclaredMethod(subString + BaseModel.getStringWithFirstLetterUpperCase(methodName));
            else
                method = getClass().getDeclaredMethod(subString + BaseModel.getStringWithFirstLetterUpperCase(methodName), argument);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            // not declared on this class, try the superclass
            if (getClass().getSuperclass() != null) {
                try {
                    if (argument == null)
                        method = getClass().getSuperclass().getDeclaredMethod(subString + BaseModel.getStringWithFirstLetterUpperCase(methodName));
                    else
                        method = getClass().getSuperclass().getDeclaredMethod(subString + BaseModel.getStringWithFirstLetterUpperCase(methodName), argument);
                } catch (SecurityException f) {
                    f.printStackTrace();
                } catch (NoSuchMethodException f) {
                    f.printStackTrace();
                }
            }
        }
        return method;
    }

    private Object getValueFromMethod(String fieldName) {
        Object result = null;
        // Any failure of the getter is logged with its name and this object and then yields null,
        // the same as when no getter exists.
        Method method = getMethod(fieldName, "get", null);
        if (method != null) {
            try {
                result = method.invoke(this);
            } catch (IllegalArgumentException e) {
                BaseModel.log("functienaam: " + method.getName() + " " + this);
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                BaseModel.log("functienaam: " + method.getName() + " " + this);
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                BaseModel.log("functienaam: " + method.getName() + " " + this);
                e.printStackTrace();
            }
        }
        return result;
    }

    private void initiateWithoutCursor(Object id, boolean returnFromDatabase) {
        if (returnFromDatabase == true) {
            loadDataFromDatabase(id);
        } else {
            try {
                // The ID field must be declared on the runtime class itself, not on a superclass;
                // otherwise NoSuchFieldException is printed and nothing is set.
                Field field = getClass().getDeclaredField(nameOfTheMainIDFieldOfTheClass);
                Method method = getMethod(nameOfTheMainIDFieldOfTheClass, "set", field.getType());

                if (method != null) {
                    // The id is converted through its text form, so 42L sets an int field to 42.
                    // The text must parse as the field's number type. Fields of other types are
                    // left unset.
                    if (field.getType().getSimpleName().equals("int") == true) method.invoke(this, Integer.valueOf(id.toString()));
                    else if (field.getType().getSimpleName().equals("long") == true) method.invoke(this, Long.valueOf(id.toString()));
                    else if (field.getType().getSimpleName().equals("String") == true) method.invoke(this, id.toString());
                    else if (field.getType().getSimpleName().equals("double") == true) method.invoke(this, Double.valueOf(id.toString()));
                    else if (field.getType().getSimpleName().equals("float") == true) method.invoke(this, Float.valueOf(id.toString()));
                    else if (field.getType().getSimpleName().equals("boolean") == true) method.invoke(this, Boolean.valueOf(id.toString()));
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    private void loadDataFromDatabase(Object id) {
        // Uses the same table naming and quote doubling as removeFromDatabase.
        Cursor cursor = BaseModel.executeQuery("SELECT * FROM " + getClass().getSimpleName() + " WHERE " + nameOfTheMainIDFieldOfTheClass + " = '" + id.toString().replace("'", "''") + "'");
        if (cursor != null) {
            cursor.moveToFirst();
            // Only the first matching row is read; with no match every field keeps its default.
            if (cursor.getCount() > 0) fillVarsWithCursorData(cursor);
            cursor.close();
        }
    }

    private void setNameOfTheMainIDFieldOfTheClass(String nameOfTheMainIDFieldOfTheClass) {
        // An empty name keeps the current one, which is "ID" unless a name was set earlier.
        if (nameOfTheMainIDFieldOfTheClass.equals("") == false) this.nameOfTheMainIDFieldOfTheClass = nameOfTheMainIDFieldOfTheClass;
    }

    private void setValueInFieldFromCursor(Cursor cursor, int columnIndex, Field field) {
        if (columnIndex > -1) {
            Method method = getMethod(field.getName(), "set", field.getType());
            if (method != null) {
                Object value = null;
                // Booleans are stored as integers: 0 reads as false and any other number as true,
                // the reverse of getDatabaseBooleanValue. For a field of another type that has a
                // matching setter, value stays null and is passed as is.
                if (field.getType().getSimpleName().equals("int") == true) value = cursor.getInt(columnIndex);
                else if (field.getType().getSimpleName().equals("long") == true) value = cursor.getLong(columnIndex);
                else if (field.getType().getSimpleName().equals("String") == true) value = cursor.getString(columnIndex);
                else if (field.getType().getSimpleName().equals("double") == true) value = cursor.getDouble(columnIndex);
                else if (field.getType().getSimpleName().equals("float") == true) value = cursor.getFloat(columnIndex);
                else if (field.getType().getSimpleName().equals("boolean") == true) value = cursor.getInt(columnIndex) == 0 ? false : true;
                try {
                    // Invocation errors, including null passed to a primitive setter, are printed,
                    // and the field keeps its value.
                    method.invoke(this, value);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    protected int getDatabaseBooleanValue(boolean value) {
        // Gives 1 for true and 0 for false, matching how setValueInFieldFromCursor reads boolean
        // columns.
        return (value == true) ? 1 : 0;
    }

    private void setValueInFieldFromJSONObject(JSONObject json, Field field) {
        // Keys that are absent or JSON null, and fields of other types than these six, are skipped,
        // so the existing field value stays.
        if (json.isNull(field.getName()) == false) {
            Method method = getMethod(field.getName(), "set", field.getType());
            if (method != null) {
                Object value = null;
                // Each value is read through the JSON helper that matches the field type. Float
                // fields are read as double and then narrowed, so 0.1 becomes 0.1f.
                if (field.getType().getSimpleName().equals("int") == true) value = JSON.getIntFromJSONObject(json, field.getName());
                else if (field.getType().getSimpleName().equals("long") == true) value = JSON.getLongFromJSONObject(json, field.getName());
                else if (field.getType().getSimpleName().equals("String") == true) value = JSON.getStringFromJSONObject(json, field.getName());
                else if (field.getType().getSimpleName().equals("double") == true) value = JSON.getDoubleFromJSONObject(json, field.getName());
                else if (field.getType().getSimpleName().equals("float") == true) value = Double.valueOf(JSON.getDoubleFromJSONObject(json, field.getName())).floatValue();
                else if (field.getType().getSimpleName().equals("boolean") == true) value = JSON.getBooleanFromJSONObject(json, field.getName());
                try {
                    // value is null for field types outside these six, or if a helper returns
                    // null; in either case the setter is not called.
                    if (value != null) method.invoke(this, value);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
