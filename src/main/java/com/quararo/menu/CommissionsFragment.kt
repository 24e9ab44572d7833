/*
 * Shows a toolbar and a list of commission entries that are all supplied by an injected view
 * model, with each entry type drawn by its own adapter delegate and grouped into cards by an item
 * decoration. onViewCreated sets up the toolbar, list and decoration, then observes the view
 * model's progress, visibility, error, item, navigation and URL streams. When a new item list
 * arrives, the widest amount-row label is measured first and kept in maxLabelWidth, and only then
 * is the list submitted, so amount rows bound afterwards receive the new width. Every click
 * handler in the bind methods calls back into the view model, which decides what happens next.
 */
package com.quararo.menu

import javax.inject.Provider
import adapters.AdapterBuilder
import adapters.DelegateBuilder
import adapters.DelegateViewHolder
import adapters.DiffCallbackBuilder
import android.content.res.ColorStateList
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import base.BaseFragment
import coil.load
import com.google.android.material.progressindicator.LinearProgressIndicator
import commissions.ActionItem
import commissions.AmountItem
import commissions.DividerItem
import commissions.IconButtonItem
import commissions.IconItem
import commissions.ImageItem
import commissions.LinkItem
import commissions.ListItem
import commissions.LoginAction
import commissions.NavigableItem
import commissions.R
import commissions.StatusItem
import databinding.FragmentCommissionsBinding
import databinding.ItemCommissionActionBinding
import databinding.ItemCommissionAmountBinding
import databinding.ItemCommissionIconBinding
import databinding.ItemCommissionIconButtonBinding
import databinding.ItemCommissionImageBinding
import databinding.ItemCommissionNavigableBinding
import databinding.ItemCommissionStatusBinding
import decoration.cardGroupItemDecoration
import dimens.dpToPx
import dimens.spToPx
import drawables.tinted
import fonts.Fonts
import javax.inject.Inject
import kotlin.math.max
import navigation.navigateTo
import extensions.errorMessage
import extensions.openUrl
import ui.setup
import extensions.showMessage
import viewbinding.viewBinding

class CommissionsFragment : BaseFragment(R.layout.fragment_commissions) {
    @Inject
    lateinit var viewModelProvider: Provider<LoginAction>

