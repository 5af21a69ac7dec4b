/*
 * A SeekBar that works as a slide-to-call control. Dragging the thumb to progress 75 or more
 * notifies the listener once per touch gesture, and releasing snaps the thumb back to 0. The
 * slider registers itself as its own change listener, so the tracking and trigger flags are
 * updated from the SeekBar callbacks. Replacing that listener through setOnSeekBarChangeListener
 * stops triggering. While the bar is not being dragged, it draws an uppercase label right-aligned
 * on the track.
 */
package ch.calrerix.notfall.android.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import ch.calrerix.notfall.android.R;

import java.util.Locale;

public class EmergencyCallSlider extends SeekBar implements SeekBar.OnSeekBarChangeListener {

	/**
	 * Compared with raw progress, so its share of the track depends on max; with a max of 100 it
	 * is three quarters.
	 */
	private static final int TRIGGER_AT_PROGRESS = 75;

	public interface OnEmergencyCallSliderChangeListener {
		void onEmergencyCallRequested(EmergencyCallSlider slider);
	}

	private OnEmergencyCallSliderChangeListener onEmergencyCallSliderChangeListener;

	private boolean isTracking;
	/**
	 * Reset at the start of each touch and set on trigger, so holding the thumb past the threshold
	 * does not fire repeatedly.
	 */
	private boolean hasTriggered;
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String labelText;

	public EmergencyCallSlider(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		textPaint.setColor(Color.RED);
		textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.medium_text_size));
		final Typeface typeface = FontUtil.getDefaultTypeface(context.getAssets());
		textPaint.setTypeface(typeface);
		textPaint.setTextAlign(Paint.Align.RIGHT);

		final Resources.Theme theme = context.getTheme();
		final TypedArray a = theme.obtainStyledAttributes(attrs, R.styleable.EmergencyCallSlider, 0, 0);
		try {
			labelText = a.getString(R.styleable.EmergencyCallSlider_text);
			if (labelText != null) {
				// A fixed German locale makes the casing independent of the device locale.
				labelText = labelText.toUpperCase(Locale.GERMAN);
			}
		} finally {
			// Recycling in finally returns the TypedArray to its pool even if reading the
			// attribute throws.
			a.recycle();
		}

		isTracking = false;
		setOnSeekBarChangeListener(this);
	}

	@Override
	protected synchronized void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		if (!this.isTracking && labelText != null) {
			canvas.save();
			// The baseline is the vertical centre plus half of default_text_size; for example, a
			// height of 100 and a size of 20 put it at 60. Right alignment anchors the text end at
			// the width minus default padding.
			canvas.drawText(labelText,
				this.getWidth() - getResources().getDimensionPixelSize(R.dimen.default_padding),
				(this.getHeight() / 2) + (getResources().getDimensionPixelSize(R.dimen.default_text_size) / 2),
				this.textPaint);
			canvas.restore();
		}
	}

	@Override
	public void onStartTrackingTouch(final SeekBar seekBar) {
		this.isTracking = true;
		hasTriggered = false;
	}

	@Override
	public void onStopTrackingTouch(final SeekBar seekBar) {
		this.isTracking = false;
		// This programmatic reset has fromUser false, so it never triggers a call.
		setProgress(0);
	}

	@Override
	public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
		if (!hasTriggered && progress >= TRIGGER_AT_PROGRESS && fromUser) {
			// Without a listener hasTriggered stays false, so a listener set later in the same
			// drag can still fire.
			if (onEmergencyCallSliderChangeListener != null) {
				hasTriggered = true;
				onEmergencyCallSliderChangeListener.onEmergencyCallRequested(EmergencyCallSlider.this);
			}
		}
	}

	public void setOnEmergencyCallSliderChangeListener(final OnEmergencyCallSliderChangeListener onEmergencyCallSliderChangeListener) {
		this.onEmergencyCallSliderChangeListener = onEmergencyCallSliderChangeListener;
	}

	public void setLabelText(final String label) {
		// Unlike the constructor, this needs a non-null label, since toUpperCase is called on it
		// directly.
		this.labelText = label.toUpperCase(Locale.GERMAN);
		invalidate();
	}

	public void setPrimaryColor(final int primaryColor) {
		textPaint.setColor(primaryColor);

		final Drawable thumb = getResources().getDrawable(R.drawable.slider_arrow_thumb);
		thumb.setColorFilter(primaryColor, PorterDuff.Mode.MULTIPLY);
		setThumb(thumb);
		// setThumb recomputes the thumb offset from the drawable, so the dimension offset is
		// applied after it.
		setThumbOffset(getResources().getDimensionPixelSize(R.dimen.slider_thumb_offset));
	}
}
