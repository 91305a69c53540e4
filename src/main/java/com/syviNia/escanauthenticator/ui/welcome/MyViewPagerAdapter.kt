/*
 * Supplies ViewPager pages by inflating one layout resource per position from layouts, attaching
 * the view to the pager and using that same view as the page key.
 */
package com.syvinia.escanauthenticator.ui.welcome

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

class MyViewPagerAdapter(val mContext: Context, val layouts: Array<Int>) : PagerAdapter() {

    private var layoutInflater: LayoutInflater? = null


    /**
     * Removes the view that instantiateItem added for this position.
     */
    override fun destroyItem(container: View, position: Int, obj: Any) {
        val view = obj as View
        (container as ViewPager).removeView(view)
    }

    /**
     * This comparison works because instantiateItem returns the view itself as the key object.
     */
    override fun isViewFromObject(view: View, obj: Any) = view == obj

    override fun getCount() = layouts.size

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The inflater is fetched again on every call. Inflating with attachToRoot false and then
        // adding the view by hand lets the method return the view itself.
        layoutInflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater?

        val view = layoutInflater?.inflate(layouts[position], container, false)
        container.addView(view)
        return view!!
    }


}
