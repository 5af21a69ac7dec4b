/*
 * Wraps the JSON answer to a presence request and exposes one flag: whether the app must refresh
 * its content. parse reads the whole stream into a Jackson tree, and the constructor checks it.
 * The root must be an object with a non-null ContentUpdateRequired field, or
 * IllegalArgumentException is thrown.
 */
package ch.calrerix.notfall.android.location;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;

public class GeofenceRegisterResponse {

    private boolean contentUpdateRequired;

    public GeofenceRegisterResponse(JsonNode rootNode) {
        if (rootNode == null || !rootNode.isObject()) {
            throw new IllegalArgumentException("Root node must be non-null and of object type");
        }

        if (!rootNode.hasNonNull("ContentUpdateRequired")) {
            throw new IllegalArgumentException("ContentUpdateRequired node missing");
        }
        // booleanValue gives false for any non-boolean node, so the string "true" or the number 1
        // is read as false.
        this.contentUpdateRequired = rootNode.get("ContentUpdateRequired").booleanValue();
    }

    public static GeofenceRegisterResponse parse(InputStream presenceResponseInputStream) throws IOException {
        ObjectMapper objectMapper = new ObjectMapper();
        JsonNode rootNode = objectMapper.readTree(presenceResponseInputStream);

        return new GeofenceRegisterResponse(rootNode);
    }

    public boolean isContentUpdateRequired() {
        return contentUpdateRequired;
    }

    public void setContentUpdateRequired(boolean contentUpdateRequired) {
        this.contentUpdateRequired = contentUpdateRequired;
    }
}
