/*
 * Shows each saved account as a list row with its current one-time code and a ring counting down
 * the seconds left in the 30-second step. Each bind starts a repeating Timer that moves the ring
 * five times a second and, when a new step begins, calls getToken for a fresh code. The holder
 * keeps its timers so that a later bind or onViewRecycled can cancel them. A long press opens a
 * confirmation dialog, and accepting it removes the entry by index from both the saved JSON array
 * and the in-memory list, then tells the listener.
 */
package com.syvinia.escanauthenticator.data.adapter

import android.app.Activity
import android.app.AlertDialog
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import at.grabner.circleprogress.CircleProgressView
import at.grabner.circleprogress.TextMode

import com.syviNia.escanauthenticator.util.PrefManager
import com.syvinia.escanauthenticator.R
import com.syvinia.escanauthenticator.data.module.Issuer
import com.syvinia.escanauthenticator.util.TimeBasedOneTimePasswordUtil

import java.util.Timer
import java.util.TimerTask

class TokenAdapter(
    private var mContext: Activity,
    private val listener: TokenRemoveListener
) : RecyclerView.Adapter<TokenAdapter.ViewHolder>() {

    /**
     * setData replaces this with the caller's own list object, so removals made here also change
     * the caller's list.
     */
    private var data: ArrayList<Issuer> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.token_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val issuer = data.get(position)
        val countDownTimer = Timer()
        val timer = Timer()
        // A rebound row first stops the timers of its earlier bind.
        holder.timers.forEach { it.cancel() }
        holder.timers = listOf(countDownTimer, timer)
        holder.textViewIssuer.text = issuer.issuerName
        holder.circleProgressView.setMaxValue(30f)
        holder.circleProgressView.setTextSize(30)
        holder.circleProgressView.setTextMode(TextMode.TEXT);
        // Uses a 30-second time step, the same span as the ring's maximum and the step in the
        // timer below.
        holder.textViewToken.text = TimeBasedOneTimePasswordUtil.generateNumberString(
            issuer.key,
            System.currentTimeMillis(), 30
        )

        // Returning true consumes the long press; the dialog uses the position captured when the
        // row was bound.
        holder.mainLayout.setOnLongClickListener {
            Log.e("Clicked postion  ", " test $position")
            deleteFromList(position)
            true
        }
        var count = 0f
        // The index of the current 30-second step, e.g. 1,000,000 ms gives step 33.
        var step = System.currentTimeMillis() / 30000
        // Runs at once and then every 200 ms on the Timer's own thread, which is the only place
        // count and step change.
        timer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                // count is the seconds gone in the current 30-second time step. When a new step
                // begins, it restarts from 0 and a new token is generated.
                val now = System.currentTimeMillis()
                if (now / 30000 != step) {
                    step = now / 30000
                    count = 0f
                    getToken(issuer.key, holder)
                } else {
                    // Seconds into the current step, e.g. 12,345 ms past the step start gives
                    // 12.345, and the ring then shows 30 - 12 = 18.
                    count = now % 30000 / 1000f
                }
                // The TimerTask runs off the main thread, and Android views may only be changed on
                // the UI thread.
                mContext.runOnUiThread {
                    holder.circleProgressView.setValue(count)
                    holder.circleProgressView.setText("" + (30 - count.toInt()))
                }
            }
        }, 0, 200)
    }

    // A row leaving the list, or the whole list being replaced, stops its timers.
    override fun onViewRecycled(holder: ViewHolder) {
        holder.timers.forEach { it.cancel() }
    }

    /**
     * Nothing is removed unless the user presses Ok.
     */
    private fun deleteFromList(position: Int) {
        Log.e("Data is Clicked ", data[position].issuerName)
        val builder = AlertDialog.Builder(mContext)
        builder.setTitle("Remove " + data[position].issuerName + " ?")
        builder.setMessage(
            Html.fromHtml(
                mContext.resources
                    .getString(R.string.remove_account_dialog_message)
            )
        )
        builder.setNegativeButton("Cancel") { dialog, which -> dialog.dismiss() }
        builder.setPositiveButton("Ok") { dialog, which ->
            dialog.dismiss()
            removeData(data[position], position)
        }
        builder.show()

    }

    /**
     * The saved JSON array and data must list the accounts in the same order, because the same
     * index is removed from both.
     */
    private fun removeData(issuer: Issuer, position: Int) {
        val prefManager = PrefManager(mContext)
        val jsonArray = prefManager.getKey()
        jsonArray.remove(position)
        prefManager.setKey(jsonArray)
        data.removeAt(position)
        listener.itemRemoved()
    }


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var mainLayout: LinearLayout = itemView.findViewById(R.id.main)
        var textViewToken: TextView = itemView.findViewById(R.id.token)
        var textViewIssuer: TextView = itemView.findViewById(R.id.issuer)
        var circleProgressView: CircleProgressView =
            itemView.findViewById(R.id.circleView)
        /**
         * The timers started by the last bind of this row, kept so they can be cancelled.
         */
        var timers: List<Timer> = listOf()
    }

    fun setData(data: ArrayList<Issuer>) {
        this.data = data
        notifyDataSetChanged()
    }

    /**
     * An empty key returns early and leaves the shown code unchanged; otherwise the text is set on
     * the UI thread, because this is called from the timer thread.
     */
    fun getToken(secretKey: String, holder: ViewHolder) {
        if (secretKey.isEmpty()) return
        val generateNumberString =
            TimeBasedOneTimePasswordUtil.generateNumberString(secretKey, System.currentTimeMillis(), 30)
        mContext.runOnUiThread { holder.textViewToken.text = generateNumberString }
    }

    /**
     * Called after an account has been removed from storage and from the list.
     */
    interface TokenRemoveListener {
        fun itemRemoved()
    }
}
