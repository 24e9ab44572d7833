/*
 * Lets the user reorder groups of a given GroupType (orders or zones) by dragging rows, while
 * SortZonesViewModel owns the list. onCreate binds the layout, toolbar and RecyclerView, then
 * observes UI state and one-off events. A drag from a row's handle reaches onMove, which sends a
 * Move action; the row visibly moves only when the view model emits a new list and the adapter's
 * diff applies it. The menu reset goes through a ShowResetConfirmation event and a dialog before
 * ResetConfirmed is sent. The groupType read from the launch intent is shared by the view model
 * factory, the toolbar title, the dialog ids and analytics.
 */
package com.quararo.zones_groups.zonessort

import adapterdsl.DiffCallbackBuilder
import adapterdsl.DslAdapterBuilder
import adapterdsl.ViewTypeBuilder
import analytics.SortZonesAnalytics
import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import android.view.MotionEvent
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.core.content.IntentCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import base.BaseActivity
import com.google.android.material.progressindicator.LinearProgressIndicator
import commonui.R as CommonR
import databinding.ActivitySortZonesBinding
import databinding.ItemSortZoneBinding
import dialogs.AppDialog
import extensions.bindContentView
import extensions.createIntent
import extensions.launchIntent
import extensions.setMenuItemVisible
import extensions.setUp
import groups.GroupItem
import com.quararo.zones_groups.GroupType
import intents.intentOf
import kotlin.properties.Delegates
import message.Message
import strings.R as StringsR
import views.ViewStyler
import zonesgroups.R

class SortZonesActivity : BaseActivity() {

    companion object {
        /**
         * Stores the type under "group_type", the same key groupType reads back with `!!`, so
         * launching the screen without this extra crashes on first access.
         */
        fun start(context: Context, type: GroupType) {
            val intent = intentOf()
            intent.setClass(context, SortZonesActivity::class.java)
            context.startActivity(intent.putExtra("group_type", type))
        }
    }

    /**
     * Must be assigned before viewModel is first read in onCreate's observers, otherwise access
     * throws UninitializedPropertyAccessException.
     */
    lateinit var viewModelFactory: SortZonesViewModel.SortZonesViewModelFactory
    lateinit var sortZonesAnalytics: SortZonesAnalytics

    /**
     * Reading this before onCreate assigns it throws IllegalStateException.
     */
    private var binding: ActivitySortZonesBinding by Delegates.notNull()

    private val groupType by lazy {
        IntentCompat.getSerializableExtra(intent, "group_type", GroupType::class.java)!!
    }
    /**
     * The factory ignores modelClass and always builds the view model from viewModelFactory for
     * the current groupType.
     */
    private val viewModel: SortZonesViewModel by viewModels {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T =
                viewModelFactory.create(groupType) as T
        }
    }

    private val adapter by lazy {
        val builder = DslAdapterBuilder(emptyList())
        val differ = DiffCallbackBuilder()
        // Rows are matched only by id, so a reordered list with the same ids diffs as moves rather
        // than removals and insertions.
        differ.areItemsTheSame { oldItem: GroupItem.Existing, newItem: GroupItem.Existing ->
            oldItem.id == newItem.id
        }
        builder.setDiffCallback(differ.build())
        val viewType = ViewTypeBuilder()
        viewType.itemClass(GroupItem.Existing::class.java)
        viewType.layout(R.layout.item_sort_zone)
        viewType.content { item: GroupItem.Existing ->
            val itemBinding = ItemSortZoneBinding.bind(itemView)
            ViewStyler.style(itemBinding.root)
            itemBinding.textView.text = item.name
            // Dragging starts as soon as the handle is touched
            itemBinding.imageViewHandle.setOnTouchListener { _, motionEvent ->
                if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                    // `this` is the view holder being bound; the call is skipped while
                    // itemTouchHelper is null. Returning false leaves the touch event unconsumed.
                    itemTouchHelper?.startDrag(this)
                }
                false
            }
        }
        builder.addViewType(viewType)
        builder.build()
    }

    /**
     * Set in setupRecyclerView and cleared in onDestroy.
     */
    private var itemTouchHelper: ItemTouchHelper? = null

    private val toolbar: Toolbar
        get() = binding.root.findViewById(CommonR.id.tbToolbar)

    private val progressIndicator: LinearProgressIndicator
        get() = binding.root.findViewById(CommonR.id.pbLoading)

    // region Activity lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If binding fails, onCreate returns early and none of the setup below runs.
        binding = bindContentView(ActivitySortZonesBinding::inflate, false) ?: return
        ViewStyler.style(binding.root)
        setupToolbar()
        setupRecyclerView()
        bindClickListeners()
        observeState()
        observeEvents()
    }

    override fun onDestroy() {
        super.onDestroy()
        itemTouchHelper = null
    }

    // endregion

