/*
 * A SeekBarPreference that recolors the seek bar thumb and progress track with theme colors each
 * time its row is bound. The shorter constructors chain down to the four-argument one, defaulting
 * to the seekBarPreferenceStyle attribute and a style resource of 0.
 */
package com.quararo.preferences.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import androidx.preference.PreferenceViewHolder;
import androidx.preference.R;
import androidx.preference.SeekBarPreference;

import drawables.DrawableTints;

import theme.ThemeColors;

public final class SeekBarPreferenceStyled extends SeekBarPreference {

    public SeekBarPreferenceStyled(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        // The super call binds the row's views first, so the tint is applied to the drawables that
        // are actually shown.
        super.onBindViewHolder(holder);

        Drawable thumb;
        Drawable progressDrawable;

        View seekBarView = holder.findViewById(R.id.seekbar);
        // A view that is not a SeekBar yields null, and null drawables are passed on to the tint
        // helper.
        SeekBar seekBar = seekBarView instanceof SeekBar ? (SeekBar) seekBarView : null;
        thumb = seekBar != null ? seekBar.getThumb() : null;
        // valueOf makes a single color that applies to every state of the thumb.
        ColorStateList thumbTintList = ColorStateList.valueOf(getContext().getColor(ThemeColors.seek_bar_thumb));
        DrawableTints.apply(thumb, thumbTintList);

        progressDrawable = seekBar != null ? seekBar.getProgressDrawable() : null;
        ColorStateList progressTintList = ColorStateList.valueOf(getContext().getColor(ThemeColors.seek_bar_progress));
        DrawableTints.apply(progressDrawable, progressTintList);
    }

    public SeekBarPreferenceStyled(Context context, AttributeSet attributeSet, int defStyleAttr) {
        this(context, attributeSet, defStyleAttr, 0);
    }

    public SeekBarPreferenceStyled(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, R.attr.seekBarPreferenceStyle);
    }

    public SeekBarPreferenceStyled(Context context) {
        this(context, null);
    }
}