    /**
     * The factory ignores modelClass and extras and returns whatever the injected provider gives,
     * cast unchecked to the requested type. viewModels invokes it only when the fragment's store
     * holds no instance yet, so viewModelProvider must be injected before the first access, which
     * is in onViewCreated.
     */
    private val viewModel: LoginAction by viewModels {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                return viewModelProvider.get() as T
            }
        }
    }

    /**
     * Binds to requireView(), so it may only be read while the fragment has a view, from
     * onViewCreated onward.
     */
    private val binding: FragmentCommissionsBinding by viewBinding {
        FragmentCommissionsBinding.bind(requireView())
    }

    /**
     * Looked up with findViewById on every access rather than cached, so it always reflects the
     * current view hierarchy.
     */
    private val toolbar: Toolbar
        get() = binding.root.findViewById(widgets.R.id.toolbar)

    private val progressIndicator: LinearProgressIndicator
        get() = binding.root.findViewById(widgets.R.id.progress_indicator)

    // Widest row label of all amount items, shared so that the value columns line up
    private var maxLabelWidth = 0

    /**
     * Created lazily because requireContext() needs an attached fragment; it is used only by
     * measureLabelWidth for non-accent rows.
     */
    private val smallTextPaint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            typeface = Fonts.medium
            textSize = requireContext().spToPx(16)
        }
    }

    /**
     * Used by measureLabelWidth for accent rows, which are measured at 22sp instead of 16sp.
     */
    private val largeTextPaint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            typeface = Fonts.medium
            textSize = requireContext().spToPx(22)
        }
    }

    /**
     * Built at construction time with an empty list; each delegate is picked by the runtime class
     * of the item. NavigableItem and LinkItem share the navigable layout but use different
     * binders, so both binders set every field they touch.
     */
    private val adapter = AdapterBuilder<ListItem>(emptyList()).apply {
        diffCallback(DiffCallbackBuilder<ListItem>().apply {
            areItemsTheSame(ItemIdEquality)
        }.build())

        delegate(DelegateBuilder<StatusItem>().apply {
            itemClass(StatusItem::class.java)
            layout(R.layout.item_commission_status)
            content { item -> bindStatusItem(itemView, item) }
        })

        delegate(DelegateBuilder<AmountItem>().apply {
            itemClass(AmountItem::class.java)
            layout(R.layout.item_commission_amount)
            content { item -> bindAmountItem(itemView, item) }
        })

        delegate(DelegateBuilder<IconButtonItem>().apply {
            itemClass(IconButtonItem::class.java)
            layout(R.layout.item_commission_icon_button)
            content { item -> bindIconButtonItem(itemView, item) }
        })

        delegate(DelegateBuilder<ActionItem>().apply {
            itemClass(ActionItem::class.java)
            layout(R.layout.item_commission_action)
            content { item -> bindActionItem(itemView, item) }
        })

        delegate(DelegateBuilder<NavigableItem>().apply {
            itemClass(NavigableItem::class.java)
            layout(R.layout.item_commission_navigable)
            content { item -> bindNavigableRow(itemView, item) }
        })

        delegate(DelegateBuilder<LinkItem>().apply {
            itemClass(LinkItem::class.java)
            layout(R.layout.item_commission_navigable)
            content { item -> bindLinkItem(itemView, item) }
        })

        delegate(DelegateBuilder<IconItem>().apply {
            itemClass(IconItem::class.java)
            layout(R.layout.item_commission_icon)
            content { item -> bindIconItem(itemView, item) }
        })

        delegate(DelegateBuilder<DividerItem>().apply {
            itemClass(DividerItem::class.java)
            layout(R.layout.item_commission_divider)
            // Divider rows carry no data, so the binder only applies fonts to the row view.
            content(ItemVisibilityBinder)
        })

        delegate(DelegateBuilder<ImageItem>().apply {
            itemClass(ImageItem::class.java)
            layout(R.layout.item_commission_image)
            content { item -> bindImageItem(itemView, item) }
        })
    }.build()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        toolbar.setup(
            title = strings.R.string.commissions_title,
            onNavigationClick = { requireActivity().finish() },
        )

        // Removing the animator makes list updates appear in place, with no change animations.
        binding.rvCommissions.itemAnimator = null
        binding.rvCommissions.adapter = adapter
        // Every item gets 4dp on top and minus 4dp at the bottom. Checked status items also get a
        // 16dp top rule, and link items get 16dp rules on both sides. How overlapping rules
        // combine is decided inside cardGroupItemDecoration.
        binding.rvCommissions.addItemDecoration(
            cardGroupItemDecoration<ListItem>(requireContext()) {
                marginTop(
                    requireContext().dpToPx(4),
                    TopSpacingPredicate,
                )
                marginBottom(
                    -requireContext().dpToPx(4),
                    BottomSpacingPredicate,
                )
                marginTop(
                    requireContext().dpToPx(16),
                    CheckedCardPredicate,
                )
                margins(
                    top = requireContext().dpToPx(16),
                    bottom = requireContext().dpToPx(16),
                    predicate = LinkItemPredicate,
                )
            },
        )

        viewModel.progressVisible.observe(viewLifecycleOwner) { visible ->
            progressIndicator.isVisible = visible
        }

        viewModel.contentVisible.observe(viewLifecycleOwner) { visible ->
            binding.rvCommissions.isVisible = visible
        }

        // errorMessage may yield null for an error, and in that case nothing is shown.
        viewModel.error.observe(viewLifecycleOwner) {
            requireContext().errorMessage(it)?.also { message ->
                showMessage(message)
            }
        }

        // The width must be stored before submitList; otherwise amount rows bound for this list
        // would line up to the previous list's labels.
        viewModel.items.observe(viewLifecycleOwner) { items ->
            maxLabelWidth = measureLabelWidth(items)
            adapter.submitList(items)
        }

        viewModel.navigateToDetails.observe(viewLifecycleOwner) {
            navigateTo(CommissionsFragmentDirections.actionToDetails())
        }

        viewModel.navigateToPayments.observe(viewLifecycleOwner) {
            navigateTo(CommissionsFragmentDirections.actionToPayments())
        }

        viewModel.urlToOpen.observe(viewLifecycleOwner) {
            requireContext().openUrl(it.url)
        }
    }

    /**
     * Fills the title and subtitle from info.title and info.description, and shows the arrow only
     * when the item is navigable. The click does not pass the item, so the view model decides the
     * target.
     */
    private fun bindNavigableRow(view: View, item: NavigableItem) {
        Fonts.applyTo(false, view)

        val itemBinding = ItemCommissionNavigableBinding.bind(view)
        itemBinding.tvTitle.text = item.info.title
        itemBinding.tvSubtitle.text = item.info.description
        itemBinding.ivNavigate.isVisible = item.isNavigable

        view.setOnClickListener { viewModel.onNavigableRowClick() }
    }

    private fun bindAmountItem(view: View, item: AmountItem) {
        Fonts.applyTo(false, view)

        ItemCommissionAmountBinding.bind(view).commissionView.setData(
            item.commission,
            maxLabelWidth,
            item.amount,
            item.value,
        )
    }

    /**
     * Reuses the navigable layout but puts info.description into the title slot and a fixed string
     * into the subtitle. Its click goes to onLinkClick instead of onNavigableRowClick.
     */
    private fun bindLinkItem(view: View, item: LinkItem) {
        Fonts.applyTo(false, view)

        val itemBinding = ItemCommissionNavigableBinding.bind(view)
        itemBinding.tvTitle.text = item.info.description
        itemBinding.tvSubtitle.setText(strings.R.string.commission_link_subtitle)
        itemBinding.ivNavigate.isVisible = item.isNavigable

        view.setOnClickListener { viewModel.onLinkClick() }
    }

    /**
     * Fonts are applied only to the action text, with the medium face. The clicked action object
     * is passed back to the view model.
     */
    private fun bindActionItem(view: View, item: ActionItem) {
        val itemBinding = ItemCommissionActionBinding.bind(view)

        itemBinding.layoutAction.tvAction.text = item.action.title
        Fonts.applyMedium(itemBinding.layoutAction.tvAction)

        itemBinding.layoutAction.root.setOnClickListener {
            viewModel.onActionClick(item.action)
        }
    }

    /**
     * Uses the same accent color to tint both the info icon and the title text. Nothing from the
     * item is read here.
     */
    private fun bindIconItem(view: View, item: IconItem) {
        Fonts.applyTo(false, view)

        val itemBinding = ItemCommissionIconBinding.bind(view)
        val tint = ColorStateList.valueOf(
            ContextCompat.getColor(requireContext(), colors.R.color.accent),
        )

        itemBinding.ivIcon.setImageDrawable(
            ContextCompat.getDrawable(requireContext(), icons.R.drawable.ic_info).tinted(tint),
        )
        itemBinding.tvTitle.setTextColor(tint)
    }

    /**
     * Chooses between two fixed strings using only isActive.
     */
    private fun bindStatusItem(view: View, item: StatusItem) {
        Fonts.applyTo(false, view)

        ItemCommissionStatusBinding.bind(view).tvStatus.setText(
            when {
                item.isActive -> strings.R.string.commission_status_active
                else -> strings.R.string.commission_status_inactive
            },
        )
    }

    private fun bindImageItem(view: View, item: ImageItem) {
        Fonts.applyTo(false, view)

        val itemBinding = ItemCommissionImageBinding.bind(view)

        // Both branches set the margin because row views are recycled: without the explicit 0, a
        // row that once had an 8dp margin would keep it.
        itemBinding.container.updateLayoutParams<FrameLayout.LayoutParams> {
            bottomMargin = when {
                item.hasBottomMargin -> requireContext().dpToPx(8)
                else -> 0
            }
        }

        // A null icon skips loading and hides the image view. The previously loaded drawable stays
        // in the hidden view.
        val icon = item.entry.icon
        if (icon != null) {
            itemBinding.ivIcon.load(icon.url)
        }
        itemBinding.ivIcon.isVisible = icon != null

        itemBinding.tvTitle.text = item.entry.title

        // The click hands the item's entry to the view model.
        itemBinding.container.setOnClickListener {
            viewModel.onImageItemClick(item.entry)
        }
    }

    private fun bindIconButtonItem(view: View, item: IconButtonItem) {
        Fonts.applyTo(false, view)

        val itemBinding = ItemCommissionIconButtonBinding.bind(view)

        // The background shape is tinted with a fixed color, regardless of item state.
        itemBinding.vIconBackground.background =
            ContextCompat.getDrawable(requireContext(), R.drawable.bg_commission_icon).tinted(
                ColorStateList.valueOf(
                    ContextCompat.getColor(requireContext(), R.color.commission_icon_background),
                ),
            )

        // isEnabled picks both the label and the icon, so the two always change together.
        when {
            item.isEnabled -> {
                itemBinding.btnAction.setText(strings.R.string.commission_button_enabled)
                itemBinding.btnAction.setIcon(
                    ContextCompat.getDrawable(requireContext(), icons.R.drawable.ic_button_enabled),
                )
            }

            else -> {
                itemBinding.btnAction.setText(strings.R.string.commission_button_disabled)
                itemBinding.btnAction.setIcon(
                    ContextCompat.getDrawable(requireContext(), icons.R.drawable.ic_button_disabled),
                )
            }
        }

        Fonts.applyMedium(itemBinding.btnAction)

        // The click passes no item state, so the view model has to know which button was pressed.
        itemBinding.btnAction.setOnClickListener { viewModel.onIconButtonClick() }
    }

    /**
     * Folds over every row of every AmountItem and keeps the largest measured text width,
     * measuring accent rows with the larger paint. For example, small rows of 120px and 90px plus
     * an accent row of 150px give 150px, and 4dp is then added as converted by dpToPx. A list with
     * no amount items gives just the 4dp.
     */
    private fun measureLabelWidth(items: List<ListItem>): Int {
        val width = items
            .filterIsInstance<AmountItem>()
            .fold(0) { acc, item ->
                item.commission.rows.fold(acc) { rowAcc, row ->
                    val paint = when {
                        row.isAccent -> largeTextPaint
                        else -> smallTextPaint
                    }

                    max(rowAcc, measureTextWidth(row.text, paint))
                }
            }

        return width + requireContext().dpToPx(4)
    }

    /**
     * getTextBounds returns the tight ink bounds of the glyphs, which can be narrower than the
     * advance width that Paint.measureText reports.
     */
    private fun measureTextWidth(text: String, paint: Paint): Int {
        val bounds = Rect()

        paint.getTextBounds(text, 0, text.length, bounds)

        return bounds.width()
    }

    /**
     * Two entries count as the same item when their ids match, whatever their types or contents.
     */
    private object ItemIdEquality : (ListItem, ListItem) -> Boolean {
        override fun invoke(first: ListItem, second: ListItem): Boolean {
            return first.id == second.id
        }
    }

    private object ItemVisibilityBinder : (DelegateViewHolder<DividerItem>, DividerItem) -> Unit {
        override fun invoke(holder: DelegateViewHolder<DividerItem>, item: DividerItem) {
            Fonts.applyTo(false, holder.itemView)
        }
    }

    /**
     * Matches every item, so each one gets the 4dp top margin.
     */
    private object TopSpacingPredicate : (ListItem, Int) -> Boolean {
        override fun invoke(item: ListItem, position: Int): Boolean {
            return true
        }
    }

    /**
     * Matches every item, so each one gets the negative bottom margin, which pulls the next item
     * up by 4dp.
     */
    private object BottomSpacingPredicate : (ListItem, Int) -> Boolean {
        override fun invoke(item: ListItem, position: Int): Boolean {
            return true
        }
    }

    /**
     * Only status items whose isChecked is true match; every other type is rejected.
     */
    private object CheckedCardPredicate : (ListItem, Int) -> Boolean {
        override fun invoke(item: ListItem, position: Int): Boolean {
            return item is StatusItem && item.isChecked
        }
    }

    /**
     * Matches link items only, so they get 16dp above and below them.
     */
    private object LinkItemPredicate : (ListItem, Int) -> Boolean {
        override fun invoke(item: ListItem, position: Int): Boolean {
            return item is LinkItem
        }
    }
}
