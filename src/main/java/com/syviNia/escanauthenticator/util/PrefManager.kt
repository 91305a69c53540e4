/*
 * Reads and writes the first-launch flag and the list of saved accounts in a private
 * SharedPreferences file. The account list is stored as one JSON array string.
 */
package com.syviNia.escanauthenticator.util

import android.content.Context
import android.content.SharedPreferences

import org.json.JSONArray

class PrefManager(context: Context) {
    private var pref: SharedPreferences = context.getSharedPreferences(AppConstant.APP_PREFERENCE, Context.MODE_PRIVATE)
    /**
     * Both setters reuse this one editor, and apply() writes in the background.
     */
    var edit: SharedPreferences.Editor = pref.edit()

    fun setFirstLaunch(state: Boolean) {
        edit.putBoolean(AppConstant.FIRST_LAUNCH, state)
            .apply()
    }

   fun isFirstLaunch(): Boolean {
        // Returns true until a value has been set.
        return pref.getBoolean(AppConstant.FIRST_LAUNCH, true)
    }

    fun setKey(jsonArray: JSONArray) {
        edit.putString(AppConstant.SECRETS_KEY, jsonArray.toString()).apply()
    }

    fun getKey(): JSONArray {
        // If nothing is stored yet, this gives an empty array.
        return JSONArray(pref.getString(AppConstant.SECRETS_KEY, "[]"))
    }
}
