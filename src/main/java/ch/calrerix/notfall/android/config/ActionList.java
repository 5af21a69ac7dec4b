/*
 * Keeps a JSON object and the helper, and localizes a value only when it is asked for by key.
 */
package ch.calrerix.notfall.android.config;

import ch.calrerix.notfall.android.util.I18NHelper;

import com.fasterxml.jackson.databind.JsonNode;

public class ActionList {

  private final JsonNode entryNode;
  private final I18NHelper i18NHelper;

  public ActionList(final JsonNode node, final I18NHelper i18Helper) {
    if (i18Helper == null) {
      throw new IllegalStateException("I18NHelper instance expected.");
    }
    entryNode = node;
    this.i18NHelper = i18Helper;
  }

  /**
   * Returns null only when the key is absent; a key holding JSON null still yields a node for the
   * helper.
   */
  public String getAction(String selector) {
    JsonNode node = entryNode.get(selector);
    if (node != null) {
      return i18NHelper.getLocalizedString(node);
    }
    return null;
  }
}
