/*
 * Parses a JSON stream into a tree with Jackson and hands the root to NotfallConfig.
 */
package ch.calrerix.notfall.android.config;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;

public class JsonConfigParser {

    private final ObjectMapper mapper;

    public JsonConfigParser() {
        mapper = new ObjectMapper();
    }

    /**
     * Parse errors and read failures propagate to the caller.
     */
    public NotfallConfig parse(InputStream inputStream) throws Exception {
        JsonNode root = mapper.readTree(inputStream);
        return new NotfallConfig(root);
    }
}
