package ch.calrerix.notfall.android.ui;

import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ch.calrerix.notfall.android.config.ColorScheme;

import timber.log.Timber;

/**
 * Applies a color scheme to a given view.
 */
public class ColorSchemeApplier {

	private final ColorScheme colorScheme;

	public ColorSchemeApplier(final ColorScheme colorScheme) {
		this.colorScheme = colorScheme;
	}

	/**
	 * Processes the given view and all of its children for colorScheme:* tags, applying the corresponding colors.
	 *
	 * Applies all color scheme rules to all views.
	 *
	 * @param view the view to process
	 * @see {@link #apply(View, boolean)}
	 */
	public void apply(final View view) {
		apply(view, true);
	}

	/**
	 * Processes the given view and - if {@code applyToChildren} is {@code true} - all of its children for colorScheme:* tags, applying the corresponding colors.
	 *
	 * @param view the view to process
	 * @param applyToChildren whether to apply to children as well
	 */
	public void apply(final View view, final boolean applyToChildren) {
		// The view's own tag is handled before its children, and the recursion walks the whole
		// tree.
		processTag(view);
		if (applyToChildren && view instanceof ViewGroup) {
			final ViewGroup viewGroup = (ViewGroup) view;
			for (int i = 0; i < viewGroup.getChildCount(); i++) {
				apply(viewGroup.getChildAt(i), applyToChildren);
			}
		}
	}

	private void processTag(final View view) {
		// Only String tags that start with "colorScheme:" are processed. Other tags are left
		// untouched.
		if (view.getTag() instanceof String) {
			final String tag = (String) view.getTag();
			if (tag.startsWith("colorScheme:")) {
				final String qualifierString = tag.substring(tag.indexOf(':') + 1);
				// "colorScheme:bgDark,fgLight" yields "bgDark" and "fgLight", applied in that
				// order. Spaces are not trimmed, so "bgDark, fgLight" hits the default branch with
				// " fgLight".
				final String[] qualifiers = qualifierString.split(",");
				for (final String qualifier : qualifiers) {
					applyQualifier(view, qualifier);
				}
			}
		}
	}

	private void applyQualifier(final View view, final String qualifier) {
		switch (qualifier) {
			case "bgDark":
				applyBackgroundColor(view, colorScheme.getColorBgDark());
				break;

			case "bgLight":
				applyBackgroundColor(view, colorScheme.getColorBgLight());
				break;

			case "bgEmergency":
				applyBackgroundColor(view, colorScheme.getColorBgNotfall());
				break;

			case "fgDark":
				applyForegroundColor(view, colorScheme.getColorFontDark());
				break;

			case "fgLight":
				applyForegroundColor(view, colorScheme.getColorFontLight());
				break;

			// Unknown qualifiers are only logged and change nothing.
			default:
				Timber.w("Unknown colorScheme qualifier: %s", qualifier);
		}
	}

	private void applyBackgroundColor(final View view, final int color) {
		view.setBackgroundColor(color);
	}

	/**
	 * Text views get a text color and image views a multiply filter. Any other view falls back to
	 * its background color, which overrides a bg qualifier applied earlier in the same tag.
	 */
	private void applyForegroundColor(final View view, final int color) {
		if (view instanceof TextView) {
			((TextView) view).setTextColor(color);
		} else if (view instanceof ImageView) {
			((ImageView) view).setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		} else {
			view.setBackgroundColor(color);
		}
	}

	public ColorScheme getColorScheme() {
		return colorScheme;
	}
}
