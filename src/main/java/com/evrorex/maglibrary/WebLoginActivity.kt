/*
 * Runs a web sign-in in a WebView and turns a successful redirect into a local login. The page
 * given in the "url" intent extra is loaded, and the progress bar follows its loading. Each
 * request navigation is checked, and a URL on that same host containing "success" with uid and
 * token query parameters triggers storeCredentials. After that, HomeActivity is started as the
 * root of a new task and this screen finishes. Every other navigation is left to the WebView's
 * default handling.
 */
package com.evrorex.maglibrary

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.appbar.MaterialToolbar
import com.evrorex.maglibrary.utils.AppPreferences
import com.evrorex.maglibrary.utils.AppUtils
import com.evrorex.maglibrary.utils.Values
import crypto.CryptoHelper
import database.DatabaseHelper

class WebLoginActivity : AppCompatActivity() {

    /**
     * These are assigned in onCreate before any use.
     */
    private lateinit var web: WebView
    private lateinit var toolbar: MaterialToolbar
    private lateinit var progressBar: ProgressBar

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_weblogin)

        web = findViewById(R.id.web)
        toolbar = findViewById(R.id.toolbar)
        progressBar = findViewById(R.id.external_web_progress)

        setSupportActionBar(toolbar)
        // The title comes from the "dynamicLinkTitle" preference.
        if (supportActionBar != null) {
            supportActionBar?.title =
                AppPreferences.getInstance(this).getString("dynamicLinkTitle")
        }
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }

        // Lets the sign-in page run scripts and use DOM storage.
        web.settings.javaScriptEnabled = true
        web.settings.allowContentAccess = true
        web.settings.domStorageEnabled = true

        web.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                progressBar.progress = newProgress
                // Progress runs from 0 to 100; at 100 the bar is reset to 0 so it shows empty once
                // loading ends.
                if (newProgress == 100) {
                    progressBar.progress = 0
                }
            }
        }

        web.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
            }

            // This String overload only defers to the default, so the success check runs only
            // where the platform calls the WebResourceRequest overload below.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                return super.shouldOverrideUrlLoading(view, url)
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                val uri = request?.url
                // Only the login site that this screen opened may sign the user in.
                if (uri?.host == Uri.parse(intent.getStringExtra("url")).host && uri?.toString()?.contains("success")!!) {
                    // The first value of a repeated parameter is taken; a missing uid or token
                    // falls back to normal loading with no sign-in.
                    val uid = uri.getQueryParameters("uid").firstOrNull()
                        ?: return super.shouldOverrideUrlLoading(view, request)
                    val token = uri.getQueryParameters("token").firstOrNull()
                        ?: return super.shouldOverrideUrlLoading(view, request)

                    // Handle the usersync here: save tokens and custom logic
                    storeCredentials(uid, token)

                    // Navigate to the HomeActivity
                    val intent = Intent(this@WebLoginActivity, HomeActivity::class.java)
                    // CLEAR_TASK together with NEW_TASK removes this and earlier activities, so
                    // Back from HomeActivity does not return to the login page.
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                    finish()
                    // Returning false lets the WebView load the URL itself while the activity is
                    // already finishing.
                    return false
                }
                return super.shouldOverrideUrlLoading(view, request)
            }
        }

        // Without the extra nothing is loaded and the page stays blank.
        val url = intent.getStringExtra("url")
        if (url != null) {
            web.loadUrl(url)
        }
    }

    /**
     * The token is saved in the private "usersync" preferences under MGZ_TKN and written
     * asynchronously by apply. The uid is stored only after encryption with the key from Values,
     * both in the database and through AppUtils.saveUserId.
     */
    private fun storeCredentials(uid: String, token: String) {
        val pfs = getSharedPreferences("usersync", Context.MODE_PRIVATE)
        val editSharedPref = pfs.edit()
        editSharedPref.putString("MGZ_TKN", token)
        editSharedPref.apply()

        AppPreferences.getInstance(this).onUserLogin()

        val values = Values.getInstance()
        // Each column gets the result of its own encrypt call with the same uid and key.
        val encryptUserid = CryptoHelper.getInstance().encrypt(uid, values.getCryptoKey())
        val ucryptuserid = CryptoHelper.getInstance().encrypt(uid, values.getCryptoKey())
        val dbHelper = DatabaseHelper(this)
        // The helper is opened before insertUser is called on it.
        dbHelper.open()
        val values1 = ContentValues()
        values1.put("uuid", encryptUserid)
        values1.put("user_id", ucryptuserid)
        dbHelper.insertUser(values1)

        AppUtils.saveUserId(this, ucryptuserid)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's up arrow acts as Back, and the call then still falls through to the
            // superclass result.
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }
}
