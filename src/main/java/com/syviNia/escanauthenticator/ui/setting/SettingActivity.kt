/*
 * Settings screen that opens the terms and privacy pages in an outside viewer and shows the
 * installed app's version name.
 */
package com.syvinia.escanauthenticator.ui.setting

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.syvinia.escanauthenticator.R

class SettingActivity : AppCompatActivity() {
   override fun onCreate(savedInstanceState: Bundle?) {
      super .onCreate(savedInstanceState)

      setContentView(R.layout.activity_setting)


      // Both rows send an ACTION_VIEW intent built from a URL string resource, so whichever app
      // handles that URL shows the page.
      findViewById<LinearLayout>(R.id.term).setOnClickListener() {

        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(resources.getString(R.string.terms_page_url)))
          startActivity(intent)
      }

      findViewById<LinearLayout>(R.id.policy).setOnClickListener() {
         val intent = Intent(Intent.ACTION_VIEW, Uri.parse(resources.getString(R.string.privacy_page_url)))
         startActivity(intent)
      }

      // Reads versionName from this package's own info. On NameNotFoundException the stack trace
      // is printed and the text view keeps whatever the layout gave it.
      try {
          val pInfo = packageManager.getPackageInfo(packageName, 0)
          val version = pInfo.versionName
          val textView = findViewById<TextView>(R.id.versionid)
          textView.text = version
      } catch (e: PackageManager.NameNotFoundException) {
         e.printStackTrace()
      }
   }
}