// region Observers

    private fun observeEvents() = viewModel.eventLiveData.observe(this) {
        when (it) {
            is SortZonesViewModel.ViewModelEvent.Navigate -> launchIntent(createIntent(it.screen))
            is SortZonesViewModel.ViewModelEvent.Finished -> {
                // isSaved is checked first, so a result that is both saved and failed shows the
                // success text; the screen then closes.
                val message = when {
                    it.isSaved  -> getString(StringsR.string.funnel_edit_ok)
                    it.isFailed -> getString(StringsR.string.error_saving)
                    else        -> getString(StringsR.string.order_unmodified)
                }
                messageDispatcher.get().show(Message.Text(message))
                finish()
            }
            SortZonesViewModel.ViewModelEvent.ShowResetConfirmation -> showResetConfirmation()
        }
    }

    private fun observeState() = viewModel.uiStateLiveData.observe(this) {
        if (it.isLoading) {
            progressIndicator.show()
        } else {
            progressIndicator.hide()
        }

        toolbar.setMenuItemVisible(R.id.miDelete, it.isResetVisible)

        // Keeps the scroll position while the new list is applied
        binding.rvRecyclerView.layoutManager.let { layoutManager ->
            val scrollState = layoutManager!!.onSaveInstanceState()
            // The scroll state is captured before submitting and restored in the commit callback,
            // after the diff has been applied.
            adapter.submitList(it.items) {
                layoutManager.onRestoreInstanceState(scrollState)
            }
        }
    }

    private fun bindClickListeners() {
        binding.bClear.setOnClickListener { onClearClick() }
    }

    private fun onClearClick() {
        viewModel.onAction(SortZonesViewModel.ViewModelAction.ClearClicked)
    }

    private fun setupRecyclerView() {
        // Assumes all items are same size, set RecyclerView to fixed size to optimize performance.
        binding.rvRecyclerView.setHasFixedSize(true)

        binding.rvRecyclerView.adapter = adapter

        val callback = object : ItemTouchHelper.Callback() {
            // nothing to do if swiped, item can't and doesn't need to swipe, it simply moves
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) = Unit

            override fun onMove(
                recyclerView: RecyclerView,
                from: RecyclerView.ViewHolder,
                to: RecyclerView.ViewHolder
            ): Boolean {
                // Adapter positions are passed to the view model unchanged, including NO_POSITION
                // if a holder is no longer bound.
                val fromPosition = from.bindingAdapterPosition
                val toPosition = to.bindingAdapterPosition

                // The row moves when the view model emits the new list (its difference is the move).
                viewModel.onAction(SortZonesViewModel.ViewModelAction.Move(fromPosition, toPosition))

                // Returning true lets the drag keep moving across rows; the adapter's order only
                // changes through the view model's next list.
                return true
            }

            // Only vertical drag directions are allowed, and the swipe flags are 0.
            override fun getMovementFlags(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder
            ): Int = ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)

            override fun isItemViewSwipeEnabled(): Boolean = true

            // Long press is off, so a drag can start only from the handle's touch listener.
            override fun isLongPressDragEnabled(): Boolean = false

            // Called when the drag ends; it removes the highlight set in onSelectedChanged.
            override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                super.clearView(recyclerView, viewHolder)
                viewHolder.itemView.background = null
            }

            // override to add highlight view
            override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
                super.onSelectedChanged(viewHolder, actionState)
                // The helper also calls this with null when the dragged row is released, so only a
                // drag start colors the row and is tracked.
                if (viewHolder == null)
                    return

                viewHolder.itemView.setBackgroundColor(
                    getColor(R.color.zonessort_dragndrop_bg)
                )

                // For example, starting a drag on the fourth row of a ZONES list tracks position
                // 3.
                sortZonesAnalytics.trackDragStarted(groupType, viewHolder.bindingAdapterPosition)
            }
        }

        val helper = ItemTouchHelper(callback)
        helper.attachToRecyclerView(binding.rvRecyclerView)
        // Kept in a field so the handle touch listeners bound in the adapter can start drags.
        itemTouchHelper = helper
    }

    private fun setupToolbar() = toolbar.let { toolbar ->
        val titleRes = when (groupType) {
            GroupType.ORDERS -> StringsR.string.order_sort_title
            GroupType.ZONES  -> StringsR.string.funnel_edit_title
        }
        toolbar.setUp(titleRes, ::onBackPressed, R.menu.delete_but)
        // Routes menu clicks through onMenuItemSelected.
        this.toolbar.setOnMenuItemClickListener(::onMenuItemSelected)
    }

    /**
     * Returns true for every item, so all menu clicks are consumed, but only miDelete triggers a
     * view model action.
     */
    private fun onMenuItemSelected(item: MenuItem) = when (item.itemId) {
        R.id.miDelete -> viewModel.onAction(SortZonesViewModel.ViewModelAction.ResetFromMenu)
        else          -> Unit
    }.let { true }

    /**
     * Only the positive button sends ResetConfirmed. The dialog and button ids are chosen per
     * groupType, giving separate ids for the orders and zones screens.
     */
    private fun showResetConfirmation() = AppDialog.Builder(this)
        .title(StringsR.string.funnel_edit_reset_all)
        .positiveText(StringsR.string.funnel_edit_confirm_prompt)
        .onPositive {
            viewModel.onAction(SortZonesViewModel.ViewModelAction.ResetConfirmed)
        }
        .negativeText(StringsR.string.funnel_edit_cancel)
        .dialogId(when (groupType) {
            GroupType.ORDERS -> "bResetFunnelOrder"
            GroupType.ZONES  -> "bResetFunnelZone"
        })
        .positiveId(when (groupType) {
            GroupType.ORDERS -> "bResetFunnelOrderOk"
            GroupType.ZONES  -> "bResetFunnelZoneOk"
        })
        .negativeId(when (groupType) {
            GroupType.ORDERS -> "bResetFunnelOrderNo"
            GroupType.ZONES  -> "bResetFunnelZoneNo"
        })
        .show()
}
