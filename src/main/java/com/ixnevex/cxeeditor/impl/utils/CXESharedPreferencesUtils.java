/*
 * Wraps one private preferences file. setParam picks the put method by the value's runtime type,
 * and getParam picks the getter by the default's type. A key must be read with a default of the
 * type it was written with, or the getter throws ClassCastException.
 */
package com.ixnevex.cxeeditor.impl.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores simple values in the app's shared preferences. The type of the default value picks how a
 * value is read; the type of the value picks how it is written.
 */
public class CXESharedPreferencesUtils
{
    private static final String FILE_NAME = "cxe_share_data";

    public static void setParam(Context context, String key, Object object)
    {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        if (object instanceof Boolean)
        {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Integer)
        {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Float)
        {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long)
        {
            editor.putLong(key, (Long) object);
        } else
        {
            // Any other type, such as Double, is stored as its toString text; a null value removes
            // the key.
            editor.putString(key, object == null ? null : object.toString());
        }
        // apply writes to disk in the background, but the new value can be read at once.
        editor.apply();
    }

    public static Object getParam(Context context, String key, Object defaultObject)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (defaultObject instanceof Boolean)
        {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Integer)
        {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Float)
        {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long)
        {
            return sp.getLong(key, (Long) defaultObject);
        }
        // A null default, or one of any other type, reads the key as a string.
        return sp.getString(key, defaultObject == null ? null : defaultObject.toString());
    }
}
