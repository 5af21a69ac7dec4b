/*
 * Indexes every resource named in a JSON object by its key. Each name maps to a list of
 * ResourceRepresentation objects built from the elements of its value. The map keeps JSON key
 * order and is read-only, but the per-name lists are not wrapped and are handed out as they are.
 */
package ch.calrerix.notfall.android.config;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Container for all resources and a list of alternative representations for each.
 */
public class Resources {

    private Map<String, List<ResourceRepresentation>> resources;


    public Resources(final JsonNode jsonNode) {
        // 256 and 8 are only initial capacities; the map and the lists grow as needed.
        final Map<String, List<ResourceRepresentation>> newResourcesMap = new LinkedHashMap<>(256);

        final Iterator<Map.Entry<String, JsonNode>> iterator = jsonNode.fields();
        while (iterator.hasNext()) {
            final Map.Entry<String, JsonNode> entry = iterator.next();
            final String key = entry.getKey();
            final List<ResourceRepresentation> newRepresentationsList = new ArrayList<>(8);

            // Iterating a JsonNode yields array elements, or the field values of an object. A
            // scalar value yields nothing, which gives that name an empty list.
            for (final JsonNode anEntryValue : entry.getValue()) {
                newRepresentationsList.add(new ResourceRepresentation(anEntryValue));
            }
            newResourcesMap.put(key, newRepresentationsList);
        }
        this.resources = Collections.unmodifiableMap(newResourcesMap);
    }


    public Set<String> getResourceNames() {
        return this.resources.keySet();
    }


    public List<ResourceRepresentation> getResourceRepresentations(final String resourceName) {
        // Returns null for a name that is not in the map.
        return this.resources.get(resourceName);
    }


    @Override
    public String toString() {
        return "Resources{" +
                "resources=" + this.resources +
                '}';
    }
}
