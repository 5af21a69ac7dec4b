/*
 * Reads a localized title, a localized text and a read-only list of Button objects from one JSON
 * object. Title and text stay null when their keys are absent. A missing "Buttons" node gives an
 * empty list rather than null.
 */
package ch.calrerix.notfall.android.config;

import ch.calrerix.notfall.android.util.I18NHelper;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Holds the registration title and text from the config as well as its buttons.
 */
public class Register {

    private String titel;
    private String text;
    private List<Button> buttons;


    public Register(final JsonNode jsonNode, final I18NHelper i18NHelper) {
        final JsonNode titelNode = jsonNode.get("Titel");
        if (titelNode != null) {
            this.titel = i18NHelper.getLocalizedString(titelNode);
        }

        final JsonNode textNode = jsonNode.get("Text");
        if (textNode != null) {
            this.text = i18NHelper.getLocalizedString(textNode);
        }

        final List<Button> newButtonsList = new ArrayList<>();
        final JsonNode buttonsNode = jsonNode.get("Buttons");
        if (buttonsNode != null) {
            // elements() yields array items in order. For an object node it yields the field
            // values, and for a scalar node it yields nothing.
            final Iterator<JsonNode> iterator = buttonsNode.elements();
            while (iterator.hasNext()) {
                newButtonsList.add(new Button(iterator.next(), i18NHelper));
            }
        }
        // Buttons keep their JSON order, and the unmodifiable wrapper stops callers from changing
        // the list.
        this.buttons = Collections.unmodifiableList(newButtonsList);
    }


    public String getTitel() {
        return this.titel;
    }


    public String getText() {
        return this.text;
    }


    public List<Button> getButtons() {
        return this.buttons;
    }
}
