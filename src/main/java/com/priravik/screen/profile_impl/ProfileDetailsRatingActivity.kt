/*
 * Shows one text view holding the rating text from DriverInfoRepository.rating, or, if that call
 * throws, the message errorMessage makes of the exception; the view stays empty until the call
 * returns.
 */
package com.priravik.screen.profile_impl

import android.os.Bundle
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import base.BaseActivity
import com.priravik.driver.R
import extensions.errorMessage
import javax.inject.Inject
import kotlinx.coroutines.launch

/** The rating's details (opened by DriverInfoActivity): the server's text (ProfileRating). */
class ProfileDetailsRatingActivity : BaseActivity() {

    @Inject
    lateinit var repository: DriverInfoRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.rating_title)
        val text = TextView(this).apply {
            id = R.id.rating
            // These values are raw pixels, not dp.
            setPadding(32, 32, 32, 32)
        }
        setContentView(text)
        // lifecycleScope runs on the main thread, so the result can be set on the view directly.
        lifecycleScope.launch {
            text.text = try {
                repository.rating()
            } catch (e: Exception) {
                errorMessage(e)
            }
        }
    }
}
