/*
 * Android screen for editing a route: it shows the view model's waypoints as a reorderable list,
 * lets the user add, edit or remove points and then save. A boolean read from the launch intent
 * goes into the injected view model factory, and every list, progress, error and navigation change
 * arrives from the view model as an observed value. Adding or editing opens another screen through
 * the navigator, and its result (waypoint plus position) is handed back to the view model. Back
 * presses go to the view model, which answers with a dialog, a next-screen event or a finish
 * event.
 */
package com.quararo.edit_route

import adapters.AdapterBuilder as DelegateAdapterBuilder
import adapters.DiffCallbackBuilder
import adapters.ItemDelegateBuilder
import analytics.AnalyticsTracker as AnalyticsApi
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import base.BaseActivity
import com.priravik.remote.dto.WaypointResponse as Waypoint
import com.priravik.screen.edit_route_impl.databinding.AddressItemBinding
import com.priravik.screen.edit_route_impl.databinding.EditRouteActivityLayoutBinding
import dialogs.AppDialog
import editroute.R
import extensions.errorMessage
import extensions.inflate
import extensions.setup
import extensions.showDialog
import intents.intentOf
import routeeditor.AddressMoveCallback
import routeeditor.RouteEditAnalytics
import com.priravik.remote.dto.WaypointType
import icons.R as IconsR
import strings.R as StringsR
import toolbar.R as ToolbarR

