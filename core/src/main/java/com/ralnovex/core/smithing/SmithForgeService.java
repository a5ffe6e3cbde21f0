package com.ralnovex.core.smithing;

import net.minecraft.server.level.ServerPlayer;

/**
 * Forging through this service is disabled; every request is refused.
 */
public final class SmithForgeService {
    private SmithForgeService() {}

    public record Result(boolean success, String message) {}

    /**
     * recipeId is never read. Every call returns success=false.
     */
    public static Result forge(ServerPlayer player, String recipeId) {
        // A null player gets its own message instead of the crafting refusal.
        if (player == null) return new Result(false, "No player.");
        return new Result(false, "Valyrian steel weapons cannot be crafted.");
    }
}
