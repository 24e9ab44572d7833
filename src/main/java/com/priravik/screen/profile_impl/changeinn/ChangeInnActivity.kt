/*
 * A form with a numeric field and a save button. Save sends the field's trimmed text to
 * DriverInfoRepository.changeInn, shows the server's reply and closes the screen. If the call
 * throws, it shows the error message and stays open for another try. The value is checked only by
 * the server.
 */
package com.priravik.screen.profile_impl.changeinn

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.lifecycle.lifecycleScope
import base.BaseActivity
import com.priravik.driver.R
import com.priravik.screen.profile_impl.DriverInfoRepository
import extensions.errorMessage
import extensions.showMessage
import javax.inject.Inject
import kotlinx.coroutines.launch

/** The profile's taxpayer number (opened by DriverInfoActivity): saved on the server (ChangeInn), which checks it; then the screen closes. */
class ChangeInnActivity : BaseActivity() {

    @Inject
    lateinit var repository: DriverInfoRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.change_inn_title)
        val inn = EditText(this).apply {
            id = R.id.inn
            // This gives a number keyboard.
            inputType = InputType.TYPE_CLASS_NUMBER
            setHint(R.string.change_inn_title)
        }
        val save = Button(this).apply {
            id = R.id.save
            setText(R.string.save)
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(inn)
            addView(save)
        })
        save.setOnClickListener {
            lifecycleScope.launch {
                try {
                    // Trimming drops spaces around the number; an empty field is sent as an empty
                    // string.
                    showMessage(repository.changeInn(inn.text.toString().trim()))
                    // Reached only when changeInn returns normally.
                    finish()
                } catch (e: Exception) {
                    showMessage(errorMessage(e))
                }
            }
        }
    }

    companion object {
        /**
         * Opens the screen with a plain intent; the activity reads no extras.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, ChangeInnActivity::class.java))
        }
    }
}
