package ch.calrerix.notfall.android.config;

import android.net.Uri;

import ch.calrerix.notfall.android.util.I18NHelper;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Top-level container object for all SubMenus
 */
public class SubMenus {
    private Map<String, Menu> menus;

    public Map<String, Menu> getMenus() {
        return menus;
    }

    private final I18NHelper i18NHelper;

    public SubMenus(final JsonNode submenusNode, final I18NHelper i18NHelper) {
        if (i18NHelper == null) {
            throw new IllegalStateException("I18NHelper instance expected");
        }
        this.i18NHelper = i18NHelper;

        // LinkedHashMap keeps the menus in the order the JSON lists them, and getMenus exposes
        // that order.
        final Map<String, Menu> menusMap = new LinkedHashMap<>();
        final Iterator<Map.Entry<String, JsonNode>> iterator = submenusNode.fields();
        while (iterator.hasNext()) {
            final Map.Entry<String, JsonNode> entry = iterator.next();
            final Menu menu = new Menu(entry.getValue(), this.i18NHelper);
            menusMap.put(entry.getKey(), menu);
        }
        this.menus = Collections.unmodifiableMap(menusMap);
    }

    public Menu getSubMenu(final Uri uri) {
        // parse the URI
        final String scheme = uri.getScheme();
        final String host = uri.getHost();
        if (!"app".equals(scheme) || !"submenu".equals(host)) {
            return null; // invalid or unrelated
        }
        // extract the ID
        String id = uri.getPath();
        if (id.startsWith("/")) {
            id = id.substring(1);
        }
        // lookup the sub menu
        return menus.get(id);
    }
}
