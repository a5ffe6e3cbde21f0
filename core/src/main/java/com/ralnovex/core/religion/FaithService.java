/*
 * Applies the faith rules on top of FaithSavedData: choosing a faith under a cooldown, and praying
 * once a day at a holy site of one's faith to raise piety and gain a timed effect. It also lets
 * admins create and remove sites, and builds the FaithSummary for a player. Each entry point first
 * rejects a null player or server, then loads the saved data and the player's record. It checks
 * its conditions in a fixed order and returns a Result with a success flag and a message. Days
 * come from currentDay, so the cooldown and the once-a-day prayer rule follow the value it reads
 * from the server.
 */
package com.ralnovex.core.religion;

import com.ralnovex.core.network.FaithSummary;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

public final class FaithService {
    public static final int MAX_PIETY = 20;
    public static final int CHANGE_COOLDOWN_DAYS = 3;
    public static final int DEFAULT_SITE_RADIUS = 12;

    private FaithService() {}

    /**
     * Divides by 24000 and rounds toward negative infinity: 50000 gives day 2, and -1 gives day -1
     * rather than 0. A null server counts as day 0.
     */
    public static long currentDay(MinecraftServer server) {
        if (server == null) return 0L;
        return Math.floorDiv(server.m_129783_().m_46468_(), 24000L);
    }

    /**
     * Calls data.player, so building a summary creates a record for a new player. A player with no
     * faith can always change. The site lookup and the blessing minutes are skipped both for no
     * faith and for UNAFFILIATED.
     */
    public static FaithSummary summary(ServerPlayer player) {
        if (player == null || player.m_20194_() == null) return FaithSummary.empty();
        FaithSavedData data = FaithSavedData.get(player.m_20194_());
        FaithPlayerRecord record = data.player(player.m_20148_(), player.m_36316_().getName());
        FaithType faith = FaithType.find(record.faithId).orElse(null);
        boolean selected = faith != null;
        long day = currentDay(player.m_20194_());
        int changeDays = selected ? remainingChangeDays(record, day) : 0;
        boolean canChange = !selected || changeDays <= 0;
        boolean prayedToday = selected && record.lastPrayerDay == day;
        Optional<HolySiteRecord> currentSite = selected && !faith.isUnaffiliated()
                ? currentHolySite(player, faith.id())
                : Optional.empty();
        boolean canPray = selected && !faith.isUnaffiliated() && !prayedToday && currentSite.isPresent();
        int blessingMinutes = selected && !faith.isUnaffiliated() ? blessingMinutes(faith, record.piety) : 0;
        return new FaithSummary(
                selected,
                selected ? faith.id() : "",
                selected ? faith.displayName() : "Unchosen",
                record.piety,
                canChange,
                changeDays,
                canPray,
                prayedToday,
                currentSite.map(site -> site.name).orElse(""),
                selected ? faith.blessingName() : "None",
                blessingMinutes
        );
    }

    /**
     * All checks run before any state changes, in order: unknown faith, same faith, then cooldown;
     * a refused request leaves the record and effects as they were. The first choice has no
     * cooldown because there is no current faith. It still sets lastFaithChangeDay, so the next
     * change waits CHANGE_COOLDOWN_DAYS.
     */
    public static Result chooseFaith(ServerPlayer player, String faithId) {
        if (player == null || player.m_20194_() == null) return new Result(false, "No server is available.");
        FaithType next = FaithType.find(faithId).orElse(null);
        if (next == null) return new Result(false, "Unknown faith.");

        FaithSavedData data = FaithSavedData.get(player.m_20194_());
        FaithPlayerRecord record = data.player(player.m_20148_(), player.m_36316_().getName());
        FaithType current = FaithType.find(record.faithId).orElse(null);
        if (current != null && current == next) return new Result(false, "You already follow " + next.displayName() + ".");

        long day = currentDay(player.m_20194_());
        if (current != null) {
            int remaining = remainingChangeDays(record, day);
            if (remaining > 0) return new Result(false, "You may change faith again in " + remaining + " Minecraft day" + (remaining == 1 ? "" : "s") + ".");
            // The old faith's effect is cleared only after the cooldown check has passed.
            removeBlessing(player, current);
        }

        record.faithId = next.id();
        record.piety = 0;
        // Resets to the never-prayed value, so a player who switches faith may pray for the new
        // one on the same day.
        record.lastPrayerDay = Long.MIN_VALUE;
        record.lastFaithChangeDay = day;
        data.changed();
        if (next.isUnaffiliated()) {
            return new Result(true, "You are now unaffiliated with any faith. Piety has been reset to 0.");
        }
        return new Result(true, "You now follow " + next.displayName() + ". Piety has been reset to 0.");
    }

