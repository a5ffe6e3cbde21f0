/*
 * Holds a class's id, name, subtitle and perk labels for sending to the other side. from keeps
 * only the labels of non-null perks whose label is non-null and not blank. encode writes the three
 * strings, then at most eight labels. decode reads the fields back in that order under the same
 * caps.
 */
package com.ralnovex.core.network;

import com.ralnovex.core.config.ClassDefinition;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

public class ClassSummary {
    public final String id;
    public final String name;
    public final String subtitle;
    public final List<String> perks;

    public ClassSummary(String id, String name, String subtitle, List<String> perks) {
        this.id = id;
        this.name = name;
        this.subtitle = subtitle;
        // List.copyOf rejects a null list or a null element, so callers must pass non-null labels;
        // from meets this.
        this.perks = List.copyOf(perks);
    }

    public static ClassSummary from(ClassDefinition playerClass) {
        List<String> labels = playerClass.perks == null ? List.of() : playerClass.perks.stream()
                .filter(modifier -> modifier != null && modifier.label != null && !modifier.label.isBlank())
                .map(modifier -> modifier.label)
                .toList();
        return new ClassSummary(playerClass.id, playerClass.name, playerClass.subtitle, labels);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130072_(id, 64);
        buf.m_130072_(name, 128);
        buf.m_130072_(subtitle == null ? "" : subtitle, 256);
        // With ten labels, only the first eight are written and the count sent is 8; decode caps
        // at 8 as well.
        int count = Math.min(perks.size(), 8);
        buf.m_130130_(count);
        for (int i = 0; i < count; i++) {
            buf.m_130072_(perks.get(i), 256);
        }
    }

    public static ClassSummary decode(FriendlyByteBuf buf) {
        String id = buf.m_130136_(64);
        String name = buf.m_130136_(128);
        String subtitle = buf.m_130136_(256);
        int count = Math.min(buf.m_130242_(), 8);
        List<String> perks = new ArrayList<>(count);
        for (int i = 0; i < count; i++) perks.add(buf.m_130136_(256));
        return new ClassSummary(id, name, subtitle, perks);
    }
}
