/*
 * Lets the user choose a font scale with a slider or a reset button and shows a live preview of
 * the choice. Slider moves and reset clicks go to the view model, and its UI-state stream drives
 * the label, slider position, progress bar and preview sizes. Error and close events are observed
 * separately. onCreate must assign binding before the setup calls, because each of them reads
 * views through it.
 */
package com.quararo.preferences.fontscale

import android.content.Context
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.core.view.children
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import base.BaseActivity
import com.google.android.material.progressindicator.LinearProgressIndicator
import common.R
import databinding.ActivityFontScaleBinding
import design.Icons
import di.ViewModelProviderFactory
import extensions.errorMessage
import extensions.setContentBinding as inflateBinding
import extensions.setupNavigation
import extensions.showMessage
import formatting.FontScaleFormatter
import insets.EdgeToEdge
import javax.inject.Inject
import model.FontScale
import navigation.Navigator

class FontScaleActivity : BaseActivity() {

    @Inject
    lateinit var viewModelProvider: ViewModelProviderFactory<FontScaleViewModel>

    /**
     * The factory ignores modelClass and extras and casts whatever the injected provider returns.
     * It therefore only works for FontScaleViewModel, and viewModelProvider must be injected
     * before viewModel is first read.
     */
    private val viewModel: FontScaleViewModel by viewModels(
        factoryProducer = {
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T =
                    viewModelProvider.get() as T
            }
        }
    )
    private lateinit var binding: ActivityFontScaleBinding

    /**
     * This is looked up with findViewById on every access and is not cached.
     */
    private val progressIndicator: LinearProgressIndicator
        get() = binding.root.findViewById(R.id.progress)

    private val toolbar: Toolbar
        get() = binding.root.findViewById(R.id.toolbar)

    override fun attachBaseContext(base: Context) {
        attachContext(base, true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If inflation yields null, onCreate stops here and no listeners or observers are set up.
        binding = inflateBinding(ActivityFontScaleBinding::inflate, false) ?: return
        EdgeToEdge.applyInsets(binding.root)

        setupToolbar()
        setupSlider()
        setupResetButton()
        setupObservers()
    }

    private fun setupToolbar() {
        toolbar.setupNavigation(Icons.ic_back, { onBackPressed() })
    }

    private fun setupSlider() {
        with(binding) {
            slider.valueTo = 5f
            // The fromUser check matters because updateFontScale also sets slider.value. Without
            // it, each state update would be sent back to the view model and loop.
            slider.addOnChangeListener { _, _, fromUser ->
                if (fromUser) {
                    // toInt truncates the float position, so 3.0 becomes index 3. The slider goes
                    // up to 5.
                    val newIndex = slider.value.toInt()
                    viewModel.setFontScale(FontScale.fromIndex(newIndex))
                }
            }
        }
    }

    private fun setupResetButton() {
        binding.resetButton.setOnClickListener { _ ->
            viewModel.reset()
        }
    }

    private fun setupObservers() {
        viewModel.apply {
            errors().observe(this@FontScaleActivity) { error ->
                showMessage(errorMessage(error))
            }
            uiState().observe(this@FontScaleActivity) { state ->
                progressIndicator.visibility = if (state.isVisible()) View.VISIBLE else View.GONE
                updateFontScale(state.fontScale)
            }
            closeEvents().observe(this@FontScaleActivity) {
                Navigator.closeScreen(this@FontScaleActivity)
            }
        }
    }


    private fun updateFontScale(fontScale: FontScale) = with(binding) {
        fontScaleLabel.text = FontScaleFormatter.format(fontScale)
        slider.value = (fontScale.sliderValue()).toFloat()

        // Preview text is sized as it would be with the selected font scale
        val displayMetrics = DisplayMetrics().apply {
            setTo(resources.displayMetrics)
            // For example, a density of 2 and a scale of 1.3 give a scaledDensity of 2.6, so 18sp
            // becomes 46.8px.
            scaledDensity = density * fontScale.scale()
        }

        val scaledTextSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP, 18f, displayMetrics
        )

        // Only direct TextView children are resized. The size is set in px so the device's own
        // font scale isn't applied a second time.
        preview.previewContainer.children
            .mapNotNull { it as? TextView }
            .forEach { it.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledTextSize) }
    }
}
