/*
 * Localizes every field of a JSON object once, at construction, and stores the result under the
 * field name, so getText is a plain map lookup. The KEY_ constants are the field names that
 * callers pass to getText. The map holds whatever keys the JSON contains, so a constant with no
 * matching field yields null.
 */
package ch.calrerix.notfall.android.config;

import ch.calrerix.notfall.android.util.I18NHelper;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Maps string keys to their localized texts.
 */
public class Texts {

    private final Map<String, String> texts;

    public Texts(final JsonNode jsonNode, final I18NHelper i18NHelper) {
        if (i18NHelper == null) {
            throw new IllegalStateException("I18NHelper instance expected.");
        }

        // A HashMap keeps no order, so toString lists the texts in no fixed order.
        this.texts = new HashMap<>();

        final Iterator<Map.Entry<String, JsonNode>> iterator = jsonNode.fields();
        while (iterator.hasNext()) {
            final Map.Entry<String, JsonNode> entry = iterator.next();
            // Every value goes through I18NHelper whatever its JSON type; nothing is skipped or
            // checked for null here.
            this.texts.put(entry.getKey(), i18NHelper.getLocalizedString(entry.getValue()));
        }
    }


    /**
     * Returns null for any key the JSON did not contain, including a KEY_ constant that the config
     * omits.
     */
    public String getText(final String key) {
        return this.texts.get(key);
    }


    @Override
    public String toString() {
        return "Texts{" +
                "texts=" + this.texts +
                '}';
    }

    // keys for the texts

    public static final String KEY_OK = "Ok";
    /**
     * Several constant names differ from their values; KEY_SENDEN, for example, holds "Send". The
     * value, not the constant name, is the JSON field that gets looked up.
     */
    public static final String KEY_CANCEL = "Cancel";
    public static final String KEY_SENDEN = "Send";
    public static final String KEY_CALL = "Call";
    public static final String KEY_MISSING_ORGANISATION = "MissingOrganisation";
    /**
     * This constant's value uses a different word than its name, so search by the value when
     * matching it against config fields.
     */
    public static final String KEY_REGISTRATION_FAILED = "RegistrierungUngueltig";
    public static final String KEY_ERROR = "Error";
    public static final String KEY_IN_PROGRESS = "InProgress";
    public static final String KEY_PHONE_TYPE_TELEFON = "PhoneTypeTelefon";
    public static final String KEY_PHONE_TYPE_MOBILE = "PhoneTypeMobile";
    public static final String KEY_ALARM_RINGING = "AlarmRinging";
    public static final String KEY_TEAMS_TITEL = "TeamsTitel";
    public static final String KEY_SELECT_ORGANISATION_TITEL = "SelectOrganisationTitel";
    public static final String KEY_SELECT_KRISENTEAM = "SelectKrisenteam";

    /**
     * These values keep the underscore exactly as written, and it must match the config field
     * names character for character.
     */
    public static final String KEY_MESSAGE_TITEL = "Message_Titel";
    public static final String KEY_MESSAGE_TEXTBOX_PLACEHOLDER = "Message_TextBoxPlaceholder";
    public static final String KEY_MESSAGE_SENDING = "Message_Sending";
    public static final String KEY_MESSAGE_SENT_SUCCESS = "Message_Sent_Success";
    public static final String KEY_MESSAGE_SENT_FAILURE = "Message_Sent_Failure";

    public static final String KEY_LOGIN_TOKEN_UPDATED = "LoginTokenUpdated";

    public static final String KEY_NO = "No";
    public static final String KEY_YES = "Yes";

    public static final String KEY_UPDATE = "Update";
    public static final String KEY_UPDATE_TEXT = "UpdateText";

    /**
     * The config field for this constant is named "Ortungsinformation", not anything derived from
     * the constant name.
     */
    public static final String KEY_LOCATION_PERMISSION_RATIONALE = "Ortungsinformation";
    public static final String KEY_APP_NOT_FOUND = "AppNotFound";

    public static final String KEY_TOKEN_DETECT_IMPRECISE = "TokenDetectImprecise";
}
