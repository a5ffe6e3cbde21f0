/*
 * Client copy of the class id, XP and influence last sent by the server, kept in static fields.
 * update cleans the values it receives: a null id becomes empty, XP is clamped and influence is
 * raised to at least 0. clear resets all three.
 */
package com.ralnovex.core.client;

import com.ralnovex.core.progression.ClassProgression;

public final class ClientClassProgress {
    private static String classId = "";
    private static int classXp = 0;
    private static int influence = 0;

    private ClientClassProgress() {
    }

    public static void update(String newClassId, int newClassXp, int newInfluence) {
        classId = newClassId == null ? "" : newClassId;
        classXp = ClassProgression.clampXp(newClassXp);
        influence = Math.max(0, newInfluence);
    }

    /**
     * A blank id means no class, matching the empty string the server stores when a class is
     * cleared.
     */
    public static boolean hasClass() {
        return classId != null && !classId.isBlank();
    }

    public static String classId() {
        return classId;
    }

    public static int classXp() {
        return classXp;
    }

    public static int influence() {
        return influence;
    }

    public static void clear() {
        classId = "";
        classXp = 0;
        influence = 0;
    }
}
