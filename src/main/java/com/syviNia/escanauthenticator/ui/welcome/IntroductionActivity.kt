/*
 * Runs a walkthrough of the pages in layouts inside a ViewPager, then sends the user to
 * MainActivity. The page change listener swaps the buttons so that the last page shows only the
 * start button and earlier pages show skip and next. Every exit goes through launchHomeScreen,
 * which clears the first-launch flag in PrefManager. onResume reads that flag to skip the
 * walkthrough on later launches, unless the starting intent sets AppConstant.INTRODUCTION.
 */
package com.syvinia.escanauthenticator.ui.welcome

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.syviNia.escanauthenticator.util.AppConstant
import com.syviNia.escanauthenticator.util.PrefManager
import com.syvinia.escanauthenticator.R
import com.syvinia.escanauthenticator.ui.home.MainActivity

class IntroductionActivity : AppCompatActivity() {
    lateinit var viewPager: ViewPager
    lateinit var prefManager: PrefManager
    lateinit var dotsLayout: LinearLayout
    lateinit var btnSkip: Button
    lateinit var btnNext: ImageButton
    lateinit var btnDone: Button
    var dots: Void? = null
    lateinit var myViewPagerAdapter: MyViewPagerAdapter
    /**
     * Page order for the pager. Its size sets both the last-page check in the listener and the
     * bound used by the next button.
     */
    val layouts = arrayOf(R.layout.howitworks_layout_1, R.layout.howitworks_layout_3)
    /**
     * When true, the walkthrough is shown even after the first launch. It is read from the
     * starting intent in onCreate.
     */
    var isIntroduction = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        prefManager = PrefManager(this)
        setContentView(R.layout.activity_introduction)
        viewPager = findViewById(R.id.howitworks_pager)
        dotsLayout = findViewById(R.id.layoutDots)
        btnSkip = findViewById(R.id.howitworks_button_skip)
        btnNext = findViewById(R.id.howitworks_button_next)
        btnDone = findViewById(R.id.howitworks_button_done)

        changeStatusBarColor()
         if (intent!=null) {
             isIntroduction = intent.getBooleanExtra(AppConstant.INTRODUCTION, false);
         }

        myViewPagerAdapter = MyViewPagerAdapter(this,layouts);
        viewPager.adapter = myViewPagerAdapter
        viewPager.addOnPageChangeListener(viewPagerPageChangeListener);
        btnDone.setOnClickListener { launchHomeScreen() }
        btnSkip.setOnClickListener { launchHomeScreen() }

        // getItem(1) is the index one past the current page. From page 0 it gives 1, which is
        // shown. From page 1 it gives 2, which equals layouts.size, so the home screen opens.
        btnNext.setOnClickListener(View.OnClickListener {
            val current = getItem(1)
            if (current < layouts.size) {
                // move to next screen
                viewPager.currentItem = current
            } else {
                launchHomeScreen()
            }
        })

    }
    /**
     * Redirection happens here rather than in onCreate, and only when isIntroduction is false and
     * isFirstLaunch returns false.
     */
    override fun onResume() {
        super.onResume()
        if (!(isIntroduction)) {
            if (!prefManager.isFirstLaunch()) {
                launchHomeScreen()
            }
        }
    }
  
    var viewPagerPageChangeListener: ViewPager.OnPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageSelected(position: Int) {
            // With two layouts, the last position is 1.
            if (position == layouts.size - 1) {
                btnDone.text = getString(R.string.start)
                btnDone.visibility = View.VISIBLE
                btnNext.visibility = View.GONE
                btnSkip.visibility =  View.GONE
            } else {
                btnSkip.visibility =   View.VISIBLE
                btnDone.visibility =   View.GONE
                btnNext.visibility = View.VISIBLE
            }
        }
        override fun onPageScrolled(
            arg0: Int, arg1: Float,
            arg2: Int
        ) {
        }

        override fun onPageScrollStateChanged(state: Int) {}
    }

    private fun getItem(i: Int): Int {
        return viewPager.currentItem + i
    }

    private fun launchHomeScreen() {
        // The flag is cleared before leaving, so the check in onResume sends later launches
        // straight to the home screen.
        prefManager.setFirstLaunch(false)
        val intent = Intent(this@IntroductionActivity, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        // finish removes the walkthrough from the back stack, so pressing back from the home
        // screen does not return to it.
        finish()
    }

    /**
     * Changing status bar color
     */
    private fun changeStatusBarColor() {
        // statusBarColor needs API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window: Window = this@IntroductionActivity.window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        }
    }
}
