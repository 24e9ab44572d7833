/*
 * Runs a support feedback chat screen: a reversed message list, an input bar with send,
 * attach-order and detach-order controls, a header, toolbar, pull-to-refresh and an error panel,
 * all driven by LiveData from FeedbackChatViewModel. onViewCreated wires each group of observers
 * and click listeners, and only then calls viewModel.init(). User actions go to view-model
 * methods, and state comes back only through the observers. A tooltip hint over the attach-order
 * button follows attachOrderVisible, bottom-sheet state changes and start/stop. A flag saved in
 * instance state keeps that hint from appearing on its own more than once.
 */
package com.quararo.feedback.chat

import recycler.ItemsAdapter as CompositeAdapter
import recycler.AdapterBuilder as CompositeAdapterBuilder
import recycler.ViewTypeBuilder as DelegateBuilder
import recycler.DiffBuilder as DiffCallbackBuilder
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import base.BaseFeedbackFragment
import by.kirich1409.viewbindingdelegate.viewBinding
import chatmodel.MessageItem
import chatmodel.OrderItem
import chatmodel.RateMessage
import chatmodel.WelcomeItem
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.android.material.textview.MaterialTextView
import ui.ToolbarUtils
import extensions.errorMessage
import ui.fromHtml
import extensions.showError
import core.Rate
import core.toDisplayLocale
import databinding.FragmentFeedbackChatBinding
import databinding.ItemOrderMessageBinding
import databinding.ItemRateBinding
import di.FeedbackDependencies
import drawables.DrawableTint.tint
import feedback.R
import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip
import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltipUtils
import items.ListItem
import navigation.navigateTo
import orderview.bindOrder
import widgets.BottomSheetHelper
import widgets.BottomSheetListener
import widgets.dpToPx
import widgets.makeLinksClickable
import java.util.Locale
import colors.R as ColorsR
import icons.R as IconsR
import strings.R as StringsR
import styles.R as StylesR
import uikit.R as UiKitR

class FeedbackChatFragment : BaseFeedbackFragment(R.layout.fragment_feedback_chat) {

    lateinit var dependencies: FeedbackDependencies

    /**
     * Must be assigned before the viewModel property is first read in onViewCreated, because the
     * factory lambda calls it; an unassigned lateinit throws UninitializedPropertyAccessException.
     */
    lateinit var viewModelFactory: FeedbackChatViewModel.Factory

    private val args: FeedbackChatFragmentArgs by navArgs()

