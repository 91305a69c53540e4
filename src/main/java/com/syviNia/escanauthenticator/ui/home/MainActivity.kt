/*
 * Shows the home screen with every stored account. update() reads the JSON array from PrefManager,
 * turns each entry into an Issuer, and binds a fresh TokenAdapter, or shows the no-accounts view
 * when the array is empty. The list is rebuilt at creation, when AddAccount returns RESULT_OK, and
 * when the adapter reports a removal through TokenRemoveListener. Both the add button and the
 * floating button open AddAccount under the same request code. The options menu opens the
 * introduction or the settings screen.
 */
package com.syvinia.escanauthenticator.ui.home

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.syviNia.escanauthenticator.util.AppConstant
import com.syviNia.escanauthenticator.util.PrefManager
import com.syvinia.escanauthenticator.R
import com.syvinia.escanauthenticator.data.adapter.TokenAdapter
import com.syvinia.escanauthenticator.data.module.Issuer
import com.syvinia.escanauthenticator.ui.addAccount.AddAccount
import com.syvinia.escanauthenticator.ui.setting.SettingActivity
import com.syvinia.escanauthenticator.ui.welcome.IntroductionActivity
import com.google.android.material.floatingactionbutton.FloatingActionButton

import java.util.ArrayList

/**
 * The activity passes itself to each TokenAdapter as the listener, so removals call back into
 * itemRemoved.
 */
class MainActivity : AppCompatActivity(),TokenAdapter.TokenRemoveListener {

    lateinit var tokenAdapter: TokenAdapter
    val ACCOUNT_ADD_REQUEST =4001
    lateinit var addAccount:FloatingActionButton

     lateinit var secretKey:String
     lateinit var pref: PrefManager
    /**
     * A removal reloads everything from storage instead of editing the adapter in place.
     */
    override fun itemRemoved() {
        update()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        addAccount =findViewById(R.id.floatingActionButton)
        pref= PrefManager(this)
        // addAccount has to be assigned first, because update() sets its visibility and reading an
        // unassigned lateinit property throws.
        update()
        findViewById<Button>(R.id.add_account_button).setOnClickListener {
            val intent = Intent(this,AddAccount::class.java)
            startActivityForResult(intent,ACCOUNT_ADD_REQUEST)
        }
        addAccount.setOnClickListener {
            val intent = Intent(this,AddAccount::class.java)
            startActivityForResult(intent,ACCOUNT_ADD_REQUEST)
        }

        val recyclerView =findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager=LinearLayoutManager(this)
    }


    override fun onDestroy() {
        super.onDestroy()
        // Detaching the adapter recycles its rows, which stops their timers.
        findViewById<RecyclerView>(R.id.recyclerView).adapter = null
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when(requestCode){
            ACCOUNT_ADD_REQUEST->{
                when (resultCode){
                    // Only RESULT_OK triggers a reload; a duplicate key or a cancelled add keeps
                    // the current list.
                    Activity.RESULT_OK -> {
                        update()
                    }
                }
            }
            else ->{
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }



    fun update(){
        // A new adapter is built on every call, so rows are bound from scratch from the stored
        // data.
        tokenAdapter = TokenAdapter(this,this)
        val prefManager  =PrefManager(this)

        val keyslist  =prefManager.getKey()
        // The count drives the two branches: a non-empty array shows the floating button and the
        // list, and an empty one shows the no-accounts frame.
        val listSize =keyslist.length()
        Log.e("PrefManager Key List ","$listSize entries")
        if(listSize>0){
            addAccount.visibility=View.VISIBLE
            val noAccount =findViewById<FrameLayout>(R.id.content_no_accounts)
            noAccount.visibility =View.GONE
            val issuerList = ArrayList<Issuer>()
            (0..listSize-1).forEach{
                val obj= keyslist.getJSONObject(it)
                val issuersData = Issuer()
                issuersData.key= obj.getString("key")
                issuersData.issuerName =obj.getString("issuer")
                issuerList.add(issuersData)
            }
            if(issuerList.size==0){

                findViewById<RecyclerView>(R.id.recyclerView).visibility=View.GONE
            }else{
                findViewById<RecyclerView>(R.id.recyclerView).visibility=View.VISIBLE
                // The adapter is attached before setData so that the data lands in the adapter the
                // RecyclerView is showing.
                findViewById<RecyclerView>(R.id.recyclerView).adapter =tokenAdapter
                tokenAdapter.setData(issuerList)

            }

        }else{
            addAccount.visibility=View.GONE
            val noAccount =findViewById<FrameLayout>(R.id.content_no_accounts)
            noAccount.visibility =View.VISIBLE
            // An empty adapter is attached so that rows left from before, such as after removing
            // the last account, are no longer shown.
            tokenAdapter = TokenAdapter(this,this)
            findViewById<RecyclerView>(R.id.recyclerView).adapter=tokenAdapter
            Log.e("No issuer Found "," ********************************  ")
        }
    }


    override fun onResume() {
        super.onResume()

    }
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu,menu)
        return true;
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            // This branch falls through to the final return true, while settings returns true
            // directly; both pass the INTRODUCTION extra as true.
            R.id.how_it_works->{
                val intent = Intent(this, IntroductionActivity::class.java)
                intent.putExtra(AppConstant.INTRODUCTION,true)
                startActivity(intent)

            }
            R.id.settings ->{
                val intent = Intent(this, SettingActivity::class.java)
                intent.putExtra(AppConstant.INTRODUCTION,true)
                startActivity(intent)
                return true
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
        return true;
    }


}
