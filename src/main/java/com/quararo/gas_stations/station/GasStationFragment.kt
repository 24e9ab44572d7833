/*
 * Drives a gas station screen where the user picks a pump, then a fuel type, enters a sum or
 * liters, and starts refueling. onViewCreated sets up the views and creates the input delegates,
 * and only then subscribes to the view model. The order matters: observers bind method references
 * such as sumDelegate::setText, which read the lateinit delegates right away. User actions go to
 * view model methods, and the results come back through LiveData observers. The sections are
 * revealed step by step: pumps once loaded, fuel types once a pump is selected, and the data group
 * once a fuel type is selected.
 */
package com.quararo.gas_stations.station

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.CreationExtras
import base.BaseFragment
import com.quararo.gas_stations.logic.InputError
import com.quararo.gas_stations.logic.RefuelingTip
import com.quararo.gas_stations.logic.StartRefuelWarning
import com.priravik.screen.gas_stations_impl.R
import com.priravik.screen.gas_stations_impl.databinding.FragmentGasStationBinding
import com.priravik.screen.gas_stations_impl.databinding.ItemFuelTypeBinding
import com.priravik.screen.gas_stations_impl.databinding.ItemGasPumpBinding
import common.errorMessage
import common.initToolbar
import common.showSnack
import currency.GetCurrencySymbol
import decoration.dividerDecoration
import dialogs.AppDialog
import inputs.setErrorText
import adapters.AdapterBuilder
import adapters.DiffCallbackBuilder
import adapters.ItemDelegate
import navigation.navigate
import stationui.FuelTypeItem
import stationui.GasPumpItem
import stationui.TextInputDelegate
import strings.R as StringsR
import uikit.R as UiKitR
import utils.isNotNullOrEmpty
import viewbinding.viewBinding
import views.ViewStyler as ViewProcessor

internal class GasStationFragment : BaseFragment(R.layout.fragment_gas_station) {

    /**
     * Must be assigned before the view model is first used, because the factory below calls it
     * lazily on first access.
     */
    lateinit var viewModelFactory: GasStationViewModel.Factory

    /**
     * Invoked like a function in initSumAndLitersInputs, so it must be set before onViewCreated
     * runs.
     */
    lateinit var getCurrencySymbol: GetCurrencySymbol

    /**
     * Each lazy parses the arguments bundle on its own, and requireArguments throws if the
     * fragment was created without arguments.
     */
    private val toolbarTitle by lazy { GasStationFragmentArgs.fromBundle(requireArguments()).title }
    private val stationId by lazy { GasStationFragmentArgs.fromBundle(requireArguments()).stationId }
    private val refuelWarningKey by lazy { GasStationFragmentArgs.fromBundle(requireArguments()).refuelingTipKey }

    /**
     * Assigned in initSumAndLitersInputs, and observers in observeViewModel bind to them
     * afterwards.
     */
    private lateinit var sumDelegate: TextInputDelegate
    private lateinit var litersDelegate: TextInputDelegate

