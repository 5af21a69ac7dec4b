/*
 * Looks up the grid view in the fragment's root view for ButterKnife and clears that field on
 * unbind. Unbind works once; a second call throws IllegalStateException.
 */
package ch.calrerix.notfall.android;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.GridView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class NavigationBoxFragment_ViewBinding implements Unbinder {
    private NavigationBoxFragment target;

    @UiThread
    public NavigationBoxFragment_ViewBinding(NavigationBoxFragment target, View source) {
        this.target = target;

        // Throws if the view has no GridView with id grid_view.
        target.gridView = Utils.findRequiredViewAsType(source, R.id.grid_view, "field 'gridView'", GridView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        NavigationBoxFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.gridView = null;
    }
}