class EditRouteActivity : BaseActivity() {
    companion object Launcher {
        private const val KEY_CAN_COMPLETE_ORDER = "can_complete_order"

        /**
         * Builds the launch intent with the completion flag; FLAG_ACTIVITY_NEW_TASK is added only
         * on request, as Android needs when starting from a context that is not an activity.
         */
        fun start(ctx: Context, forceNewTask: Boolean, canCompleteOrder: Boolean) {
            val intent = intentOf(
                KEY_CAN_COMPLETE_ORDER to canCompleteOrder
            ).apply {
                setClass(ctx, EditRouteActivity::class.java)
                if (forceNewTask) {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            }
            ctx.startActivity(intent)
        }
    }

    /**
     * Must be assigned before onCreate first touches viewModel, since the lazy view model reads it
     * and an unset lateinit throws.
     */
    lateinit var viewModelFactory: EditRouteViewModel.Factory

    lateinit var navigator: EditRouteNavigator

    lateinit var routeEditAnalytics: RouteEditAnalytics

    lateinit var analyticsApi: AnalyticsApi

    private lateinit var binding: EditRouteActivityLayoutBinding

    /**
     * Read once on first use; a missing extra yields false.
     */
    private val canCompleteOrder by lazy {
        intent.getBooleanExtra(KEY_CAN_COMPLETE_ORDER, false)
    }

    /**
     * The factory ignores modelClass and extras and always builds the view model from
     * canCompleteOrder, so the unchecked cast holds only for EditRouteViewModel.
     */
    private val viewModel by viewModels<EditRouteViewModel> {
        object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                @Suppress("UNCHECKED_CAST")
                return viewModelFactory.create(canCompleteOrder) as T
            }
        }
    }
    /**
     * Lazy because it needs binding and the adapter; it is first created in setupAddressList,
     * after inflation, and row binding later asks it whether a drag is running.
     */
    private val addressController by lazy {
        AddressMoveCallback(viewModel, addressAdapter, routeEditAnalytics, binding.addressesList)
    }
    private val addressAdapter by lazy {
        DelegateAdapterBuilder(emptyList()).apply {
            // Rows are matched by id only; no content comparison is set here.
            diffCallback(DiffCallbackBuilder<Waypoint>().apply {
                areItemsTheSame { item1, item2 -> item1.id == item2.id }
            }.build())

            addDelegate(ItemDelegateBuilder<Waypoint>().apply {
                itemClass(Waypoint::class.java)
                layout(R.layout.item_route_address)
                content { item ->
                    val holder = this
                    val ui = AddressItemBinding.bind(holder.itemView)
                    with(ui) {
                        // Row role comes from the view model's current list size and the holder's
                        // adapter position: with three points, position 0 is Start, 2 is Finish
                        // and 1 is Middle; with one point the Start branch wins, so no Finish row
                        // appears.
                        val addressesList = viewModel.waypoints().value ?: emptyList()
                        val addressesCount = addressesList.size
                        val currentPosition = holder.bindingAdapterPosition

                        val markType: MarkType = when {
                            currentPosition == 0 -> MarkType.Start
                            currentPosition == addressesCount - 1 -> MarkType.Finish
                            else -> MarkType.Middle
                        }

                        updateAddressItemState(ui, addressesList, markType)

                        textView.text = item.address

                        setupRemoveButton(ui, holder, markType)

                        // markType is captured when the row is bound, so a row shows stale roles
                        // until it is rebound.
                        root.setOnClickListener {
                            onAddressItemClicked(markType, item, holder, it)
                        }
                    }
                }
            })
        }.build()
    }

    /**
     * Registered as a field initializer so registration happens before the activity starts, as the
     * result API requires. A result counts only when it is OK and carries a waypoint; the position
     * defaults to -1 when absent, as with the add button, which sends none.
     */
    private val activityResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) {
            val data = it.data
            val waypoint = data?.getParcelableExtra<Waypoint>("extra_waypoint")
            if (data != null && waypoint != null) {
                val atPosition = (data.getIntExtra("extra_position", -1))
                viewModel.setWaypoint(waypoint, atPosition)
            }
        }
    }

    /**
     * Looked up from the root view on each access rather than cached.
     */
    private val toolbar: Toolbar
        get() = binding.root.rootView.findViewById(ToolbarR.id.v_module_toolbar)
    override val saveContainer: View
        get() = binding.saveAddressContainer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If inflation yields null, onCreate stops here and none of the observers or listeners
        // below are set up.
        binding = inflate(EditRouteActivityLayoutBinding::inflate, false) ?: return

        viewModel.errors().observe(this) {
            val message = errorMessage(it)
            if (message != null) {
                showDialog(message)
            }
        }

        viewModel.progressVisibility().observe(this) {
            setProgressVisibility(it)
        }

        setupToolbar()
        setupNavigationEvents()
        setupErrorMessage()
        observeDescriptionVisibility()
        setupAddressList()
        setupAddMarkButton()
        setupConfirmButton()
    }

    /**
     * System back never closes the screen directly; the view model decides, and closing happens
     * through finishEvent or the discard choice.
     */
    override fun onBackPressed() {
        viewModel.onBackPressed()
    }

    private fun setupToolbar() {
        setupToolbarTitle()
    }

    private fun setupToolbarTitle() {
        // The toolbar's navigation click goes through the same view model back handling.
        toolbar.setup(StringsR.string.edit_route_title, { onBackPressed() })
    }

    private fun setupErrorMessage() {
        viewModel.errorMessageEvent().observe(this) {
            showDialog(getString(StringsR.string.edit_route_error))
        }
    }

    private fun setupNavigationEvents() {
        viewModel.unsavedChangesEvent().observe(this) {
            routeEditAnalytics.onUnsavedChangesShown()
            AppDialog.Builder(this).title(StringsR.string.save_changes_title)
                .message(StringsR.string.save_changes_message).positiveButton(StringsR.string.save).onPositiveClick {
                    routeEditAnalytics.onSaveChangesClicked()
                    viewModel.save()
                }.negativeButton(StringsR.string.discard).onNegativeClick {
                    routeEditAnalytics.onDiscardChangesClicked()
                    // Calls the base back handling, skipping this class's override so the view
                    // model is not asked again and the screen closes.
                    super.onBackPressed()
                }
                .show()
        }

        viewModel.openNextScreenEvent().observe(this) {
            navigator.openNextScreen(this)
        }

        viewModel.finishEvent().observe(this) {
            finish()
        }
    }

    private fun setupAddMarkButton() {
        binding.addMarkButton.setOnClickListener { onAddMarkClicked(it) }
    }

    private fun onAddMarkClicked(view: View) {
        analyticsApi.logEvent("bAddMark")
        val intent = navigator.editWaypointIntent(this)
        activityResultLauncher.launch(intent)
    }

    private fun observeDescriptionVisibility() {
        viewModel.descriptionVisibility().observe(this) {
            binding.descriptionView.isVisible = it
        }
    }

    private fun setupAddressList() {
        binding.addressesList.apply {
            isNestedScrollingEnabled = false
            adapter = addressAdapter
        }

        // Attaches the drag callback so list gestures reach the view model through it.
        val helper = ItemTouchHelper(addressController)
        helper.attachToRecyclerView(binding.addressesList)

        viewModel.waypoints().observe(this) {
            addressAdapter.setItems(it)
        }

        // Rebinds one row so its mark and dividers follow the view model's changes.
        viewModel.changedPosition().observe(this) {
            addressAdapter.notifyItemChanged(it)
        }
    }

    private fun onAddressItemClicked(
        markType: MarkType,
        item: Waypoint,
        holder: RecyclerView.ViewHolder,
        view: View
    ) {
        // The start row can be edited only while its type is DUMMY; other start points ignore
        // clicks.
        if (markType == MarkType.Start && item.type != WaypointType.DUMMY) {
            return
        }

        // The row's position is sent along so the result can say which waypoint to replace.
        val intent = navigator.editWaypointIntent(
            this,
            item,
            holder.bindingAdapterPosition
        )
        activityResultLauncher.launch(intent)
    }

    private fun updateAddressItemState(
        ui: AddressItemBinding,
        addressesList: List<Waypoint>,
        markType: MarkType
    ) {
        with(ui) {
            imageView.setImageResource(
                if (markType == MarkType.Start) IconsR.drawable.ic_route_start else IconsR.drawable.ic_route_point
            )

            // Dividers are hidden while the callback reports dragging or when there are fewer than two points
            val hideDividers = addressController.isDragging() || addressesList.size < 2

            // Start rows hide the top divider and Finish rows the bottom; a Middle row with at
            // least two points and no drag shows both.
            topDivider.visibility =
                if (markType == MarkType.Start || hideDividers) View.INVISIBLE else View.VISIBLE
            bottomDivider.visibility =
                if (markType == MarkType.Finish || hideDividers) View.INVISIBLE else View.VISIBLE
        }
    }

    private fun setupRemoveButton(ui: AddressItemBinding, holder: RecyclerView.ViewHolder, markType: MarkType) {
        with(ui) {
            // The start point has no remove button, so it cannot be deleted from the list.
            addressRemoveButton.visibility = if (markType == MarkType.Start) {
                View.GONE
            } else {
                View.VISIBLE
            }
            addressRemoveButton.setOnClickListener { onRemoveClicked(holder, it) }
        }
    }

    private fun onRemoveClicked(holder: RecyclerView.ViewHolder, view: View) {
        routeEditAnalytics.onRemoveAddressClicked()
        // The position at click time becomes the dialog's key, and the confirmed key is what the
        // view model removes.
        RemoveAddressDialog.show(
            supportFragmentManager,
            holder.bindingAdapterPosition,
            object : RemoveAddressDialog.Listener {
                override fun onRemoveConfirmed(keyId: Int) {
                    viewModel.removeWaypoint(keyId)
                }
            }
        )
    }

    private fun setupConfirmButton() {
        binding.saveButton.setOnClickListener { onConfirmClicked(it) }
        // The save button stays enabled or disabled by the view model's own rule, not by anything
        // checked here.
        viewModel.saveEnabled().observe(this) {
            binding.saveButton.isEnabled = it
        }
    }

    private fun onConfirmClicked(view: View) {
        viewModel.save()
    }
}
