/*
 * Binds MainActivity's emergencyBar field to the emergency bar container view for ButterKnife, and
 * clears it on unbind. Because target is set to null by the first unbind, a second unbind throws
 * IllegalStateException.
 */
package ch.calrerix.notfall.android;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;

    @UiThread
    public MainActivity_ViewBinding(MainActivity target) {
        // Uses the window's decor view as the lookup root, so the activity's content must already
        // be in the window when this runs.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MainActivity_ViewBinding(MainActivity target, View source) {
        this.target = target;

        target.emergencyBar = Utils.findRequiredViewAsType(source, R.id.emergency_bar_container, "field 'emergencyBar'", ViewGroup.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MainActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.emergencyBar = null;
    }
}
