/*
 * Root holding a version, left null unless set, and the list of region definitions.
 */
package com.ralnovex.core.config;

import java.util.ArrayList;
import java.util.List;

public class RegionConfig {

    public Integer version;

    public List<RegionDefinition> regions = new ArrayList<>();

}
