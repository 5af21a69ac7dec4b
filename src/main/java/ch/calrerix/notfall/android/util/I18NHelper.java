/*
 * Picks a localized text from a JSON value that is either a plain string or an object keyed by
 * language code, trying the configured languages in order.
 */
package ch.calrerix.notfall.android.util;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Locale;

public class I18NHelper {
    private static final String DEFAULT_LANGUAGE = "de";
    private static final String EMPTY_STRING = "";
    private final String[] languages;

    /**
     * With no arguments the list holds just the default locale's language as of construction;
     * otherwise the given array is used as is.
     */
    public I18NHelper(String... languages) {
        if (languages.length == 0) {
            this.languages = new String[] {
                    Locale.getDefault().getLanguage()
            };
        } else {
            this.languages = languages;
        }
    }

    public String getLocalizedString(JsonNode jsonNode) {
        if (jsonNode.isObject()) {
            // The first listed language present wins: with ("fr", "de") and
            // {"de":"Hallo","fr":"Salut"} the result is "Salut". If none matches, the empty string
            // is returned.
            for (String language: languages) {
                if (jsonNode.has(language)) {
                    return jsonNode.get(language).textValue();
                }
            }
            return EMPTY_STRING;
        } else if (jsonNode.isTextual()) {
            return jsonNode.textValue();
        } else {
            throw new IllegalArgumentException("jsonNode must be either an object with language code keys, or a string");
        }
    }
}