    /**
     * Each failed check returns before piety or lastPrayerDay changes. Example: a follower of the
     * Seven at piety 4 goes to 5 and crosses the first bonus threshold, so the blessing lasts 3 +
     * 1 = 4 minutes.
     */
    public static Result pray(ServerPlayer player) {
        if (player == null || player.m_20194_() == null) return new Result(false, "No server is available.");
        FaithSavedData data = FaithSavedData.get(player.m_20194_());
        FaithPlayerRecord record = data.player(player.m_20148_(), player.m_36316_().getName());
        FaithType faith = FaithType.find(record.faithId).orElse(null);
        if (faith == null) return new Result(false, "Choose a faith first in H -> Faith.");
        if (faith.isUnaffiliated()) return new Result(false, "Unaffiliated players do not receive religious blessings.");

        long day = currentDay(player.m_20194_());
        if (record.lastPrayerDay == day) return new Result(false, "You have already prayed today.");
        Optional<HolySiteRecord> site = currentHolySite(player, faith.id());
        if (site.isEmpty()) return new Result(false, "You must be at a holy site of " + faith.displayName() + " to pray.");

        // Piety stops at MAX_PIETY; praying at 20 still records the day and reapplies the effect.
        record.piety = Math.min(MAX_PIETY, record.piety + 1);
        record.lastPrayerDay = day;
        data.changed();
        int minutes = blessingMinutes(faith, record.piety);
        applyBlessing(player, faith, minutes);
        return new Result(true, "You pray at " + site.get().name + ". Piety: " + record.piety + "/20 | " + faith.blessingName() + " for " + minutes + " minute" + (minutes == 1 ? "" : "s") + ".");
    }

