/*
 * Connects ContentFragment's two view fields to the views in its inflated layout and disconnects
 * them again on unbind. The constructor looks both ids up under the given root view, and unbind
 * may be called once only.
 */
package ch.calrerix.notfall.android;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * ButterKnife binding for webView and webViewLoader; ContentOnlineFragment is bound through it too.
 */
public class ContentFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a second unbind is detected.
   */
  private ContentFragment target;

  @UiThread
  public ContentFragment_ViewBinding(ContentFragment target, View source) {
    this.target = target;

    // Throws when the id is missing from the layout or the view is not a WebView; the quoted field
    // name goes into that exception's message.
    target.webView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'webView'", WebView.class);
    target.webViewLoader = Utils.findRequiredViewAsType(source, R.id.web_view_loader, "field 'webViewLoader'", ViewGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ContentFragment target = this.target;
    // A second unbind fails instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the fragment's references to the views.
    target.webView = null;
    target.webViewLoader = null;
  }
}