    // The view model is created from the saved state handle of the creation extras
    private val viewModel: GasStationViewModel by viewModels {
        // Ignores modelClass and always builds a GasStationViewModel from the extras'
        // SavedStateHandle and a default string, hence the unchecked cast.
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T =
                viewModelFactory.create(extras.createSavedStateHandle(), getString(StringsR.string.gas_station_default_text)) as T
        }
    }

    /**
     * Binds to requireView, so it is usable only while the fragment has a view.
     */
    private val binding by viewBinding { FragmentGasStationBinding.bind(requireView()) }

    private val gasPumpAdapter = AdapterBuilder<GasPumpItem>(emptyList()).apply {
        diffCallback(DiffCallbackBuilder<GasPumpItem>().apply {
            // Identity is by pump id, so a pump whose selection flag changed is treated as the
            // same item updated in place.
            areItemsTheSame { item1, item2 -> item1.gasPump.id == item2.gasPump.id }
        }.build())

        addDelegate(ItemDelegate<GasPumpItem>().apply {
            itemClass(GasPumpItem::class.java)
            layout(R.layout.item_gas_pump)
            // Called for each bind with the row's itemView, which wires its click back to the
            // fragment's view model.
            content { item -> bindGasPump(itemView, item) }
        })
    }.build()

    private val fuelTypeAdapter = AdapterBuilder<FuelTypeItem>(emptyList()).apply {
        diffCallback(DiffCallbackBuilder<FuelTypeItem>().apply {
            areItemsTheSame { item1, item2 -> item1.fuelType.id == item2.fuelType.id }
        }.build())

        addDelegate(ItemDelegate<FuelTypeItem>().apply {
            itemClass(FuelTypeItem::class.java)
            layout(R.layout.item_fuel_type)
            content { item -> bindFuelType(itemView, item) }
        })
    }.build()

    /**
     * Looked up by id on every access rather than cached.
     */
    private val toolbar: Toolbar
        get() = binding.root.findViewById(UiKitR.id.toolbar)

    private val progressBar: ProgressBar
        get() = binding.root.findViewById(UiKitR.id.progress)

    /**
     * Supplies the divider under the refueling tip to the base class.
     */
    override fun getToolbarDivider(): View = binding.vRefuelingTipDivider

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Applied to the root before any view is set up.
        ViewProcessor.process(view)

        setupViews()

        initSumAndLitersInputs()

        observeViewModel()
    }

    private fun setupViews() {
        setupToolbar()

        setupGasPumps()

        setupFuelTypes()
    }

    private fun initSumAndLitersInputs() {
        // The hint includes the currency symbol, for example a sum hint formatted with the current
        // symbol argument.
        binding.tilSum.hint = getString(StringsR.string.gas_station_sum_hint, getCurrencySymbol())

        sumDelegate = TextInputDelegate(binding.setSum) {
            // Unparsable or empty text becomes null: "12.5" passes 12.5, while "" or "abc" pass
            // null.
            viewModel.onSumChanged(binding.setSum.rawText.toDoubleOrNull())
        }

        litersDelegate = TextInputDelegate(binding.netLiters) {
            viewModel.onLitersChanged(binding.netLiters.rawText.toDoubleOrNull())
        }
    }

    private fun setupFuelTypes() {
        binding.rvFuelTypes.apply {
            adapter = fuelTypeAdapter
            // Without an item animator, selection rebinds apply without change animations.
            itemAnimator = null
            // The predicate is true for every position except 0.
            addItemDecoration(dividerDecoration(requireContext(), predicate = { _: FuelTypeItem, position: Int -> position > 0 }))
            isNestedScrollingEnabled = false
        }
    }

    private fun setupGasPumps() {
        binding.rvGasPumps.apply {
            adapter = gasPumpAdapter
            isNestedScrollingEnabled = false
            itemAnimator = null
        }

        // Shown immediately and only hidden when the progress LiveData emits false.
        progressBar.visibility = View.VISIBLE
    }

    private fun observeViewModel() {
        updateRefuelingTip()

        setupStartButton()

        viewModel.gasPumps.observe(viewLifecycleOwner, ::showGasPumps)
        viewModel.fuelTypes.observe(viewLifecycleOwner, ::showFuelTypes)

        // Each LiveData value is written straight into a view or delegate through a bound method
        // reference.
        viewModel.virtualCardBalance.observe(viewLifecycleOwner, binding.tvVirtualCardBalance::setText)

        viewModel.sumText.observe(viewLifecycleOwner, sumDelegate::setText)

        viewModel.litersText.observe(viewLifecycleOwner, litersDelegate::setText)

        // Writes the same enabled flag as showRequestProgress, so whichever emits last decides the
        // button state.
        viewModel.startButtonEnabled.observe(viewLifecycleOwner, binding.btnStartRefueling::setEnabled)

        viewModel.inputError.observe(viewLifecycleOwner, ::showInputError)

        viewModel.error.observe(viewLifecycleOwner) {
            // Throws if error emits null, and no snack is shown when errorMessage returns null.
            requireContext().errorMessage(it!!)?.let { message -> showSnack(message) }
        }

        viewModel.refuelStarted.observe(viewLifecycleOwner, ::onRefuelStarted)

        viewModel.message.observe(viewLifecycleOwner, this::showSnack)

        viewModel.requestProgress.observe(viewLifecycleOwner, ::showRequestProgress)

        viewModel.progress.observe(viewLifecycleOwner, ::showProgress)

        viewModel.warning.observe(viewLifecycleOwner, ::showWarning)
    }

    private fun updateRefuelingTip() {
        // Only Primary and Secondary set tip text; any other kind hides the tip view entirely.
        when (RefuelingTip.Kind.from(refuelWarningKey)) {
            is RefuelingTip.Kind.Secondary -> binding.tvRefuelingTip.text = getString(StringsR.string.refueling_tip_secondary)
            is RefuelingTip.Kind.Primary -> binding.tvRefuelingTip.text = getString(StringsR.string.refueling_tip_primary)
            else -> binding.tvRefuelingTip.visibility = View.GONE
        }
    }

    private fun setupStartButton() {
        binding.btnStartRefueling.setOnClickListener {
            viewModel.onStartRefuelingClick()
        }
    }

    private fun setupToolbar() {
        // activity!! throws if the fragment is detached, and the toolbar's back action calls the
        // activity's onBackPressed.
        toolbar.initToolbar(getString(StringsR.string.gas_station_title, toolbarTitle), activity!!::onBackPressed)
    }

    private fun onRefuelStarted(refuelData: Triple<String, String, Boolean>) {
        // Components are destructured as station name, refuel id and parking flag, and passed to
        // the action in that same order.
        val (stationName, refuelId, parking) = refuelData

        navigate(GasStationFragmentDirections.actionToRefueling(stationName, refuelId, parking))
    }

    /**
     * Here itemView is the row's view, not the fragment's binding.
     */
    private fun bindFuelType(itemView: View, fuelType: FuelTypeItem) = itemView.run {
        ViewProcessor.process(this)

        ItemFuelTypeBinding.bind(this).apply {
            checkView.text = fuelType.fuelType.name
            checkView.isChecked = fuelType.isSelected
            fuelTypeNameView.text = fuelType.fuelType.price.formatted
        }

        setOnClickListener {
            // Tapping an already selected row does nothing, so the view model is notified only on
            // a real change.
            if (fuelType.isSelected.not()) {
                viewModel.onFuelTypeSelected(fuelType.fuelType.id)
            }
        }
    }

    private fun bindGasPump(itemView: View, gasPump: GasPumpItem) = itemView.run {
        ViewProcessor.process(this)

        setOnClickListener {
            if (gasPump.isSelected.not()) {
                viewModel.onGasPumpSelected(gasPump.gasPump.id)
                // Hides the data inputs until showFuelTypes receives a list with a selected fuel
                // type again.
                this@GasStationFragment.binding.groupData.visibility = View.GONE
            }
        }

        // A disabled row does not deliver taps to its click listener, so unavailable pumps cannot
        // be selected.
        isEnabled = gasPump.gasPump.isAvailable

        ItemGasPumpBinding.bind(this).apply {
            gasPumpNth.text = gasPump.gasPump.number.toString()
            gasPumpNth.isEnabled = gasPump.gasPump.isAvailable
            gasPumpNth.isSelected = gasPump.isSelected
        }
    }

    private fun showEmptyState() {
        binding.layoutEmpty.root.visibility = View.VISIBLE
        // Hiding the start button here is not undone elsewhere in this class.
        binding.btnStartRefueling.visibility = View.GONE
    }

    private fun showFuelTypes(fuelTypes: List<FuelTypeItem>) {
        fuelTypeAdapter.setItems(fuelTypes)

        // Only ever shows the data group here; it is hidden in bindGasPump.
        if (fuelTypes.any { it.isSelected }) {
            binding.groupData.visibility = View.VISIBLE
        }
    }

    private fun showGasPumps(gasPumps: List<GasPumpItem>) {
        // showGasPumpList returns Unit, not null, so the elvis branch runs only for an empty list.
        gasPumps.takeIf { it.isNotEmpty() }?.let {
            showGasPumpList(it)
        } ?: showEmptyState()
    }

    private fun showInputError(errors: InputError?) {
        // At most one field shows an error: Sum fills the sum field, Liters the liters field, and
        // null or any other value gives both null. context? yields null when detached.
        val sumInputError = if (errors is InputError.Sum) {
            context?.getString(StringsR.string.gas_station_sum_error)
        } else {
            null
        }

        val litersInputError = when (errors) {
            is InputError.Liters -> context?.getString(StringsR.string.gas_station_liters_error)
            else -> null
        }

        binding.tilSum.setErrorText(sumInputError)
        binding.tilLiters.setErrorText(litersInputError)
    }

    private fun showGasPumpList(gasPumps: List<GasPumpItem>) {
        gasPumpAdapter.setItems(gasPumps)
        binding.groupGasPumps.visibility = View.VISIBLE

        if (gasPumps.any { it.isSelected }) {
            binding.groupFuelTypes.visibility = View.VISIBLE
        }
    }

    private fun showProgress(isVisible: Boolean) {
        progressBar.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    private fun showRequestProgress(isProcessing: Boolean) {
        // While a request runs, both inputs are disabled and lose focus; they are re-enabled when
        // it ends.
        listOf(binding.setSum, binding.netLiters).forEach {
            it.isEnabled = isProcessing.not()
            it.clearFocus()
        }

        val gasPumpsLoaded = viewModel.gasPumps.value.isNotNullOrEmpty()
        val fuelTypesLoaded = viewModel.fuelTypes.value.isNotNullOrEmpty()

        // Example: if pumps are loaded but fuel types are empty, the button stays disabled even
        // when no request is running.
        val shouldBeEnabled = gasPumpsLoaded && fuelTypesLoaded

        binding.btnStartRefueling.isEnabled = shouldBeEnabled && isProcessing.not()
    }

    private fun showWarning(warning: StartRefuelWarning) {
        AppDialog.Builder(requireContext())
            .message(getWarningMessageRes(warning))
            .positiveButton(StringsR.string.gas_station_warning_confirm)
            .onPositive { viewModel.onWarningConfirmed(stationId) }
            .negativeButton(StringsR.string.cancel)
            .show()
    }

    /**
     * With no else branch, Kotlin requires the when to cover every StartRefuelWarning subtype.
     */
    private fun getWarningMessageRes(warning: StartRefuelWarning) = when (warning) {
        is StartRefuelWarning.Primary -> StringsR.string.refuel_warning_primary
        is StartRefuelWarning.Secondary -> StringsR.string.refuel_warning_secondary
    }
}
