package com.quararo.login.callsign

import android.content.Context
import android.text.TextUtils
import com.priravik.driver.R
import model.TermsLinks

/**
 * The pages the login screen links to, on the dispatch server of the "server_url" preference (else
 * the "server_url" resource), as its public Page command serves them: the terms of use, the
 * privacy policy and the help.
 */
class LoginLinks(context: Context) {

    private val context = context.applicationContext

    private fun server(): String {
        val url = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE).getString("server_url", null)
        return if (TextUtils.isEmpty(url)) context.getString(R.string.server_url) else url!!
    }

    private fun page(name: String) = server() + "Page?name=" + name

    fun terms(): TermsLinks = TermsLinks(page("terms"), page("privacy"))

    fun help(): String = page("help")
}
