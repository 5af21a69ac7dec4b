/*
 * Collects the localized strings of the "Parts" array, in array order, plus a "Duration" in
 * milliseconds. One part counts as static text; two or more count as alternating.
 */
package ch.calrerix.notfall.android.config;

import ch.calrerix.notfall.android.util.I18NHelper;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AnimatedText {

  private final String[] parts;

  private final long durationMillis;

  public AnimatedText(final JsonNode animatedTextNode, final I18NHelper i18Helper) {
    if (i18Helper == null) {
      throw new IllegalStateException("I18NHelper instance expected.");
    }

    final List<String> tmpParts = new ArrayList<>();

    final JsonNode partsList = animatedTextNode.get("Parts");

    final Iterator<JsonNode> partElements = partsList.elements();
    while (partElements.hasNext()) {
      tmpParts.add(i18Helper.getLocalizedString(partElements.next()));
    }
    // The list is copied into an array of exactly its size.
    parts = new String[tmpParts.size()];
    tmpParts.toArray(parts);
    // longValue gives 0 when the node is not numeric.
    durationMillis = animatedTextNode.get("Duration").longValue();
  }

  /**
   * With zero parts, both this and isStatic are false.
   */
  public boolean isAlternating() {
    return parts.length > 1;
  }

  public boolean isStatic() {
    return parts.length == 1;
  }

  /**
   * Expects at least one part; with none, index 0 is out of bounds.
   */
  public String getStaticText() {
    return parts[0];
  }

  public String[] getParts() {
    return parts;
  }

  public long getDurationMillis() {
    return durationMillis;
  }
}
