/*
 * Reads "MinAppVersion" and "UpdateAction" from the "Android" child of the node. Each value that
 * is missing keeps its default: 0 or null.
 */
package ch.calrerix.notfall.android.config;

import ch.calrerix.notfall.android.util.I18NHelper;

import com.fasterxml.jackson.databind.JsonNode;

public class AppUpdates {

  private int minimalAppVersion;
  private String updateAction;

  public AppUpdates(final JsonNode node, final I18NHelper i18Helper) {
    if (i18Helper == null) {
      throw new IllegalStateException("I18NHelper instance expected.");
    }
    final JsonNode androidUpdates = node.get("Android");
    final JsonNode minimalVersion = androidUpdates.get("MinAppVersion");
    if (minimalVersion != null) {
      // asInt(0) converts where it can: the number 12 or the text "12" gives 12, while the text
      // "abc" gives 0.
      minimalAppVersion = minimalVersion.asInt(0);
    }
    final JsonNode updateAction = androidUpdates.get("UpdateAction");
    if (updateAction != null) {
      this.updateAction = i18Helper.getLocalizedString(updateAction);
    }
  }

  public int getMinimalAppVersion() {
    return minimalAppVersion;
  }

  public String getUpdateAction() {
    return updateAction;
  }
}
