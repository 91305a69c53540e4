/*
 * Shows a camera barcode scanner and returns the decoded text to the caller under the "data"
 * extra. The view is built once in onCreate. The handler and camera are set in onResume and the
 * camera is stopped in onPause, so the camera runs only while the screen is in front.
 */
package com.syvinia.escanauthenticator.ui.scanner

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.syvinia.escanauthenticator.R
import com.google.zxing.Result
import me.dm7.barcodescanner.zxing.ZXingScannerView

class ScannerActivity : AppCompatActivity(), ZXingScannerView.ResultHandler {
    private var mScannerView: ZXingScannerView? = null

    /**
     * The extra is null when rawResult is null, and the activity closes after the first result.
     */
    override fun handleResult(rawResult: Result?) {
        val intent = Intent()
        intent.putExtra("data", rawResult?.text)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scanner)

        val contentFrame = findViewById<ViewGroup>(R.id.content_frame)

        mScannerView = ZXingScannerView(this)
        contentFrame.addView(mScannerView)
    }

    override fun onPause() {
        super.onPause()
        mScannerView?.stopCamera()
    }

    override fun onResume() {
        super.onResume()
        mScannerView?.setResultHandler(this)
        mScannerView?.startCamera()
    }
}
