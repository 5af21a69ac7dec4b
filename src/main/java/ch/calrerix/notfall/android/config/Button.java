/*
 * Holds a button's localized text and action from the "Text" and "Action" keys. A key that is
 * missing leaves its field null.
 */
package ch.calrerix.notfall.android.config;

import ch.calrerix.notfall.android.util.I18NHelper;

import com.fasterxml.jackson.databind.JsonNode;

public class Button {

  private String text;

  private String action;

  public Button(final JsonNode buttonNode, final I18NHelper i18Helper) {
    if (i18Helper == null) {
      throw new IllegalStateException("I18NHelper instance expected.");
    }
    final JsonNode textNode = buttonNode.get("Text");
    if (textNode != null) {
      text = i18Helper.getLocalizedString(textNode);
    }
    // The action stays a localized string here.
    final JsonNode actionNode = buttonNode.get("Action");
    if (actionNode != null) {
      action = i18Helper.getLocalizedString(actionNode);
    }
  }

  public String getText() {
    return text;
  }

  public String getAction() {
    return action;
  }
}
