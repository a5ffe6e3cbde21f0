// Stand-in for the Recruits mod's RecruitEvents: holds the per-player unit counts.
package com.talhanation.recruits;

import com.talhanation.recruits.world.RecruitsPlayerUnitManager;

public final class RecruitEvents {
    /** Null until a server is about to start. */
    public static RecruitsPlayerUnitManager recruitsPlayerUnitManager;

    private RecruitEvents() {}
}
