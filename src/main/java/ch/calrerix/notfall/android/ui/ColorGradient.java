/*
 * Linearly blends the red, green, blue and alpha channels of two colors. Each color is split into
 * 0–255 components once, at construction.
 */
package ch.calrerix.notfall.android.ui;

import android.graphics.Color;

@Deprecated
public class ColorGradient {

	private final int[] rgba1;
	private final int[] rgba2;

	public ColorGradient(final int color1, final int color2) {
		rgba1 = new int[] { Color.red(color1), Color.green(color1), Color.blue(color1), Color.alpha(color1) };
		rgba2 = new int[] { Color.red(color2), Color.green(color2), Color.blue(color2), Color.alpha(color2) };
	}

	public int getColor(final float x) {
		if (x < 0 || x > 1) {
			throw new IllegalArgumentException("Invalid x value, needs to be in [0, 1]");
		}
		// Example: red going from 0 to 255 at x = 0.5 gives 127.5, and the int cast truncates it
		// to 127.
		final int red = (int) (rgba1[0] + (rgba2[0] - rgba1[0]) * x);
		final int green = (int) (rgba1[1] + (rgba2[1] - rgba1[1]) * x);
		final int blue = (int) (rgba1[2] + (rgba2[2] - rgba1[2]) * x);
		final int alpha = (int) (rgba1[3] + (rgba2[3] - rgba1[3]) * x);
		return Color.argb(alpha, red, green, blue);
	}

}
