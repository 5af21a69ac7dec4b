/*
 * A ListView measured to the full height of its content, so every row is laid out and the list
 * itself does not scroll.
 */
package ch.calrerix.notfall.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

public class NonScrollableListView extends ListView {
    public NonScrollableListView(final Context context) {
        super(context);
    }

    public NonScrollableListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public NonScrollableListView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Measure with unbounded height so all items are laid out and nothing scrolls
        final int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // Shifting MAX_VALUE right by two keeps the size within the 30 bits a MeasureSpec leaves
        // beside its two mode bits.
        super.onMeasure(widthMeasureSpec, expandSpec);

        final ViewGroup.LayoutParams params = getLayoutParams();
        // Storing the measured height in the layout params makes the parent size the list to its
        // content; this assumes the view already has layout params.
        params.height = getMeasuredHeight();
    }
}
