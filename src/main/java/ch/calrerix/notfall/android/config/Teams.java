/*
 * Turns a JSON array into a read-only, ordered list of Team objects. It offers two lookups over
 * that list: all teams whose filter equals a given value, and the first team with a given id.
 */
package ch.calrerix.notfall.android.config;

import ch.calrerix.notfall.android.util.I18NHelper;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Top-level container object for all Krisenteams.
 */
public class Teams {

    private List<Team> teams;


    public Teams(final JsonNode jsonNode, final I18NHelper i18NHelper) {
        if (i18NHelper == null) {
            throw new IllegalStateException("I18NHelper instance expected.");
        }

        // Null or non-array input is rejected. A malformed element throws from the Team
        // constructor and aborts the whole list.
        if (jsonNode == null || !jsonNode.isArray()) {
            throw new IllegalArgumentException("Teams must be an array node");
        }

        final List<Team> tmpTeams = new ArrayList<>(jsonNode.size());
        for (final JsonNode teamNode : jsonNode) {
            tmpTeams.add(new Team(teamNode, i18NHelper));
        }

        this.teams = Collections.unmodifiableList(tmpTeams);
    }


    public List<Team> getTeams() {
        return this.teams;
    }


    /**
     * Returns a new, modifiable list in the original order, which may be empty. Example: with team
     * filters 1, 2 and 1, a filter of 1 returns the first and third teams.
     */
    public List<Team> getTeamsFiltered(final int filter) {
        final List<Team> tmpTeams = new ArrayList<>(this.teams.size());

        for (final Team team : this.teams) {
            if (filter != team.getFilter()) {
                continue;
            }

            tmpTeams.add(team);
        }

        return tmpTeams;
    }

    /**
     * @param teamId The ID of the team to find.
     * @return The team or null if the team search by ID failed.
     */
    public Team getTeamForId(final long teamId) {
        // Scans the list in order, so when ids repeat the first matching team is returned.
        for(final Team team : teams) {
            if(team.getId() == teamId) {
                return team;
            }
        }
        return null;
    }


    @Override
    public String toString() {
        return "Teams{" +
                "teams=" + this.teams +
                '}';
    }
}
