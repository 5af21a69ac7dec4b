/*
 * Reads an optional user name from the Benutzername key, keeping null when the key is missing,
 * holds JSON null, or holds only whitespace.
 */
package ch.calrerix.notfall.android.config;

import com.fasterxml.jackson.databind.JsonNode;

public class Information {

    private String username;

    public Information(JsonNode node) {

        if (node.hasNonNull("Benutzername")) {
            username = node.get("Benutzername").textValue();
            // Example: "  " trims to empty and becomes null.
            if (username.trim().isEmpty()) {
                username = null;
            }
        }
    }

    public String getUsername() {
        return username;
    }

    @Override
    public String toString() {
        return "Information{" +
                "username='" + username + '\'' +
                '}';
    }
}
