/*
 * Pays daily income once per day number, computed from a server time value. Each online player's
 * class income goes to their purse, and each house's income goes to its treasury with a message to
 * its online members. The last paid day lives in HouseSavedData and is updated before any payment.
 */
package com.ralnovex.core.economy;

import com.ralnovex.core.config.ClassManager;
import com.ralnovex.core.house.HouseRecord;
import com.ralnovex.core.house.HouseSavedData;
import com.ralnovex.core.player.ClassCapability;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "westeros_core")
public final class EconomyEvents {
    /**
     * This counter is shared across all servers and ticks. It counts END-phase ticks only and
     * resets after reaching 20.
     */
    private static int tickCounter;

    private EconomyEvents() {
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        // Only check once every 20 ticks.
        if (++tickCounter < 20) {
            return;
        }
        tickCounter = 0;

        MinecraftServer server = event.getServer();
        if (server == null || server.m_129783_() == null) {
            return;
        }

        // floorDiv by 24000 rounds down even for negative values, so 47999 gives day 1 and -1
        // gives day -1.
        long currentDay = Math.floorDiv(server.m_129783_().m_46468_(), 24000L);
        HouseSavedData data = HouseSavedData.get(server);
        long lastDay = data.lastEconomyDay();
        // On first use, which MIN_VALUE marks, and whenever the day number goes backwards, the day
        // is only recorded and nothing is paid.
        if (lastDay == Long.MIN_VALUE) {
            data.setLastEconomyDay(currentDay);
            return;
        }
        if (currentDay < lastDay) {
            data.setLastEconomyDay(currentDay);
            return;
        }
        if (currentDay == lastDay) {
            return;
        }
        // The day is saved before paying, and a jump of several days, for example from 3 to 6,
        // still pays a single time.
        data.setLastEconomyDay(currentDay);

        payOnlineClassIncome(server);
        payHouseIncome(server, data);
    }

    private static void payOnlineClassIncome(MinecraftServer server) {
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            int income = EconomyService.dailyClassIncome(player);
            if (income <= 0) {
                continue;
            }
            EconomyService.addPurse(player, income);
            // A one-element array lets the lambda overwrite the name while the variable stays
            // effectively final. "your class" remains if no capability or class definition is
            // found.
            final String[] className = {"your class"};
            player.getCapability(ClassCapability.INSTANCE).ifPresent(data ->
                    ClassManager.find(data.getPlayerClass()).ifPresent(def -> className[0] = def.name)
            );
            player.m_213846_(Component.m_237113_("Daily income: +" + EconomyService.formatCompact(income)
                    + " (" + className[0] + "). Purse: " + EconomyService.formatCompact(EconomyService.purse(player)) + "."));
        }
    }

    private static void payHouseIncome(MinecraftServer server, HouseSavedData data) {
        for (HouseRecord house : data.houses()) {
            int income = EconomyService.dailyHouseIncome(data, house);
            if (income <= 0) {
                continue;
            }
            house.addTreasuryStars(income);
            // changed() is called after the treasury edit so HouseSavedData records the change.
            data.changed();
            int owned = data.settlementsForHouse(house.id).size();
            // A seat counts only if its id is non-blank and that settlement exists and is owned by
            // this house.
            boolean hasSeat = !house.seatSettlementId.isBlank()
                    && data.settlement(house.seatSettlementId).map(settlement -> house.id.equals(settlement.ownerHouseId)).orElse(false);
            // For example, 3 settlements owned including the seat give "seat + 2 settlements", and
            // 1 owned without a seat gives "1 settlement".
            int ordinary = Math.max(0, owned - (hasSeat ? 1 : 0));
            String source = hasSeat
                    ? "seat" + (ordinary > 0 ? " + " + ordinary + (ordinary == 1 ? " settlement" : " settlements") : "")
                    : ordinary + (ordinary == 1 ? " settlement" : " settlements");

            Component message = Component.m_237113_("House income: +" + EconomyService.formatCompact(income)
                    + " from " + source + ". Treasury: " + EconomyService.formatCompact(house.treasuryStars()) + ".");
            for (ServerPlayer player : server.m_6846_().m_11314_()) {
                // Only players for whom house.contains returns true for their m_20148_ value
                // receive the house message.
                if (house.contains(player.m_20148_())) {
                    player.m_213846_(message);
                }
            }
        }
    }
}
