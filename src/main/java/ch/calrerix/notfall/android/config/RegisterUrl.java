/*
 * Holds an action string and a title, both localized through I18NHelper from the "Action" and
 * "Titel" keys of one JSON object when the object is constructed.
 */
package ch.calrerix.notfall.android.config;

import ch.calrerix.notfall.android.util.I18NHelper;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Holds the localized registration action and its title.
 */
public class RegisterUrl {

    private String action;
    private String titel;


    public RegisterUrl(final JsonNode jsonNode, final I18NHelper i18NHelper) {
        this.action = i18NHelper.getLocalizedString(jsonNode.get("Action"));
        this.titel = i18NHelper.getLocalizedString(jsonNode.get("Titel"));
    }


    public String getAction() {
        return this.action;
    }


    public String getTitel() {
        return this.titel;
    }
}
