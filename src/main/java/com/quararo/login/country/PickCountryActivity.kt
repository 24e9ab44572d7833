package com.quararo.login.country

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity

/**
 * The list of countries of the login screens: the one tapped is stored as the driver's
 * (CountryStore) and the screen closes; the login screen shows it.
 */
class PickCountryActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val store = CountryStore(this)
        val countries = store.countries
        val list = ListView(this)
        list.id = android.R.id.list
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1,
            countries.map { it.flag + "  " + it.name + "  " + it.dialCode })
        list.setOnItemClickListener { _, _, position, _ ->
            store.selected = countries[position]
            setResult(RESULT_OK)
            finish()
        }
        setContentView(list)
    }

    companion object {
        @JvmStatic
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, PickCountryActivity::class.java))
        }
    }
}
