/*
 * Adds an account either from a scanned code or by manual entry, then tells the caller whether the
 * list changed. For a scan, the camera permission is checked, ScannerActivity is opened, and its
 * text is parsed as a URI. The key is then validated and checked against the JSON array kept by
 * PrefManager. If it is new, it is appended and saved before the activity finishes with RESULT_OK.
 * Manual entry is delegated to ManullyAddAccount, whose return is always passed on as RESULT_OK so
 * that the caller reloads its list.
 */
package com.syvinia.escanauthenticator.ui.addAccount

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import com.syviNia.escanauthenticator.util.PrefManager
import com.syviNia.escanauthenticator.util.Utility
import com.syvinia.escanauthenticator.R
import com.syvinia.escanauthenticator.ui.manuallyAddAccount.ManullyAddAccount
import com.syvinia.escanauthenticator.ui.scanner.ScannerActivity

import org.apache.commons.codec.binary.Base32
import org.json.JSONObject

class AddAccount : AppCompatActivity() {
    /**
     * The two request codes let onActivityResult tell a manual entry apart from a scan.
     */
    val REQUEST_TO_ADDACCOUNT =40002
    val REQUEST_TO_ADDACCOUNT_QR =40003
    lateinit var pref: PrefManager
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_account)
        pref = PrefManager(this)
        findViewById<LinearLayout>(R.id.enroll2sv_choose_account_page_scan_barcode_layout).setOnClickListener {
            // Without the permission, a request is made under code 1002, and
            // onRequestPermissionsResult opens the scanner once it is granted.
            if (Utility().checkCameraPermission(this)) {
                val intent = Intent(this, ScannerActivity::class.java)
                startActivityForResult(intent,REQUEST_TO_ADDACCOUNT_QR)
            } else {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA),
                    1002
                )
                Toast.makeText(this,"Don't have permission ",Toast.LENGTH_SHORT).show()
            }
        }
        findViewById<LinearLayout>(R.id.enroll2sv_choose_account_page_enter_key_layout).setOnClickListener {
            val intent = Intent(this,ManullyAddAccount::class.java)
            startActivityForResult(intent,REQUEST_TO_ADDACCOUNT)
        }
    }
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val utility = Utility()
        // The requestCode is ignored and the permission is checked again, so a denial simply
        // leaves this screen showing.
        if(utility.checkCameraPermission(this)){
            val intent = Intent(this, ScannerActivity::class.java)
            startActivityForResult(intent,REQUEST_TO_ADDACCOUNT_QR)
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when{
            requestCode ==REQUEST_TO_ADDACCOUNT_QR ->{
                when{
                    // Only RESULT_OK is handled, so a cancelled scan leaves this screen open with
                    // nothing stored.
                    resultCode ==Activity.RESULT_OK->{
                        // The scanner returns its text under the extra "data". It is read as a URI
                        // whose "secret" and "issuer" query parameters give the key and label; an
                        // opaque URI, such as a Wi-Fi code's, has neither.
                        val uri = Uri.parse(data?.getStringExtra("data"))
                        // The key is empty when the URI is opaque or has no secret parameter, and
                        // validation then decides the outcome.
                        val key = (if (uri.isOpaque) null else uri.getQueryParameter("secret")).orEmpty()
                        val accountName: String?
                        val label =uri.lastPathSegment.orEmpty()
                        val issuer = if (uri.isOpaque) null else uri.getQueryParameter("issuer")
                        if(issuer!=null) {
                            // For example, the label "Issuer:alice" with issuer "Issuer" becomes
                            // ":alice", and the next step strips the colon to give "alice".
                            accountName =label.replace(issuer, "")
                        }else{
                            accountName =null
                        }
                        val email =accountName?.replace(":","")

                        val isValid = Utility().validateSecreteKey(key.trim())
                        Log.e("Value is ", "${uri.lastPathSegment}  ${issuer}    ${isValid}")
                        val base = Base32()
                        Log.e("Base 32 is ", " ${base.decode(key)}")
                        if(isValid==true) {
                            val jsonObject = JSONObject()
                            jsonObject.put("key", key)
                            // The stored label has the form "issuer (account)", for example
                            // "Issuer (alice)"; without an issuer it is the last path segment.
                            jsonObject.put("issuer", if (issuer != null) issuer + " (" + email.toString() + ")" else label)
                            // Uniqueness is checked against the stored array before anything is
                            // written, so the same key is never appended twice.
                            val isUnique =Utility().isKeyUnique(key,pref.getKey())

                            if(isUnique){
                                // The entry is appended to the array read from PrefManager, and
                                // that array is written back whole.
                                pref.setKey(pref.getKey().put(jsonObject))
                                setResult(Activity.RESULT_OK)
                                finish()
                            }else{
                                Toast.makeText(this,"Account Already exists",Toast.LENGTH_SHORT).show()
                                Log.e("Key " ,"Account is Already exists ")
                                // Finishing without setResult returns RESULT_CANCELED, so the
                                // caller does not reload for a duplicate.
                                finish()
                            }
                        }else{
                            // An invalid key leaves this activity open so the user can scan again.
                            Toast.makeText(this,"Invalid Key ",Toast.LENGTH_SHORT).show()
                        }
                    }
                }

            }
            requestCode == REQUEST_TO_ADDACCOUNT ->{

                // RESULT_OK is reported whatever the manual screen returned, so the caller always
                // rebuilds its list after this path.
                setResult(RESULT_OK)
                finish()
            }
            else->{
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }


}
