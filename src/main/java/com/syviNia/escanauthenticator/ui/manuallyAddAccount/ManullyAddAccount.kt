/*
 * Lets the user type a key and an account name, checks the key and, if it is accepted, adds it to
 * the data kept through PrefManager. onCreate creates pref before wiring the button, so addAccount
 * can read and write through it on every click. The activity ends with RESULT_OK only when an
 * entry is saved; each rejection shows a toast and leaves the screen open.
 */
package com.syvinia.escanauthenticator.ui.manuallyAddAccount

import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.syviNia.escanauthenticator.util.PrefManager
import com.syviNia.escanauthenticator.util.Utility
import com.syvinia.escanauthenticator.R
import org.json.JSONObject

class ManullyAddAccount : AppCompatActivity() {
    lateinit var pref: PrefManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manully_add_account)
        pref = PrefManager(this)
        val buttonAddAccount = findViewById<Button>(R.id.add_account_button_enter_key)

        buttonAddAccount.setOnClickListener {
            addAccount()
        }
    }


    private fun addAccount() {
        var util=Utility()
        when {
            findViewById<EditText>(R.id.key_value).text.isEmpty() -> {
                Toast.makeText(this, "Enter Key ", Toast.LENGTH_SHORT).show()
            }

            // Length checks use the untrimmed text, while later steps trim it. A 14-character
            // entry stops here, a 129-character entry stops at the next check, and lengths from 15
            // to 128 go on to validateSecreteKey.
            findViewById<EditText>(R.id.key_value).text.length < 15 -> {

                Toast.makeText(this, "Invalid Key ", Toast.LENGTH_SHORT).show()
            }
            findViewById<EditText>(R.id.key_value).text.length > 128 -> {

                Toast.makeText(this, "Invalid Key ", Toast.LENGTH_SHORT).show()
            }
            !util.validateSecreteKey(findViewById<EditText>(R.id.key_value).text.toString().trim()) -> {
                Toast.makeText(this, "Invalid Key ", Toast.LENGTH_SHORT).show()
            }

            else -> {
                // The stored object holds the trimmed key under "key" and the trimmed account name
                // under "issuer". The name is never checked, so it may be empty.
                val jsonObject = JSONObject()
                jsonObject.put("key", findViewById<EditText>(R.id.key_value).text.toString().trim())
                jsonObject.put("issuer", findViewById<EditText>(R.id.account_name).text.toString().trim())

                // Only when isKeyUnique accepts the trimmed key against the current pref.getKey()
                // value is the object put into that value and written back with setKey. A rejected
                // key leaves storage unchanged.
                if (Utility().isKeyUnique(findViewById<EditText>(R.id.key_value).text.toString().trim(),pref.getKey())){

                    pref.setKey(pref.getKey().put(jsonObject))
                    setResult(RESULT_OK)
                    finish()
                }else{

                    Toast.makeText(this, "Account Already exists", Toast.LENGTH_SHORT).show()
                    Log.e("Key ",   "Account is Already exists ")
                }

            }
        }
    }

}
