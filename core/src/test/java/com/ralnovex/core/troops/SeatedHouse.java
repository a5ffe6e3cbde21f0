/*
 * Builds the shared troop-test world by running commands in order: Alice sets the North spawn
 * where she stands, picks the North and Knight, creates House Stark, gains the influence to found
 * Winterfell and then sets the treasury.
 */
package com.ralnovex.core.troops;

import com.ralnovex.core.TestHost;
import com.ralnovex.core.house.HouseRecord;
import com.ralnovex.core.house.HouseSavedData;

import standin.Host;

/** A fresh world where Alice chose The North and Knight and is Lord of House Stark, seated at Winterfell (0 64 0). */
public final class SeatedHouse {
    private SeatedHouse() {
    }

    public static Host stark(int treasuryStars) {
        Host host = TestHost.start();
        host.run("join Alice");
        host.run("op Alice");
        host.run("/westeros region spawn set north");
        host.run("click THE NORTH");
        host.run("click KNIGHT");
        host.run("/westeros house create Stark");
        host.run("/westeros house influence add Alice 100");
        host.run("/westeros house settlement found Winterfell");
        host.run("/westeros house treasury set Alice " + treasuryStars);
        return host;
    }

    /**
     * Looks up the member's house in saved data by UUID, and throws if the member has none.
     */
    public static HouseRecord house(Host host, String member) {
        return HouseSavedData.get(host.server).houseFor(host.player(member).m_20148_()).orElseThrow();
    }
}
