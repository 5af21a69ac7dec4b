/*
 * Turns a JSON array into an ordered, read-only list of OrgUnit objects, one per array element,
 * all localized through the same I18NHelper.
 */
package ch.calrerix.notfall.android.config;

import ch.calrerix.notfall.android.util.I18NHelper;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Top-level container object for all organisational units.
 */
public class OrgUnits {

    private List<OrgUnit> orgUnits;


    public OrgUnits(final JsonNode orgUnitsArrayNode, final I18NHelper i18NHelper) {
        if (i18NHelper == null) {
            throw new IllegalStateException("I18NHelper instance expected.");
        }

        // Null or non-array input is rejected. An empty array gives an empty list.
        if (orgUnitsArrayNode == null || !orgUnitsArrayNode.isArray()) {
            throw new IllegalArgumentException("OrgUnits must be an array node");
        }

        final List<OrgUnit> newOrgUnitsList = new ArrayList<>(orgUnitsArrayNode.size());
        for (final JsonNode orgUnitNode : orgUnitsArrayNode) {
            newOrgUnitsList.add(new OrgUnit(orgUnitNode, i18NHelper));
        }
        // The wrapper stops callers of getOrgUnits from adding or removing units. The units
        // themselves are handed out as they are.
        this.orgUnits = Collections.unmodifiableList(newOrgUnitsList);
    }


    public List<OrgUnit> getOrgUnits() {
        return this.orgUnits;
    }


    @Override
    public String toString() {
        return "OrgUnits{" +
                "orgUnits=" + this.orgUnits +
                '}';
    }
}
