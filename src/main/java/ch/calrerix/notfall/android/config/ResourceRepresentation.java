package ch.calrerix.notfall.android.config;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * One downloadable file of a resource: where it is fetched from (Url), where it is stored
 * (Path, relative to the resources folder), its Hash and the display Scale it is made for.
 */
public class ResourceRepresentation {

    private final String path;

    private final String url;

    private final String hash;

    private final Float scale;

    /**
     * Path, Url and Hash are strings; Scale is an optional number. A leading "/" of the path is
     * dropped, so the path stays inside the resources folder.
     */
    public ResourceRepresentation(final JsonNode jsonNode) {
        String path = jsonNode.path("Path").asText();
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        this.path = path;
        this.url = jsonNode.path("Url").asText(null);
        this.hash = jsonNode.path("Hash").asText(null);
        this.scale = jsonNode.hasNonNull("Scale") ? Float.valueOf(jsonNode.get("Scale").floatValue()) : null;
    }

    public String getPath() {
        return path;
    }

    public String getUrl() {
        return url;
    }

    public String getHash() {
        return hash;
    }

    public Float getScale() {
        return scale;
    }

    @Override
    public String toString() {
        return "ResourceRepresentation{" +
                "path='" + path + '\'' +
                ", url='" + url + '\'' +
                ", hash='" + hash + '\'' +
                ", scale=" + scale +
                '}';
    }
}
