/*
 * A TextView whose three constructors each replace the typeface with the shared default font that
 * FontUtil loads from the app assets.
 */
package ch.calrerix.notfall.android.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class AvenirTextView extends TextView {

	public AvenirTextView(final Context context) {
		super(context);
		setDefaultTypeface(context);
	}

	public AvenirTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		setDefaultTypeface(context);
	}

	public AvenirTextView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		setDefaultTypeface(context);
	}

	private void setDefaultTypeface(final Context context) {
		// This is skipped in the layout editor, so the preview renders without loading the asset
		// font.
		if (!isInEditMode()) {
			final Typeface defaultTypeface = FontUtil.getDefaultTypeface(context.getAssets());
			setTypeface(defaultTypeface);
		}
	}
}
