/*
 * Stand-in for ESharedPref of the maker's own core library, which no registry serves: the members
 * that the app calls, kept in the app's SharedPreferences so that values last across launches.
 */
package com.dorredor.core.util

import android.content.Context
import android.content.SharedPreferences
import com.dorredor.cstable.CSApplication

object ESharedPref {
    private val preferences: SharedPreferences
        get() = CSApplication.context.getSharedPreferences("e_shared_pref", Context.MODE_PRIVATE)

    fun getBoolean(key: String, defaultValue: Boolean): Boolean = preferences.getBoolean(key, defaultValue)

    fun putBoolean(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()

    fun putString(key: String, value: String) = preferences.edit().putString(key, value).apply()
}
