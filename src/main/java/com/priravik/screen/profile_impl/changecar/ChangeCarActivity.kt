/*
 * Lists the driver's cars from DriverInfoRepository.cars as radio buttons in one group, checking
 * the one the server marks selected. Tapping a button sends setCar with that car's id, shows the
 * server's reply and closes the screen. A failed load shows the error and leaves the group empty;
 * a failed setCar keeps the screen open so another car can be picked.
 */
package com.priravik.screen.profile_impl.changecar

import android.os.Bundle
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.lifecycle.lifecycleScope
import base.BaseActivity
import com.priravik.driver.R
import com.priravik.screen.profile_impl.DriverInfoRepository
import extensions.errorMessage
import extensions.showMessage
import javax.inject.Inject
import kotlinx.coroutines.launch

/** The profile's car (opened by DriverInfoActivity): the driver's cars, the one picked is the profile's (ProfileCarSet); then the screen closes. */
class ChangeCarActivity : BaseActivity() {

    @Inject
    lateinit var repository: DriverInfoRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.change_car_title)
        val cars = RadioGroup(this).apply { id = R.id.cars }
        setContentView(cars)
        lifecycleScope.launch {
            try {
                for (car in repository.cars())
                    cars.addView(RadioButton(this@ChangeCarActivity).apply {
                        // For example, title "Sedan" and subtitle "A123BC" give "Sedan, A123BC".
                        text = car.title + ", " + car.subtitle
                        isChecked = car.selected
                        // A click listener, unlike a check-change listener, fires on every tap, so
                        // tapping the car that is already checked also sends setCar.
                        setOnClickListener { select(car.id) }
                    })
            } catch (e: Exception) {
                showMessage(errorMessage(e))
            }
        }
    }

    private fun select(id: String) {
        lifecycleScope.launch {
            try {
                showMessage(repository.setCar(id))
                // Runs only after setCar returns, so the screen stays open when it throws.
                finish()
            } catch (e: Exception) {
                showMessage(errorMessage(e))
            }
        }
    }
}
