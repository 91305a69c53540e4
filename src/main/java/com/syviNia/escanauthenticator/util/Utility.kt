/*
 * Checks used before adding an account. One finds out whether a key is already in the saved JSON
 * array. Another finds out whether a key decodes as Base32, and a third whether camera permission
 * has been granted.
 */
package com.syviNia.escanauthenticator.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.util.Log

import androidx.core.content.ContextCompat

import com.syvinia.escanauthenticator.util.TimeBasedOneTimePasswordUtil

import org.json.JSONArray
import org.json.JSONException

class Utility {

    @Throws(JSONException::class)
    fun isKeyUnique(key: String, array: JSONArray): Boolean {

        // The comparison ignores case and the loop checks every entry. An entry without a "key"
        // string throws JSONException.
        var flag = true
        for (i in 0 until array.length()) {
            val jsonObject = array.getJSONObject(i)
            if (jsonObject.getString("key").equals(key, ignoreCase = true)) {
                flag = false
            }
        }

        return flag
    }

    /* Check Secret Key is correct or not */
    fun validateSecreteKey(key: String): Boolean {
        // Any exception thrown while decoding means the key is invalid. The decoded bytes are
        // discarded.
        return try {
            TimeBasedOneTimePasswordUtil.decodeBase32(key)
            true
        } catch (e: Exception) {
            Log.e("Test is ", " test " + e.message)
            false
        }
    }

    /* Check Camera Permission */

    fun checkCameraPermission(context: Context): Boolean {
        return ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED
    }
}
