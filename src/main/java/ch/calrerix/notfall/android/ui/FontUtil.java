/*
 * Loads the default typeface from assets on the first call and caches it statically; later calls
 * reuse it and ignore their asset manager argument.
 */
package ch.calrerix.notfall.android.ui;

import android.content.res.AssetManager;
import android.graphics.Typeface;

public class FontUtil {

	private static Typeface defaultTypeface;

	public static Typeface getDefaultTypeface(final AssetManager assetManager) {
		if (defaultTypeface == null) {
			defaultTypeface = Typeface.createFromAsset(assetManager, "fonts/AvenirLTStd-Heavy.otf");
		}
		return defaultTypeface;
	}
}
