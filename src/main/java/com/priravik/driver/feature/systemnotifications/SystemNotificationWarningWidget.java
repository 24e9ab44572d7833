/*
 * Shows a banner for a system problem whose content depends on its criticality: critical gets a
 * navigate icon and the critical color, warning gets a close icon and the warning color. Taps on
 * the container and on the close icon go to two replaceable Function0 callbacks. These start as
 * no-op singletons and are swapped for other no-op singletons when the view is detached, so
 * callbacks set earlier are no longer referenced. The root starts hidden, and
 * setNotificationCriticality does not change its visibility.
 */
package com.priravik.driver.feature.systemnotifications;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;

import databinding.WidgetSystemNotificationWarningBinding;

import kotlin.jvm.functions.Function0;

import app.FontHelper;

import drawables.DrawableTint;
import drawables.ThemeDrawables;

import java.util.ArrayList;

import uikit.ColorRes;

import domain.ProblemEntity;

import strings.StringRes;

public final class SystemNotificationWarningWidget extends ConstraintLayout {
    private final WidgetSystemNotificationWarningBinding binding;
    /**
     * Called with no arguments on each container tap, and its result is ignored; setOnClick must
     * not be given null, because handleClick calls it without a check.
     */
    private Function0 onClick;
    private Function0 onCloseClick;

    public SystemNotificationWarningWidget(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public SystemNotificationWarningWidget(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        // Views are inflated with this widget as their parent.
        this.binding = WidgetSystemNotificationWarningBinding.inflate(LayoutInflater.from(context), this);
        this.onClick = EmptyClickAction.INSTANCE;
        this.onCloseClick = EmptyCloseClickAction.INSTANCE;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A very large translation Z makes the banner draw above sibling views that have lower
        // elevation.
        ViewCompat.setTranslationZ(this, 2.14748365E9f);
        // Fonts are applied across the whole inflated tree, not just the root.
        FontHelper.applyFontsDeep(false, new View[]{this.binding.getRoot()});
        // Hidden until a notification is shown
        this.binding.getRoot().setVisibility(View.GONE);
        // The listener reads the field at tap time through handleClick, so a later setOnClick
        // takes effect without registering the listener again.
        this.binding.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                SystemNotificationWarningWidget.handleClick(SystemNotificationWarningWidget.this, view);
            }
        });
        this.binding.ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                SystemNotificationWarningWidget.handleCloseClick(SystemNotificationWarningWidget.this, view);
            }
        });
    }

    private static final void handleClick(SystemNotificationWarningWidget systemNotificationWarningWidget, View view) {
        systemNotificationWarningWidget.onClick.invoke();
    }

    private static final void handleCloseClick(SystemNotificationWarningWidget systemNotificationWarningWidget, View view) {
        systemNotificationWarningWidget.onCloseClick.invoke();
    }

    /**
     * Builds two layers: a solid rectangle tinted with the given color, with the theme's
     * selectableItemBackground over it for press feedback. If tinting returns null, only the
     * feedback layer is kept and the color is lost.
     */
    private final Drawable createButtonBackground(int buttonColorRes) {
        // Tinted rectangle with the theme's selectable background on top
        ArrayList<Drawable> layers = new ArrayList<>();
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RectShape());
        ColorStateList colorStateList = ColorStateList.valueOf(getContext().getColor(buttonColorRes));
        Drawable tinted = DrawableTint.tint(shapeDrawable, colorStateList);
        if (tinted != null) {
            layers.add(tinted);
        }
        layers.add(ThemeDrawables.resolve(getContext(), android.R.attr.selectableItemBackground));
        return new LayerDrawable(layers.toArray(new Drawable[0]));
    }

    public final Function0 getOnClick() {
        return this.onClick;
    }

    public final Function0 getOnCloseClick() {
        return this.onCloseClick;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching drops the caller's callbacks, so taps after this point do nothing until new
        // ones are set.
        this.onClick = ResetClickAction.INSTANCE;
        this.onCloseClick = ResetCloseClickAction.INSTANCE;
    }

    /**
     * Critical is checked first, so a value for which both checks hold gets the critical look; a
     * value that is neither leaves every view as it was.
     */
    public final void setNotificationCriticality(ProblemEntity.Criticality criticality) {
        if (criticality.isCritical()) {
            this.binding.ivNavigate.setVisibility(View.VISIBLE);
            // The close icon is hidden for critical problems, so only navigation is offered and
            // the banner can't be dismissed.
            this.binding.ivClose.setVisibility(View.GONE);
            this.binding.tvMessage.setText(StringRes.system_notification_critical);
            this.binding.container.setBackground(createButtonBackground(ColorRes.critical_background));
            return;
        }
        if (criticality.isWarning()) {
            this.binding.ivNavigate.setVisibility(View.GONE);
            this.binding.ivClose.setVisibility(View.VISIBLE);
            this.binding.tvMessage.setText(StringRes.system_notification_warning);
            this.binding.container.setBackground(createButtonBackground(ColorRes.warning_background));
        }
    }

    public final void setOnClick(Function0 onClick) {
        this.onClick = onClick;
    }

    public final void setOnCloseClick(Function0 onCloseClick) {
        this.onCloseClick = onCloseClick;
    }
}
