/*
 * A background drawable that shows the base color normally and a version with 10% less brightness
 * while pressed.
 */
package ch.calrerix.notfall.android.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;

public class TouchFeedbackDrawable extends StateListDrawable {

	public TouchFeedbackDrawable(final int baseColor) {
		final float[] hsv = {0f, 0f, 0f};
		Color.colorToHSV(baseColor, hsv);
		// Only value is scaled, for example 0.8 becomes 0.72, and hue and saturation stay
		// unchanged.
		hsv[2] = hsv[2] * 0.9f;

		addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Color.HSVToColor(hsv)));
		// States are matched in the order they were added, and the wildcard matches everything, so
		// it must come last.
		addState(StateSet.WILD_CARD, new ColorDrawable(baseColor));
	}
}
