/*
 * Renders one Commission as a vertical card. bindCommission picks a rounded background, padding
 * and margins from the card's place in a group, clears the old children, then adds an optional
 * title followed by one inflated row per item. Drawables and the theme color are resolved lazily
 * once and reused on every rebind.
 */
package com.priravik.screen.menu_impl

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.updateLayoutParams
import androidx.core.view.updatePadding
import attrs.AttrRes
import colors.TextColorRes
import com.google.android.material.textview.MaterialTextView
import databinding.ItemCommissionBinding
import dimens.dp
import graphics.resolveColor
import graphics.tint
import model.Commission
import uikit.ColorRes
import uikit.DrawableRes
import views.setVisible

internal class CommissionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val inflater by lazy {
        LayoutInflater.from(context)
    }

    private val roundTopBackground by lazy {
        ContextCompat.getDrawable(context, DrawableRes.roundTop)
    }

    private val roundBottomBackground by lazy {
        ContextCompat.getDrawable(context, DrawableRes.roundBottom)
    }

    private val roundTopAndBottomBackground by lazy {
        ContextCompat.getDrawable(context, DrawableRes.roundTopAndBottom)
    }

    private val withoutRoundsBackground by lazy {
        ContextCompat.getDrawable(context, DrawableRes.withoutRounds)
    }

    private val colorOnSurface by lazy {
        context.resolveColor(AttrRes.colorOnSurface)
    }

    init {
        orientation = VERTICAL
    }

    /**
     * Inflates one item row, attaches it to this layout, and styles it by size; topSpacing adds an
     * 8dp gap above the row.
     */
    private fun addItemView(item: Commission.Item, commissionWidth: Int, topSpacing: Boolean) {
        ItemCommissionBinding.inflate(inflater, this, true).apply {
            root.updateLayoutParams<LinearLayout.LayoutParams> {
                topMargin = if (topSpacing) context.dp(8) else 0
            }
            setVisible(false, root)
            tvValue.text = item.value
            // The value column gets the caller's fixed pixel width instead of wrapping its text.
            tvValue.updateLayoutParams<LinearLayout.LayoutParams> {
                width = commissionWidth
            }
            // Large items use the theme's onSurface color at 22sp; other items use the secondary
            // text color at 16sp.
            if (item.isLarge) {
                tvValue.setTextColor(colorOnSurface)
                tvValue.textSize = 22f
            } else {
                tvValue.setTextColor(ContextCompat.getColor(context, TextColorRes.secondary))
                tvValue.textSize = 16f
            }
            tvTitle.text = item.title
        }
    }

    private fun createTitleView(commissionTitle: String): TextView {
        return MaterialTextView(context).apply {
            id = View.generateViewId()
            text = commissionTitle
            setTextColor(ColorStateList.valueOf(colorOnSurface))
            textSize = 18f
            setVisible(false, this)
        }
    }

    fun bindCommission(commission: Commission, commissionWidth: Int, groupTop: Boolean, groupBottom: Boolean) {
        // The shape follows the card's position: a lone card (top and bottom) is rounded on both
        // ends, top-only rounds the top, and a middle card (neither) has no rounded corners.
        val backgroundDrawable = when {
            groupTop && groupBottom -> roundTopAndBottomBackground
            groupTop -> roundTopBackground
            groupBottom -> roundBottomBackground
            else -> withoutRoundsBackground
        }
        background = backgroundDrawable.tint(ColorStateList.valueOf(ContextCompat.getColor(context, ColorRes.surfaceBorder)))

        // Bottom padding is 16dp only on the last card of a group, so middle cards end flush with
        // the next one.
        updatePadding(
            top = context.dp(16),
            bottom = if (groupBottom) context.dp(16) else 0
        )

        // This casts to FrameLayout.LayoutParams, so the view must already hold FrameLayout params
        // when bound, or the cast fails.
        updateLayoutParams<FrameLayout.LayoutParams> {
            topMargin = if (groupTop) context.dp(8) else 0
            bottomMargin = if (groupBottom) context.dp(8) else 0
        }

        // Clears the previous binding's children so rebinding does not stack extra rows.
        removeAllViews()
        // With no title, the first item gets no top gap. For example, three items get top margins
        // of 0, 8 and 8 dp.
        if (commission.title.isNullOrBlank()) {
            commission.items.forEachIndexed { index, item ->
                addItemView(item, commissionWidth, index > 0)
            }
        } else {
            // When there is a title, it goes first at full width, and every item below it gets the
            // 8dp gap.
            addView(
                createTitleView(commission.title),
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            )
            commission.items.forEach { item ->
                addItemView(item, commissionWidth, true)
            }
        }
    }
}
