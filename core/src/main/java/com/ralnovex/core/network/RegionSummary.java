/*
 * Carries one region's display data from the server's region definitions to the client: its id,
 * name, subtitle and the labels of its buffs and debuffs. decode rebuilds it in the same field
 * order that encode writes.
 */
package com.ralnovex.core.network;

import com.ralnovex.core.config.RegionDefinition;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

public class RegionSummary {
    public final String id;
    public final String name;
    public final String subtitle;
    public final List<String> buffs;
    public final List<String> debuffs;

    public RegionSummary(String id, String name, String subtitle, List<String> buffs, List<String> debuffs) {
        this.id = id;
        this.name = name;
        this.subtitle = subtitle;
        // List.copyOf makes unmodifiable copies and throws on a null list or element; from and
        // decode both pass non-null lists.
        this.buffs = List.copyOf(buffs);
        this.debuffs = List.copyOf(debuffs);
    }

    public static RegionSummary from(RegionDefinition region) {
        return new RegionSummary(
                region.id,
                region.name,
                region.subtitle,
                labels(region.buffs),
                labels(region.debuffs)
        );
    }

    /**
     * A null list gives an empty one, and null modifiers and null or blank labels are dropped.
     * Modifiers labelled "Hardy", " " and null yield just ["Hardy"].
     */
    private static List<String> labels(List<RegionDefinition.Modifier> modifiers) {
        if (modifiers == null) {
            return List.of();
        }

        return modifiers.stream()
                .filter(modifier -> modifier != null && modifier.label != null && !modifier.label.isBlank())
                .map(modifier -> modifier.label)
                .toList();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130072_(id, 64);
        buf.m_130072_(name, 128);
        buf.m_130072_(subtitle == null ? "" : subtitle, 256);
        writeStringList(buf, buffs);
        writeStringList(buf, debuffs);
    }

    public static RegionSummary decode(FriendlyByteBuf buf) {
        return new RegionSummary(
                buf.m_130136_(64),
                buf.m_130136_(128),
                buf.m_130136_(256),
                readStringList(buf),
                readStringList(buf)
        );
    }

    /**
     * Writes at most 8 entries after their count, so a region with 10 buffs sends only the first
     * 8. readStringList applies the same cap of 8.
     */
    private static void writeStringList(FriendlyByteBuf buf, List<String> values) {
        int count = Math.min(values.size(), 8);
        buf.m_130130_(count);
        for (int i = 0; i < count; i++) {
            buf.m_130072_(values.get(i), 256);
        }
    }

    private static List<String> readStringList(FriendlyByteBuf buf) {
        int count = Math.min(buf.m_130242_(), 8);
        List<String> values = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            values.add(buf.m_130136_(256));
        }
        return values;
    }
}
