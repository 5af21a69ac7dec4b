/*
 * Assigns CrisisScenarioFragment's WebView and loader container from a source view, and throws
 * when either id is missing or the view has the wrong type. unbind nulls both fields once; its
 * target is cleared first, so a repeated call throws IllegalStateException.
 */
package ch.calrerix.notfall.android;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class CrisisScenarioFragment_ViewBinding implements Unbinder {
  private CrisisScenarioFragment target;

  @UiThread
  public CrisisScenarioFragment_ViewBinding(CrisisScenarioFragment target, View source) {
    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'webView'", WebView.class);
    target.webViewLoader = Utils.findRequiredViewAsType(source, R.id.web_view_loader, "field 'webViewLoader'", ViewGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CrisisScenarioFragment target = this.target;
    // The target is cleared before the fields, so a second unbind fails here instead of silently
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
    target.webViewLoader = null;
  }
}
