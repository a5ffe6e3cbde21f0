package com.ralnovex.core.config;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Region-to-item armour restrictions stored as human-editable item IDs. */
public class EquipmentRestrictionConfig {

    public Integer version = 1;

    /**
     * Keys must name a known region after normalizing. A null item list counts as empty.
     */
    public Map<String, List<String>> regionArmor = new LinkedHashMap<>();

}
