package com.syvinia.escanauthenticator

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.syviNia.escanauthenticator.util.AppConstant
import com.syvinia.escanauthenticator.ui.home.MainActivity
import com.syvinia.escanauthenticator.ui.setting.SettingActivity
import com.syvinia.escanauthenticator.ui.welcome.IntroductionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The start (the manifest's launcher), the tour, how it works and settings. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun launch(): Activity {
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val launcher = app.packageManager.queryIntentActivities(main, 0).single().activityInfo.name
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(launcher) as Class<Activity>).setup().get()
    }

    private fun shownTexts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> if (view.getGlobalVisibleRect(Rect())) listOf(view.text.toString()) else emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun nextStarted(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    @Test
    fun launcherOpensTourOnFirstLaunch() {
        val tour = launch()
        val pager = tour.findViewById<ViewPager>(R.id.howitworks_pager)
        println("Started ${tour.javaClass.simpleName}, showing: ${shownTexts(tour.window.decorView)}")
        assertTrue(tour is IntroductionActivity)
        assertEquals(0, pager.currentItem)
        assertEquals(View.VISIBLE, tour.findViewById<View>(R.id.howitworks_button_next).visibility)
        assertEquals(View.VISIBLE, tour.findViewById<View>(R.id.howitworks_button_skip).visibility)
        assertEquals(View.GONE, tour.findViewById<View>(R.id.howitworks_button_done).visibility)
    }

    @Test
    fun tourNextThenDoneOpensHomeAndLaterLaunchSkipsTour() {
        val tour = launch()
        tour.findViewById<View>(R.id.howitworks_button_next).performClick()
        val done = tour.findViewById<Button>(R.id.howitworks_button_done)
        assertEquals(1, tour.findViewById<ViewPager>(R.id.howitworks_pager).currentItem)
        assertEquals(View.VISIBLE, done.visibility)
        assertEquals(app.getString(R.string.start), done.text.toString())
        assertEquals(View.GONE, tour.findViewById<View>(R.id.howitworks_button_next).visibility)
        assertEquals(View.GONE, tour.findViewById<View>(R.id.howitworks_button_skip).visibility)

        done.performClick()
        assertEquals(MainActivity::class.java.name, nextStarted(tour)!!.component!!.className)
        assertTrue(tour.isFinishing)

        val later = launch()
        assertEquals(MainActivity::class.java.name, nextStarted(later)!!.component!!.className)
        assertTrue(later.isFinishing)
    }

    @Test
    fun skipOpensHome() {
        val tour = launch()
        tour.findViewById<View>(R.id.howitworks_button_skip).performClick()
        assertEquals(MainActivity::class.java.name, nextStarted(tour)!!.component!!.className)
        assertFalse(app.getSharedPreferences(AppConstant.APP_PREFERENCE, 0).getBoolean(AppConstant.FIRST_LAUNCH, true))
    }

    @Test
    fun howItWorksShowsTourAfterFirstLaunch() {
        app.getSharedPreferences(AppConstant.APP_PREFERENCE, 0).edit().putBoolean(AppConstant.FIRST_LAUNCH, false).commit()
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(shadowOf(home).clickMenuItem(R.id.how_it_works))
        val intent = nextStarted(home)!!
        assertEquals(IntroductionActivity::class.java.name, intent.component!!.className)

        val tour = Robolectric.buildActivity(IntroductionActivity::class.java, intent).setup().get()
        assertFalse(tour.isFinishing)
        assertEquals(null, nextStarted(tour))
    }

    @Test
    fun settingsOpensPagesAndShowsVersion() {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(shadowOf(home).clickMenuItem(R.id.settings))
        val intent = nextStarted(home)!!
        assertEquals(SettingActivity::class.java.name, intent.component!!.className)

        val settings = Robolectric.buildActivity(SettingActivity::class.java, intent).setup().get()
        for ((row, url) in listOf(R.id.term to R.string.terms_page_url, R.id.policy to R.string.privacy_page_url)) {
            settings.findViewById<View>(row).performClick()
            val view = nextStarted(settings)!!
            assertEquals(Intent.ACTION_VIEW, view.action)
            assertEquals(Uri.parse(app.getString(url)), view.data)
        }
        val versionName = app.packageManager.getPackageInfo(app.packageName, 0).versionName
        assertEquals("1.0", versionName)
        assertEquals(versionName, settings.findViewById<TextView>(R.id.versionid).text.toString())
    }
}