    /**
     * UNAFFILIATED is refused. The site id is the normalized name, and the site sits at the
     * admin's current block with DEFAULT_SITE_RADIUS. Because a name whose id or name already
     * matches a site is refused before this, putSite's duplicate check cannot fail and its result
     * goes unused.
     */
    public static Result createSite(ServerPlayer admin, String faithId, String name) {
        if (admin == null || admin.m_20194_() == null) return new Result(false, "No server is available.");
        FaithType faith = FaithType.find(faithId).orElse(null);
        if (faith == null || faith.isUnaffiliated()) return new Result(false, "Choose one of the four actual faiths for a holy site.");
        String cleanName = name == null ? "" : name.trim();
        if (cleanName.isBlank()) return new Result(false, "Holy site name cannot be blank.");
        String id = FaithSavedData.normalize(cleanName);
        if (id.isBlank()) return new Result(false, "Holy site name must contain letters or numbers.");
        FaithSavedData data = FaithSavedData.get(admin.m_20194_());
        if (data.site(id).isPresent()) return new Result(false, "A holy site named '" + cleanName + "' already exists.");
        BlockPos pos = admin.m_20183_();
        HolySiteRecord site = new HolySiteRecord(id, cleanName, faith.id(), admin.m_9236_().m_46472_().m_135782_().toString(), pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), DEFAULT_SITE_RADIUS);
        data.putSite(site);
        return new Result(true, "Registered " + cleanName + " as a holy site of " + faith.displayName() + " with a " + DEFAULT_SITE_RADIUS + " block radius.");
    }

    public static Result removeSite(MinecraftServer server, String idOrName) {
        if (server == null) return new Result(false, "No server is available.");
        FaithSavedData data = FaithSavedData.get(server);
        HolySiteRecord removed = data.removeSite(idOrName);
        if (removed == null) return new Result(false, "No holy site matched '" + idOrName + "'.");
        return new Result(true, "Removed holy site: " + removed.name + ".");
    }

    /**
     * Returns a new unmodifiable list sorted by lowercased display name, independent of the map's
     * insertion order.
     */
    public static List<HolySiteRecord> sites(MinecraftServer server) {
        if (server == null) return List.of();
        return FaithSavedData.get(server).sites().stream()
                .sorted(Comparator.comparing(site -> site.name.toLowerCase(Locale.ROOT)))
                .toList();
    }

    /**
     * Keeps the sites of the given faith whose sphere contains the player, then picks the one
     * whose block centre is nearest. That choice decides which site name is shown when sites
     * overlap.
     */
    public static Optional<HolySiteRecord> currentHolySite(ServerPlayer player, String faithId) {
        if (player == null || player.m_20194_() == null || faithId == null || faithId.isBlank()) return Optional.empty();
        return FaithSavedData.get(player.m_20194_()).sites().stream()
                .filter(site -> faithId.equals(site.faithId))
                .filter(site -> site.contains(player.m_9236_(), player.m_20185_(), player.m_20186_(), player.m_20189_()))
                .min(Comparator.comparingDouble(site -> distanceSqr(player, site)));
    }

    private static double distanceSqr(ServerPlayer player, HolySiteRecord site) {
        double dx = player.m_20185_() - (site.x + 0.5D);
        double dy = player.m_20186_() - (site.y + 0.5D);
        double dz = player.m_20189_() - (site.z + 0.5D);
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Returns the days left before another change. After a change on day 10, day 11 has elapsed 1
     * and leaves 2; from day 13 none remain. Elapsed is clamped at 0, so a day before the recorded
     * one gives the full 3. The Long.MIN_VALUE sentinel returns 0 before the subtraction, which
     * would otherwise overflow.
     */
    private static int remainingChangeDays(FaithPlayerRecord record, long currentDay) {
        if (record.lastFaithChangeDay == Long.MIN_VALUE) return 0;
        long elapsed = Math.max(0L, currentDay - record.lastFaithChangeDay);
        return (int) Math.max(0L, CHANGE_COOLDOWN_DAYS - elapsed);
    }

    /**
     * Adds 1, 2 or 3 minutes at piety 5, 10 and 15 to the faith's base minutes: Old Gods at piety
     * 12 gets 5 + 2 = 7.
     */
    public static int blessingMinutes(FaithType faith, int piety) {
        if (faith == null || faith.isUnaffiliated()) return 0;
        int bonus = piety >= 15 ? 3 : piety >= 10 ? 2 : piety >= 5 ? 1 : 0;
        return faith.baseBlessingMinutes() + bonus;
    }

    private static void applyBlessing(ServerPlayer player, FaithType faith, int minutes) {
        MobEffect effect = effectFor(faith);
        if (effect == null || minutes <= 0) return;
        // Seven minutes becomes 7 * 60 * 20 = 8400 as the MobEffectInstance duration, always with
        // amplifier 0.
        player.m_7292_(new MobEffectInstance(effect, minutes * 60 * 20, 0, false, true, true));
    }

    private static void removeBlessing(ServerPlayer player, FaithType faith) {
        MobEffect effect = effectFor(faith);
        if (effect != null) player.m_21195_(effect);
    }

    /**
     * The switch over FaithType has no default, so adding a constant does not compile until it
     * gets a case. The null for UNAFFILIATED makes applyBlessing and removeBlessing do nothing.
     */
    private static MobEffect effectFor(FaithType faith) {
        return switch (faith) {
            case SEVEN -> MobEffects.f_19606_;
            case OLD_GODS -> MobEffects.f_19611_;
            case DROWNED_GOD -> MobEffects.f_19608_;
            case RHLLOR -> MobEffects.f_19607_;
            case UNAFFILIATED -> null;
        };
    }

    public record Result(boolean success, String message) {}
}
