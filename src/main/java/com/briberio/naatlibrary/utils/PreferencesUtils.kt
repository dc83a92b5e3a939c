/*
 * Stores string and int values in one private SharedPreferences file named by the package name
 * plus a fixed suffix. Every method opens that same file, so clearAllSharedPreferences wipes all
 * of their keys. Writes use apply, which updates memory immediately and saves to disk in the
 * background.
 */
package com.briberio.naatlibrary.utils

import android.content.Context

object PreferencesUtils {

    /**
     * Changing this suffix makes every method use a new, empty file, so values stored earlier
     * would no longer be found.
     */
    private const val APPEND_STRING = "Hamd_o_Naat_prefs"


    fun setStringData(name: String?, value: String?, context: Context) {
        val sp = context.getSharedPreferences(context.packageName + APPEND_STRING,
                Context.MODE_PRIVATE)
        val editor = sp.edit()
        editor.putString(name, value)
        editor.apply()
    }

    fun getStringData(name: String?, context: Context, defaultValue: String): String? {
        val sp = context.getSharedPreferences(context.packageName + APPEND_STRING,
                Context.MODE_PRIVATE)
        return sp.getString(name, defaultValue)
    }

    fun setIntData(name: String?, value: Int, context: Context) {
        val sp = context.getSharedPreferences(context.packageName + APPEND_STRING,
                Context.MODE_PRIVATE)
        val editor = sp.edit()
        editor.putInt(name, value)
        editor.apply()
    }

    fun getIntData(name: String?, context: Context, defaultValue: Int): Int {
        val sp = context.getSharedPreferences(context.packageName + APPEND_STRING,
                Context.MODE_PRIVATE)
        // If the key holds a value that is not an int, SharedPreferences throws
        // ClassCastException.
        return sp.getInt(name, defaultValue)
    }

    fun clearAllSharedPreferences(context: Context) {
        context.getSharedPreferences(context.packageName + APPEND_STRING,
                Context.MODE_PRIVATE).edit().clear().apply()

    }

}
