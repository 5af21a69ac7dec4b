/*
 * Connects MailboxFragment's webView field to the view with id webview in its layout and clears it
 * on unbind. unbind may be called only once.
 */
package ch.calrerix.notfall.android;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * ButterKnife binding for webView.
 */
public class MailboxFragment_ViewBinding implements Unbinder {
  /**
   * Null once unbound; a second unbind then throws.
   */
  private MailboxFragment target;

  @UiThread
  public MailboxFragment_ViewBinding(MailboxFragment target, View source) {
    this.target = target;

    // Throws when the layout has no view with this id or it is not a WebView.
    target.webView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webView'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MailboxFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping the reference lets the fragment stop holding the WebView.
    target.webView = null;
  }
}