    private val viewModel: FeedbackChatViewModel by viewModels {
        // Builds the view model from the creation extras' saved state handle
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                // modelClass is ignored; the unchecked cast holds because viewModels only ever
                // asks this factory for FeedbackChatViewModel.
                return viewModelFactory.create(extras.createSavedStateHandle()) as T
            }
        }
    }

    /**
     * Binds to the root view already inflated from the constructor's layout, so it can only be
     * read while the fragment has a view; requireView() throws otherwise.
     */
    private val binding: FragmentFeedbackChatBinding by viewBinding<FeedbackChatFragment, FragmentFeedbackChatBinding> {
        FragmentFeedbackChatBinding.bind(requireView())
    }

    /**
     * Stays true until the tooltip's show listener runs, and is saved in and restored from
     * instance state, so the hint shows itself at most once unless a caller forces it.
     */
    private var showAttachOrderHint: Boolean = true
    /**
     * Lazy, because requireActivity() would throw if called while the fragment is being
     * constructed, before it is attached.
     */
    private val bottomSheetHelper: BottomSheetHelper by lazy {
        BottomSheetHelper(requireActivity())
    }
    /**
     * Used only to delay showing the hint; dismissHint removes every callback posted to it.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /** the hint was on screen when the fragment stopped, so onStart shows it again */
    private var hintShownAtStop = false

    override val anchorView: View get() = binding.vBottomContainer

    /**
     * Rows are matched for diffing by id only, and each delegate is chosen by the item's class.
     * WelcomeItem and MessageItem share item_order_message but fill it differently.
     */
    private val adapter: CompositeAdapter = CompositeAdapterBuilder(emptyList()).apply {
        diffCallback(DiffCallbackBuilder().apply {
            areItemsTheSame { item1: ListItem, item2: ListItem -> item1.id == item2.id }
        }.build())
        addDelegate(DelegateBuilder<WelcomeItem>().apply {
            itemClass(WelcomeItem::class.java)
            layout(R.layout.item_order_message)
            // The welcome row ignores the item's data and shows fixed strings.
            content { bindEmptyState(itemView) }
        })
        addDelegate(DelegateBuilder<RateMessage>().apply {
            itemClass(RateMessage::class.java)
            layout(R.layout.item_rate)
            content { item -> bindRateMessage(itemView, item.text) }
        })
        addDelegate(DelegateBuilder<MessageItem>().apply {
            itemClass(MessageItem::class.java)
            layout(R.layout.item_order_message)
            content { item -> bindOrderMessage(itemView, item.message) }
        })
    }.build()

    /**
     * Non-null from the moment the balloon is built, including during the 100 ms delay before it
     * appears, until it is dismissed.
     */
    private var hintBalloon: SimpleTooltip? = null
    /**
     * These getters load a fresh drawable on each access and need an attached context.
     */
    private val highlightBackground
        get() = ContextCompat.getDrawable(requireContext(), IconsR.drawable.bg_highlight)
    private val defaultBackground
        get() = ContextCompat.getDrawable(requireContext(), IconsR.drawable.bg_default)
    private val noteBackground
        get() = ContextCompat.getDrawable(requireContext(), UiKitR.drawable.bg_note)

    private fun bindEmptyState(view: View) {
        with(ItemOrderMessageBinding.bind(view)) {
            setVisible(false, root)
            tvTitle.setText(StringsR.string.custom_chat_support_lets_talk_title)
            tvMessage.text = fromHtml(getString(StringsR.string.custom_chat_support_lets_talk_text))
            root.background = noteBackground
        }
    }

    /**
     * Listeners are set again on every bind, so a recycled row always rates through the current
     * view model.
     */
    private fun bindRateMessage(view: View, text: String) {
        with(ItemRateBinding.bind(view)) {
            setVisible(false, root)
            tvText.text = text
            btnGood.setOnClickListener { viewModel.rate(Rate.Good) }
            btnBad.setOnClickListener { viewModel.rate(Rate.Bad) }
            root.background = noteBackground
        }
    }

    private val progressIndicator: LinearProgressIndicator get() = binding.root.findViewById<LinearProgressIndicator>(UiKitR.id.progressIndicator)
    private val toolbar: Toolbar get() = binding.root.findViewById<Toolbar>(UiKitR.id.toolbar)

    /**
     * The header text is rebuilt each time headerVisible emits, so feedbackId is read at that
     * moment rather than whenever it changes.
     */
    private fun bindHeader() {
        viewModel.headerVisible.observe(viewLifecycleOwner) { visible ->
            // Formats with the display locale so the feedback id is written in the same locale as the
            // header text; a new conversation has its id once its first message has made it.
            binding.tvHeader.text = String.format(
                Locale.getDefault().toDisplayLocale(),
                getString(StringsR.string.custom_chat_support_header),
                viewModel.feedbackId,
            )
            binding.tvHeader.isVisible = visible
            binding.headerDivider.isVisible = visible
        }
    }

    /**
     * Selected rows show the item's own title on the highlight background; other rows show the
     * generic body string on the default background.
     */
    private fun bindOrderMessage(view: View, item: OrderItem) {
        with(ItemOrderMessageBinding.bind(view)) {
            setVisible(false, root)
            if (item.isSelected) {
                tvTitle.text = item.title
                root.background = highlightBackground
            } else {
                tvTitle.text = getString(StringsR.string.custom_chat_support_body)
                root.background = defaultBackground
            }
            tvText.text = item.text
            tvMessage.text = item.message
            tvMessage.makeLinksClickable()

            vOrderMessage.root.isGone = item.order == null
            // bindOrder also runs with a null order, after its container has already been hidden.
            bindOrder(vOrderMessage, item.order)

            val rate = item.rate
            // For example, Rate.Good shows the group with a thumb-up icon, Rate.Bad shows
            // thumb-down, and null or Rate.None hides the group.
            rateGroup.isVisible = rate != null && rate !is Rate.None
            ivRate.setImageResource(
                if (item.rate is Rate.Bad) IconsR.drawable.ic_thumb_down
                else IconsR.drawable.ic_thumb_up
            )
        }
    }

    private fun setupRecycler() {
        // With no item animator, submitted lists appear without change animations.
        binding.rvFeedbackMessages.itemAnimator = null
        val layoutManager = binding.rvFeedbackMessages.layoutManager as? LinearLayoutManager
        layoutManager?.apply {
            // reverseLayout puts adapter position 0 at the bottom, so scrolling to position 0
            // shows the newest message.
            reverseLayout = true
            stackFromEnd = false
        }
        binding.rvFeedbackMessages.adapter = adapter
        viewModel.messages.observe(viewLifecycleOwner) { list ->
            binding.vBottomContainer.isVisible = list.isNotEmpty()
            binding.rvFeedbackMessages.isVisible = list.isNotEmpty()
            // Keep the newest message in view if the list was already showing it
            val scrollOnAppend = layoutManager != null && layoutManager.findFirstVisibleItemPosition() == 0
            adapter.submitList(list) {
                if (scrollOnAppend) {
                    // stopScroll cancels any fling in progress before the jump.
                    binding.rvFeedbackMessages.stopScroll()
                    binding.rvFeedbackMessages.scrollToPosition(0)
                }
            }
        }
    }

    private fun setupRefresh() {
        binding.swipeRefresh.setColorSchemeColors(requireContext().getColor(ColorsR.color.primary))
        binding.swipeRefresh.setProgressBackgroundColorSchemeColor(requireContext().getColor(ColorsR.color.surface))
        // The spinner stops only when the refreshing LiveData emits false, not when the gesture
        // ends.
        binding.swipeRefresh.setOnRefreshListener { viewModel.refresh() }
        viewModel.refreshing.observe(viewLifecycleOwner) { refreshing ->
            binding.swipeRefresh.isRefreshing = refreshing
        }
    }

    private fun observeNavigation() {
        viewModel.back.observe(viewLifecycleOwner) {
            // A back event from the view model triggers an activity back press; the toolbar's back
            // click goes to onBackClick rather than navigating directly.
            requireActivity().onBackPressed()
        }
        viewModel.openLink.observe(viewLifecycleOwner) { url ->
            navigateTo(FeedbackChatFragmentDirections.actionOpenLink(url))
        }
    }

    private fun observeToolbar() {
        // The title starts empty and is filled by the title LiveData.
        ToolbarUtils.setup(toolbar, "", { viewModel.onBackClick() })
        viewModel.title.observe(viewLifecycleOwner) { title ->
            ToolbarUtils.setTitle(toolbar, title)
        }
        viewModel.subtitle.observe(viewLifecycleOwner) { subtitle ->
            ToolbarUtils.setSubtitle(toolbar, subtitle)
        }
        viewModel.progressVisible.observe(viewLifecycleOwner) { visible ->
            progressIndicator.isVisible = visible
        }
    }

    private fun observeAttachOrderButton() {
        // Runs first, so the hint observer on attachOrderVisible is registered before the one
        // below that toggles the button.
        observeHintState()
        binding.ivAttachOrder.setOnClickListener { viewModel.onAttachClick() }
        viewModel.attachOrderVisible.observe(viewLifecycleOwner) { visible ->
            binding.ivAttachOrder.isVisible = visible
        }
    }

    private fun observeChatState() {
        observeOrder()
        observeAttachOrderButton()
        // Null text is sent as an empty string; the view model decides whether that can be sent.
        binding.bSendMessage.setOnClickListener { viewModel.onSend(binding.etMessage.text?.toString() ?: "") }
        viewModel.chatState.observe(viewLifecycleOwner) { item ->
            if (item == null) {
                binding.tvInfoTitle.isVisible = false
                binding.tvInfoText.isVisible = false
            } else {
                binding.tvInfoTitle.isVisible = item.title.isNotEmpty()
                binding.tvInfoTitle.text = item.title
                binding.tvInfoText.isVisible = item.text.isNotEmpty()
                binding.tvInfoText.text = item.text
            }
        }
        viewModel.closedVisible.observe(viewLifecycleOwner) { visible ->
            binding.tvClosedMessage.isVisible = visible
        }
        viewModel.clearInput.observe(viewLifecycleOwner) {
            binding.etMessage.setText("")
        }
        // This hides the input controls entirely; sendEnabled below only disables and dims them.
        viewModel.inputEnabled.observe(viewLifecycleOwner) { enabled ->
            binding.messageLayout.isVisible = enabled
            binding.bSendMessage.isVisible = enabled
        }
    }

    private fun observeOrder() {
        binding.ivDetachOrder.setOnClickListener { viewModel.detachOrder() }
        viewModel.order.observe(viewLifecycleOwner) { order ->
            with(binding.vOrder.root) {
                // The attached order preview and its detach button are both hidden when there is
                // no order.
                isVisible = order != null
            }
            binding.ivDetachOrder.isGone = order == null
            bindOrder(binding.vOrder, order)
        }
    }

    private fun observeErrors() {
        binding.errorLayout.btnRetry.setOnClickListener { viewModel.retry() }
        viewModel.loadingVisible.observe(viewLifecycleOwner) { visible ->
            binding.errorLayout.root.isVisible = visible
        }
        viewModel.errorMessage.observe(viewLifecycleOwner) { error ->
            binding.errorLayout.tvError.text = error?.let { errorMessage(requireContext(), it) }
                ?: getString(StringsR.string.custom_chat_support_alert)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setVisible(false, binding.root)
        observeNavigation()
        observeToolbar()
        setupRefresh()
        observeErrors()
        bindHeader()
        setupRecycler()
        observeChatState()
        // Transient errors are shown through showError only when errorMessage maps them to a
        // non-null text.
        viewModel.error.observe(viewLifecycleOwner) { error ->
            errorMessage(requireContext(), error)?.let {
                showError(it)
            }
        }
        // Attach and send are disabled and dimmed to half alpha; detach and the message layout are
        // disabled but not dimmed.
        viewModel.sendEnabled.observe(viewLifecycleOwner) { enabled ->
            binding.ivDetachOrder.isEnabled = enabled
            binding.ivAttachOrder.alpha = if (enabled) 1.0f else 0.5f
            binding.ivAttachOrder.isEnabled = enabled
            binding.messageLayout.isEnabled = enabled
            binding.bSendMessage.alpha = if (enabled) 1.0f else 0.5f
            binding.bSendMessage.isEnabled = enabled
        }
        // Called last, after every observer and click listener is in place.
        viewModel.init()
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // With no saved bundle the current value is kept, and a missing key means true. The view's
        // observers get values only once it is started, which comes after this, so the restored
        // flag is already set when attachOrderVisible first reaches showHint.
        showAttachOrderHint = savedInstanceState?.getBoolean(ARG_SHOW_ATTACH_ORDER_HINT, true) ?: showAttachOrderHint
    }

    override fun onResume() {
        super.onResume()
        // Bottom-sheet tracking runs only while the fragment is resumed, so its listener fires
        // only in that window.
        bottomSheetHelper.start()
    }

    override fun onPause() {
        super.onPause()
        bottomSheetHelper.stop()
    }

    /**
     * On every bottom-sheet state change the hint is torn down and rebuilt when the attach button
     * is visible. Whether it was showing is passed as animate, so a hint that was on screen comes
     * back even though its one-time flag has already been cleared.
     */
    private fun observeHintState() {
        bottomSheetHelper.addListener(object : BottomSheetListener {
            override fun onStateChanged(expanded: Boolean) {
                val showing = isHintShowing()
                dismissHint()
                if (viewModel.attachOrderVisible.value == true) {
                    showHint(showing)
                }
            }
        })
        viewModel.attachOrderVisible.observe(viewLifecycleOwner) { visible ->
            when {
                visible -> showHint()
                else -> dismissHint()
            }
        }
    }

    private fun createHintView(context: Context, bgColor: Int): TextView {
        return MaterialTextView(context).apply {
            SimpleTooltipUtils.setTextAppearance(this, StylesR.style.TextAppearance_Tooltip)
            background = tint(
                ContextCompat.getDrawable(context, UiKitR.drawable.bg_hint),
                ColorStateList.valueOf(bgColor),
            )
            setTextColor(Color.WHITE)
        }
    }

    private fun isHintShowing(): Boolean {
        return hintBalloon != null
    }

    /**
     * animate only lets this call bypass the one-time flag; the tooltip itself is always built
     * with animated(false).
     */
    private fun showHint(animate: Boolean = false) {
        if (!showAttachOrderHint && !animate) {
            return
        }
        // Prevents a second balloon while one is pending or shown.
        if (isHintShowing()) {
            return
        }
        val context = requireContext()
        val bgColor = context.getColor(ColorsR.color.tooltip_background)
        val textColor = context.getColor(ColorsR.color.tooltip_text)
        hintBalloon = SimpleTooltip.Builder(context)
            .animated(false)
            .contentView(createHintView(context, bgColor))
            .anchorView(binding.ivAttachOrder)
            .text(StringsR.string.custom_chat_support_order_attach_hint)
            .textColor(textColor)
            .gravity(Gravity.TOP)
            .arrowColor(bgColor)
            .arrowHeight(dpToPx(context, 10))
            .arrowWidth(dpToPx(context, 20))
            .margin(0.0f)
            .padding(dpToPx(context, 16))
            .onShowListener { showAttachOrderHint = false }
            .onDismissListener { hintBalloon = null }
            .build()
        // If dismissHint runs within these 100 ms, it removes this callback and the balloon never
        // appears.
        mainHandler.postDelayed({
            hintBalloon?.show()
        }, 100)
    }

    private fun dismissHint() {
        mainHandler.removeCallbacksAndMessages(null)
        hintBalloon?.dismiss()
        // The reference is cleared here as well, so isHintShowing is false as soon as this
        // returns.
        hintBalloon = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Ensures no tooltip stays anchored to ivAttachOrder once that view is destroyed.
        dismissHint()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Keeps a hint that has already been shown from appearing again after recreation.
        outState.putBoolean(ARG_SHOW_ATTACH_ORDER_HINT, showAttachOrderHint)
    }

    override fun onStart() {
        super.onStart()
        // If the hint was on screen at onStop, hintShownAtStop is true and forces it back;
        // otherwise it reappears only if it has never been shown.
        if (viewModel.attachOrderVisible.value == true) showHint(hintShownAtStop)
    }

    override fun onStop() {
        super.onStop()
        // Dismisses the hint and cancels a pending show so it cannot run while the fragment is stopped.
        hintShownAtStop = isHintShowing()
        dismissHint()
    }

    companion object {
        /**
         * Bundle key under which showAttachOrderHint is saved and restored.
         */
        private const val ARG_SHOW_ATTACH_ORDER_HINT = "show_attach_order_hint"
    }
}
