/*
 * Maps every field name of a JSON object to an AnimatedText built from that field's value. Callers
 * then fetch texts by name, for example with the two key constants.
 */
package ch.calrerix.notfall.android.config;

import ch.calrerix.notfall.android.util.I18NHelper;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AnimatedTexts {

  /**
   * Field names that callers look up in the texts object.
   */
  public static final String KEY_EMERGENCY_BUTTON_TEXT = "EmergencyButton";

  public static final String KEY_TEAMS_BUTTON_TEXT = "TeamsButton";

  private final Map<String, AnimatedText> animatedTexts;

  public AnimatedTexts(final JsonNode texts, final I18NHelper i18Helper) {
    if (i18Helper == null) {
      throw new IllegalStateException("I18NHelper instance expected.");
    }
    animatedTexts = new HashMap<>();
    // fields() yields no entries for a node that is not an object, which leaves the map empty.
    final Iterator<Map.Entry<String, JsonNode>> fieldIterator = texts.fields();
    while (fieldIterator.hasNext()) {
      final Map.Entry<String, JsonNode> fieldEntry = fieldIterator.next();
      // A field whose value cannot be built makes the whole constructor fail.
      animatedTexts.put(fieldEntry.getKey(), new AnimatedText(fieldEntry.getValue(), i18Helper));
    }
  }

  /**
   * Returns null for any key that had no field.
   */
  public AnimatedText getAnimatedText(final String key) {
    return animatedTexts.get(key);
  }

  @Override
  public String toString() {
    return "AnimatedTexts{" +
        "animatedTexts=" + animatedTexts +
        '}';
  }
}
