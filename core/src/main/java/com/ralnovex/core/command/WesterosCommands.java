/*
 * Builds the server's chat commands and turns each one into a call on the game services: economy,
 * bounty, house, territory, troop, faith, region, class, character profile and map. register wires
 * three root commands into the dispatcher. Those roots are /pay, /bounty and /westeros, the last
 * with a deep tree of literals and arguments. Each tree leaf calls one private handler with the
 * parsed arguments and the source's player. Most handlers pass the work to a service and relay its
 * Result message through a shared helper, returning 1 on success and 0 on failure. A few staff
 * handlers edit HouseSavedData or CharacterProfileSavedData directly and call changed() after each
 * edit. The two reload handlers reload config and then reapply effects to every online player.
 */
package com.ralnovex.core.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.ralnovex.core.classsystem.ClassEffects;
import com.ralnovex.core.classsystem.ClassRankPerks;
import com.ralnovex.core.classsystem.ClassService;
import com.ralnovex.core.config.ClassManager;
import com.ralnovex.core.config.RegionDefinition;
import com.ralnovex.core.config.RegionManager;
import com.ralnovex.core.economy.BountyRecord;
import com.ralnovex.core.economy.BountyService;
import com.ralnovex.core.economy.CoinDenomination;
import com.ralnovex.core.economy.EconomyService;
import com.ralnovex.core.house.HouseMember;
import com.ralnovex.core.house.HouseRank;
import com.ralnovex.core.house.HouseRecord;
import com.ralnovex.core.house.HouseSavedData;
import com.ralnovex.core.house.HouseService;
import com.ralnovex.core.influence.InfluenceService;
import com.ralnovex.core.map.DynmapHouseMap;
import com.ralnovex.core.medicine.MedicineService;
import com.ralnovex.core.medicine.MedicineType;
import com.ralnovex.core.network.FaithSummary;
import com.ralnovex.core.network.HouseSummary;
import com.ralnovex.core.network.NetworkHandler;
import com.ralnovex.core.player.ClassCapability;
import com.ralnovex.core.player.RegionCapability;
import com.ralnovex.core.profile.CharacterProfileRecord;
import com.ralnovex.core.profile.CharacterProfileSavedData;
import com.ralnovex.core.progression.ClassProgression;
import com.ralnovex.core.region.RegionEffects;
import com.ralnovex.core.region.RegionService;
import com.ralnovex.core.religion.FaithService;
import com.ralnovex.core.religion.FaithType;
import com.ralnovex.core.religion.HolySiteRecord;
import com.ralnovex.core.smithing.SmithForgeService;
import com.ralnovex.core.territory.TerritoryService;
import com.ralnovex.core.troops.TroopService;
import com.ralnovex.core.troops.TroopType;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Static-only holder for command registration and handlers. It keeps no mutable state of its own;
 * every handler reads and writes through the service classes and saved-data objects it calls.
 */
public final class WesterosCommands {
    /**
     * Tab-completion for region ids, rebuilt from RegionManager.all() on each request, so a region
     * reload changes the suggestions at once. Suggestions do not restrict input: the region
     * argument is a plain word(), so any typed id still reaches the handler, which must look it up
     * itself.
     */
    private static final SuggestionProvider<CommandSourceStack> REGIONS = (context, builder) ->
            SharedSuggestionProvider.m_82981_(RegionManager.all().stream().map(region -> region.id), builder);
    /**
     * Class id suggestions, taken live from ClassManager.all() in the same way. An id that is
     * typed but not suggested is rejected later, when ClassService.forceSet returns false in
     * classSet.
     */
    private static final SuggestionProvider<CommandSourceStack> CLASSES = (context, builder) ->
            SharedSuggestionProvider.m_82981_(ClassManager.all().stream().map(playerClass -> playerClass.id), builder);
    /**
     * Offers every TroopType id in enum declaration order. The muster handler receives the raw
     * string, so TroopService.muster does the matching and error reporting.
     */
    private static final SuggestionProvider<CommandSourceStack> TROOP_TYPES = (context, builder) ->
            SharedSuggestionProvider.m_82981_(Arrays.stream(TroopType.values()).map(TroopType::id), builder);
    /**
     * Offers every MedicineType id. medicinePrepare passes the typed word straight to
     * MedicineService.prepare, which owns validation.
     */
    private static final SuggestionProvider<CommandSourceStack> MEDICINE_TYPES = (context, builder) ->
            SharedSuggestionProvider.m_82981_(Arrays.stream(MedicineType.values()).map(MedicineType::id), builder);
    /**
     * Coin denomination ids shared by every coin and treasury subcommand. Handlers resolve the
     * word with CoinDenomination.byId and get null for an unknown id.
     */
    private static final SuggestionProvider<CommandSourceStack> COIN_TYPES = (context, builder) ->
            SharedSuggestionProvider.m_82981_(Arrays.stream(CoinDenomination.values()).map(CoinDenomination::id), builder);
    /**
     * Faith suggestions for holy-site creation. They start from FaithType.selectable() and drop
     * the unaffiliated entry, since a site for no faith is not offered. Typing that id by hand
     * still reaches FaithService.createSite, because word() does not check suggestions.
     */
    private static final SuggestionProvider<CommandSourceStack> FAITHS = (context, builder) ->
            SharedSuggestionProvider.m_82981_(FaithType.selectable().stream()
                    .filter(faith -> !faith.isUnaffiliated())
                    .map(FaithType::id), builder);

    /**
     * Prevents instantiation; all members are static.
     */
    private WesterosCommands() {
    }

    /**
     * Registers the whole command set; it must run once per dispatcher, as each call adds the
     * roots again. Brigadier checks every integer range declared here before a handler runs, so
     * handlers see only in-range values. The one exception is behaviour inside the handlers
     * themselves. A requires(...) on a node applies to that node and everything beneath it.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Standalone /pay mirrors /westeros pay: both call payStars with the same 1 to 2000000000
        // range. The upper bound stays below Integer.MAX_VALUE (2147483647), and the lower bound
        // of 1 stops zero or negative transfers before EconomyService sees them. The payer is
        // always the source's own player, from m_81375_.
        dispatcher.register(Commands.m_82127_("pay")
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .then(Commands.m_82129_("amount", IntegerArgumentType.integer(1, 2000000000))
                                .executes(context -> payStars(context.getSource(), context.getSource().m_81375_(),
                                        EntityArgument.m_91474_(context, "player"),
                                        IntegerArgumentType.getInteger(context, "amount"))))));

        // The bounty minimum is BountyService.MIN_BOUNTY_STARS, shared with westerosHelp and
        // BountyService.place.
        dispatcher.register(Commands.m_82127_("bounty")
                .then(Commands.m_82127_("place")
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .then(Commands.m_82129_("amount", IntegerArgumentType.integer(BountyService.MIN_BOUNTY_STARS,
                                                2000000000))
                                        .executes(context -> bountyPlace(context.getSource(),
                                                context.getSource().m_81375_(),
                                                EntityArgument.m_91474_(context, "player"),
                                                IntegerArgumentType.getInteger(context, "amount"))))))
                .then(Commands.m_82127_("check")
                        .executes(context -> bountyCheck(context.getSource(), context.getSource().m_81375_()))
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(context -> bountyCheck(context.getSource(),
                                        EntityArgument.m_91474_(context, "player")))))
                .then(Commands.m_82127_("list")
                        .executes(context -> bountyList(context.getSource()))));

        // The /westeros tree follows a few patterns. Info commands run for the caller with no
        // argument; only their optional player child is gated by requires(source.m_6761_(2)), so
        // self-lookup stays open. The admin node is gated as a whole. greedyString consumes the
        // rest of the input, so it is always the last argument; this is why siege adminadd takes
        // seconds before the settlement name. military muster has two executes: without an amount
        // it passes 1. profile clear with no field passes "all".
        dispatcher.register(Commands.m_82127_("westeros")
                .then(Commands.m_82127_("help")
                        .executes(context -> westerosHelp(context.getSource())))
                .then(Commands.m_82127_("admin")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82127_("inspect")
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(context -> adminInspect(context.getSource(),
                                                EntityArgument.m_91474_(context, "player")))))
                        .then(Commands.m_82127_("house")
                                .then(Commands.m_82127_("succession")
                                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                                .executes(context -> adminHouseSuccession(context.getSource(),
                                                        EntityArgument.m_91474_(context, "player")))))))
                .then(Commands.m_82127_("region")
                        .then(Commands.m_82127_("info")
                                .executes(context -> regionInfo(context.getSource(), context.getSource().m_81375_()))
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .requires(source -> source.m_6761_(2))
                                        .executes(context -> regionInfo(context.getSource(), EntityArgument.m_91474_(context, "player")))))
                        .then(Commands.m_82127_("reset")
                                .requires(source -> source.m_6761_(2))
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(context -> regionReset(context.getSource(), EntityArgument.m_91474_(context, "player")))))
                        .then(Commands.m_82127_("set")
                                .requires(source -> source.m_6761_(2))
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .then(Commands.m_82129_("region", StringArgumentType.word())
                                                .suggests(REGIONS)
                                                .executes(context -> regionSet(context.getSource(),
                                                        EntityArgument.m_91474_(context, "player"),
                                                        StringArgumentType.getString(context, "region"), false))
                                                .then(Commands.m_82127_("teleport")
                                                        .executes(context -> regionSet(context.getSource(),
                                                                EntityArgument.m_91474_(context, "player"),
                                                                StringArgumentType.getString(context, "region"), true))))))
                        .then(Commands.m_82127_("spawn")
                                .requires(source -> source.m_6761_(2))
                                .then(Commands.m_82127_("set")
                                        .then(Commands.m_82129_("region", StringArgumentType.word())
                                                .suggests(REGIONS)
                                                .executes(context -> regionSpawnSet(context.getSource(),
                                                        context.getSource().m_81375_(),
                                                        StringArgumentType.getString(context, "region")))))
                                .then(Commands.m_82127_("list")
                                        .executes(context -> regionSpawnList(context.getSource())))
                                .then(Commands.m_82127_("tp")
                                        .then(Commands.m_82129_("region", StringArgumentType.word())
                                                .suggests(REGIONS)
                                                .executes(context -> regionSpawnTeleport(context.getSource(),
                                                        context.getSource().m_81375_(),
                                                        StringArgumentType.getString(context, "region")))))
                                .then(Commands.m_82127_("clear")
                                        .then(Commands.m_82129_("region", StringArgumentType.word())
                                                .suggests(REGIONS)
                                                .executes(context -> regionSpawnClear(context.getSource(),
                                                        StringArgumentType.getString(context, "region"))))))
                        .then(Commands.m_82127_("menu")
                                .executes(context -> regionMenu(context.getSource().m_81375_()))))
                .then(Commands.m_82127_("class")
                        .then(Commands.m_82127_("info")
                                .executes(context -> classInfo(context.getSource(), context.getSource().m_81375_()))
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .requires(source -> source.m_6761_(2))
                                        .executes(context -> classInfo(context.getSource(), EntityArgument.m_91474_(context, "player")))))
                        .then(Commands.m_82127_("reset")
                                .requires(source -> source.m_6761_(2))
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(context -> classReset(context.getSource(), EntityArgument.m_91474_(context, "player")))))
                        .then(Commands.m_82127_("set")
                                .requires(source -> source.m_6761_(2))
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .then(Commands.m_82129_("class", StringArgumentType.word())
                                                .suggests(CLASSES)
                                                .executes(context -> classSet(context.getSource(),
                                                        EntityArgument.m_91474_(context, "player"),
                                                        StringArgumentType.getString(context, "class"))))))
                        .then(Commands.m_82127_("menu")
                                .executes(context -> classMenu(context.getSource().m_81375_())))
                        .then(Commands.m_82127_("progress")
                                .executes(context -> classProgress(context.getSource(), context.getSource().m_81375_()))
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .requires(source -> source.m_6761_(2))
                                        .executes(context -> classProgress(context.getSource(), EntityArgument.m_91474_(context, "player")))))
                        .then(Commands.m_82127_("xp")
                                .requires(source -> source.m_6761_(2))
                                .then(Commands.m_82127_("add")
                                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                                .then(Commands.m_82129_("amount", IntegerArgumentType.integer(-ClassProgression.MAX_XP, ClassProgression.MAX_XP))
                                                        .executes(context -> classXpAdd(context.getSource(),
                                                                EntityArgument.m_91474_(context, "player"),
                                                                IntegerArgumentType.getInteger(context, "amount"))))))
                                .then(Commands.m_82127_("set")
                                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                                .then(Commands.m_82129_("amount", IntegerArgumentType.integer(0, ClassProgression.MAX_XP))
                                                        .executes(context -> classXpSet(context.getSource(),
                                                                EntityArgument.m_91474_(context, "player"),
                                                                IntegerArgumentType.getInteger(context, "amount")))))))
                        )
                .then(Commands.m_82127_("influence")
                        .then(Commands.m_82127_("info")
                                .executes(context -> influenceInfo(context.getSource(), context.getSource().m_81375_()))
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .requires(source -> source.m_6761_(2))
                                        .executes(context -> influenceInfo(context.getSource(), EntityArgument.m_91474_(context, "player")))))
                        .then(Commands.m_82127_("add")
                                .requires(source -> source.m_6761_(2))
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .then(Commands.m_82129_("amount", IntegerArgumentType.integer(1, 100000))
                                                .executes(context -> influenceAdd(context.getSource(),
                                                        EntityArgument.m_91474_(context, "player"),
                                                        IntegerArgumentType.getInteger(context, "amount"))))))
                        .then(Commands.m_82127_("set")
                                .requires(source -> source.m_6761_(2))
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .then(Commands.m_82129_("amount", IntegerArgumentType.integer(0, 1000000))
                                                .executes(context -> influenceSet(context.getSource(),
                                                        EntityArgument.m_91474_(context, "player"),
                                                        IntegerArgumentType.getInteger(context, "amount")))))))
                .then(Commands.m_82127_("pay")
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .then(Commands.m_82129_("amount", IntegerArgumentType.integer(1, 2000000000))
                                        .executes(context -> payStars(context.getSource(),
                                                context.getSource().m_81375_(),
                                                EntityArgument.m_91474_(context, "player"),
                                                IntegerArgumentType.getInteger(context, "amount"))))))
                .then(Commands.m_82127_("coin")
                        .then(Commands.m_82127_("balance")
                                .executes(context -> coinBalance(context.getSource(), context.getSource().m_81375_()))
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .requires(source -> source.m_6761_(2))
                                        .executes(context -> coinBalance(context.getSource(), EntityArgument.m_91474_(context, "player")))))
                        .then(Commands.m_82127_("deposit")
                                .executes(context -> coinDeposit(context.getSource(), context.getSource().m_81375_())))
                        .then(Commands.m_82127_("withdraw")
                                .then(Commands.m_82129_("coin", StringArgumentType.word())
                                        .suggests(COIN_TYPES)
                                        .then(Commands.m_82129_("amount", IntegerArgumentType.integer(1, 10000))
                                                .executes(context -> coinWithdraw(context.getSource(),
                                                        context.getSource().m_81375_(),
                                                        StringArgumentType.getString(context, "coin"),
                                                        IntegerArgumentType.getInteger(context, "amount"))))))
                        .then(Commands.m_82127_("pay")
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .then(Commands.m_82129_("coin", StringArgumentType.word())
                                                .suggests(COIN_TYPES)
                                                .then(Commands.m_82129_("amount", IntegerArgumentType.integer(1, 10000))
                                                        .executes(context -> coinPay(context.getSource(),
                                                                context.getSource().m_81375_(),
                                                                EntityArgument.m_91474_(context, "player"),
                                                                StringArgumentType.getString(context, "coin"),
                                                                IntegerArgumentType.getInteger(context, "amount")))))))
                        .then(Commands.m_82127_("add")
                                .requires(source -> source.m_6761_(2))
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .then(Commands.m_82129_("coin", StringArgumentType.word())
                                                .suggests(COIN_TYPES)
                                                .then(Commands.m_82129_("amount", IntegerArgumentType.integer(-100000, 100000))
                                                        .executes(context -> coinAdd(context.getSource(),
                                                                EntityArgument.m_91474_(context, "player"),
                                                                StringArgumentType.getString(context, "coin"),
                                                                IntegerArgumentType.getInteger(context, "amount")))))))
                        .then(Commands.m_82127_("set")
                                .requires(source -> source.m_6761_(2))
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .then(Commands.m_82129_("stars", IntegerArgumentType.integer(0, 2000000000))
                                                .executes(context -> coinSet(context.getSource(),
                                                        EntityArgument.m_91474_(context, "player"),
                                                        IntegerArgumentType.getInteger(context, "stars")))))))
                .then(Commands.m_82127_("medicine")
                        .then(Commands.m_82127_("prepare")
                                .then(Commands.m_82129_("type", StringArgumentType.word())
                                        .suggests(MEDICINE_TYPES)
                                        .executes(context -> medicinePrepare(context.getSource(),
                                                context.getSource().m_81375_(),
                                                StringArgumentType.getString(context, "type")))))
                        .then(Commands.m_82127_("info")
                                .executes(context -> medicineInfo(context.getSource(), context.getSource().m_81375_()))))
                .then(Commands.m_82127_("smith")
                        .then(Commands.m_82127_("info")
                                .executes(context -> smithInfo(context.getSource(), context.getSource().m_81375_()))))
                .then(Commands.m_82127_("profile")
                        .then(Commands.m_82127_("title")
                                .then(Commands.m_82129_("text", StringArgumentType.greedyString())
                                        .executes(context -> profileTitle(context.getSource(),
                                                context.getSource().m_81375_(),
                                                StringArgumentType.getString(context, "text")))))
                        .then(Commands.m_82127_("age")
                                .then(Commands.m_82129_("years", IntegerArgumentType.integer(1, 120))
                                        .executes(context -> profileAge(context.getSource(),
                                                context.getSource().m_81375_(),
                                                IntegerArgumentType.getInteger(context, "years")))))
                        .then(Commands.m_82127_("bio")
                                .then(Commands.m_82129_("text", StringArgumentType.greedyString())
                                        .executes(context -> profileBio(context.getSource(),
                                                context.getSource().m_81375_(),
                                                StringArgumentType.getString(context, "text")))))
                        .then(Commands.m_82127_("clear")
                                .executes(context -> profileClear(context.getSource(),
                                        context.getSource().m_81375_(), "all"))
                                .then(Commands.m_82127_("title")
                                        .executes(context -> profileClear(context.getSource(),
                                                context.getSource().m_81375_(), "title")))
                                .then(Commands.m_82127_("age")
                                        .executes(context -> profileClear(context.getSource(),
                                                context.getSource().m_81375_(), "age")))
                                .then(Commands.m_82127_("bio")
                                        .executes(context -> profileClear(context.getSource(),
                                                context.getSource().m_81375_(), "bio")))))
                .then(Commands.m_82127_("house")
                        .then(Commands.m_82127_("create")
                                .then(Commands.m_82129_("name", StringArgumentType.greedyString())
                                        .executes(context -> houseCreate(context.getSource(),
                                                context.getSource().m_81375_(),
                                                StringArgumentType.getString(context, "name")))))
                        .then(Commands.m_82127_("info")
                                .executes(context -> houseInfo(context.getSource(), context.getSource().m_81375_())))
                        .then(Commands.m_82127_("motto")
                                .then(Commands.m_82127_("set")
                                        .then(Commands.m_82129_("text", StringArgumentType.greedyString())
                                                .executes(context -> houseMottoSet(context.getSource(),
                                                        context.getSource().m_81375_(),
                                                        StringArgumentType.getString(context, "text")))))
                                .then(Commands.m_82127_("clear")
                                        .executes(context -> houseMottoClear(context.getSource(),
                                                context.getSource().m_81375_()))))
                        .then(Commands.m_82127_("influence")
                                .executes(context -> houseInfluenceInfo(context.getSource(),
                                        context.getSource().m_81375_()))
                                .then(Commands.m_82127_("add")
                                        .requires(source -> source.m_6761_(2))
                                        .then(Commands.m_82129_("member", EntityArgument.m_91466_())
                                                .then(Commands.m_82129_("amount", IntegerArgumentType.integer(-100000, 100000))
                                                        .executes(context -> houseInfluenceAdd(context.getSource(),
                                                                EntityArgument.m_91474_(context, "member"),
                                                                IntegerArgumentType.getInteger(context, "amount"))))))
                                .then(Commands.m_82127_("set")
                                        .requires(source -> source.m_6761_(2))
                                        .then(Commands.m_82129_("member", EntityArgument.m_91466_())
                                                .then(Commands.m_82129_("amount", IntegerArgumentType.integer(0, 1000000))
                                                        .executes(context -> houseInfluenceSet(context.getSource(),
                                                                EntityArgument.m_91474_(context, "member"),
                                                                IntegerArgumentType.getInteger(context, "amount")))))))
                        .then(Commands.m_82127_("treasury")
                                .executes(context -> houseTreasuryInfo(context.getSource(),
                                        context.getSource().m_81375_()))
                                .then(Commands.m_82127_("deposit")
                                        .then(Commands.m_82129_("coin", StringArgumentType.word())
                                                .suggests(COIN_TYPES)
                                                .then(Commands.m_82129_("amount", IntegerArgumentType.integer(1, 10000))
                                                        .executes(context -> houseTreasuryDeposit(context.getSource(),
                                                                context.getSource().m_81375_(),
                                                                StringArgumentType.getString(context, "coin"),
                                                                IntegerArgumentType.getInteger(context, "amount"))))))
                                .then(Commands.m_82127_("withdraw")
                                        .then(Commands.m_82129_("coin", StringArgumentType.word())
                                                .suggests(COIN_TYPES)
                                                .then(Commands.m_82129_("amount", IntegerArgumentType.integer(1, 10000))
                                                        .executes(context -> houseTreasuryWithdraw(context.getSource(),
                                                                context.getSource().m_81375_(),
                                                                StringArgumentType.getString(context, "coin"),
                                                                IntegerArgumentType.getInteger(context, "amount"))))))
                                .then(Commands.m_82127_("add")
                                        .requires(source -> source.m_6761_(2))
                                        .then(Commands.m_82129_("member", EntityArgument.m_91466_())
                                                .then(Commands.m_82129_("coin", StringArgumentType.word())
                                                        .suggests(COIN_TYPES)
                                                        .then(Commands.m_82129_("amount", IntegerArgumentType.integer(-100000, 100000))
                                                                .executes(context -> houseTreasuryAdd(context.getSource(),
                                                                        EntityArgument.m_91474_(context, "member"),
                                                                        StringArgumentType.getString(context, "coin"),
                                                                        IntegerArgumentType.getInteger(context, "amount")))))))
                                .then(Commands.m_82127_("set")
                                        .requires(source -> source.m_6761_(2))
                                        .then(Commands.m_82129_("member", EntityArgument.m_91466_())
                                                .then(Commands.m_82129_("stars", IntegerArgumentType.integer(0, 2000000000))
                                                        .executes(context -> houseTreasurySet(context.getSource(),
                                                                EntityArgument.m_91474_(context, "member"),
                                                                IntegerArgumentType.getInteger(context, "stars")))))))
                        .then(Commands.m_82127_("menu")
                                .executes(context -> houseMenu(context.getSource().m_81375_())))
                        .then(Commands.m_82127_("invite")
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(context -> houseInvite(context.getSource(),
                                                context.getSource().m_81375_(),
                                                EntityArgument.m_91474_(context, "player")))))
                        .then(Commands.m_82127_("accept")
                                .executes(context -> houseAccept(context.getSource(), context.getSource().m_81375_())))
                        .then(Commands.m_82127_("decline")
                                .executes(context -> houseDecline(context.getSource(), context.getSource().m_81375_())))
                        .then(Commands.m_82127_("leave")
                                .executes(context -> houseLeave(context.getSource(), context.getSource().m_81375_())))
                        .then(Commands.m_82127_("kick")
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(context -> houseKick(context.getSource(),
                                                context.getSource().m_81375_(),
                                                EntityArgument.m_91474_(context, "player")))))
                        .then(Commands.m_82127_("promote")
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(context -> housePromote(context.getSource(),
                                                context.getSource().m_81375_(),
                                                EntityArgument.m_91474_(context, "player")))))
                        .then(Commands.m_82127_("demote")
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(context -> houseDemote(context.getSource(),
                                                context.getSource().m_81375_(),
                                                EntityArgument.m_91474_(context, "player")))))
                        .then(Commands.m_82127_("settlement")
                                .then(Commands.m_82127_("found")
                                        .then(Commands.m_82129_("name", StringArgumentType.greedyString())
                                                .executes(context -> houseSettlementFound(context.getSource(),
                                                        context.getSource().m_81375_(),
                                                        StringArgumentType.getString(context, "name")))))
                                .then(Commands.m_82127_("info")
                                        .then(Commands.m_82129_("name", StringArgumentType.greedyString())
                                                .executes(context -> houseSettlementInfo(context.getSource(),
                                                        context.getSource().m_81375_(),
                                                        StringArgumentType.getString(context, "name")))))
                                .then(Commands.m_82127_("remove")
                                        .then(Commands.m_82129_("name", StringArgumentType.greedyString())
                                                .executes(context -> houseSettlementRemove(context.getSource(),
                                                        context.getSource().m_81375_(),
                                                        StringArgumentType.getString(context, "name"))))))
                        .then(Commands.m_82127_("claim")
                                .executes(context -> houseClaim(context.getSource(),
                                        context.getSource().m_81375_()))
                                .then(Commands.m_82127_("info")
                                        .executes(context -> houseClaimInfo(context.getSource(),
                                                context.getSource().m_81375_())))
                                .then(Commands.m_82127_("remove")
                                        .executes(context -> houseClaimRemove(context.getSource(),
                                                context.getSource().m_81375_())))
                                .then(Commands.m_82127_("list")
                                        .executes(context -> houseClaimList(context.getSource(),
                                                context.getSource().m_81375_()))))
                        .then(Commands.m_82127_("siege")
                                .then(Commands.m_82127_("start")
                                        .then(Commands.m_82129_("settlement", StringArgumentType.greedyString())
                                                .executes(context -> houseSiegeStart(context.getSource(),
                                                        context.getSource().m_81375_(),
                                                        StringArgumentType.getString(context, "settlement")))))
                                .then(Commands.m_82127_("status")
                                        .then(Commands.m_82129_("settlement", StringArgumentType.greedyString())
                                                .executes(context -> houseSiegeStatus(context.getSource(),
                                                        context.getSource().m_81375_(),
                                                        StringArgumentType.getString(context, "settlement")))))
                                .then(Commands.m_82127_("abandon")
                                        .then(Commands.m_82129_("settlement", StringArgumentType.greedyString())
                                                .executes(context -> houseSiegeAbandon(context.getSource(),
                                                        context.getSource().m_81375_(),
                                                        StringArgumentType.getString(context, "settlement")))))
                                .then(Commands.m_82127_("adminadd")
                                        .requires(source -> source.m_6761_(2))
                                        .then(Commands.m_82129_("seconds", IntegerArgumentType.integer(-300, 300))
                                                .then(Commands.m_82129_("settlement", StringArgumentType.greedyString())
                                                        .executes(context -> houseSiegeAdminAdd(context.getSource(),
                                                                context.getSource().m_81375_(),
                                                                StringArgumentType.getString(context, "settlement"),
                                                                IntegerArgumentType.getInteger(context, "seconds")))))))
                        .then(Commands.m_82127_("seat")
                                .then(Commands.m_82127_("set")
                                        .then(Commands.m_82129_("settlement", StringArgumentType.greedyString())
                                                .executes(context -> houseSeatSet(context.getSource(),
                                                        context.getSource().m_81375_(),
                                                        StringArgumentType.getString(context, "settlement")))))
                                .then(Commands.m_82127_("clear")
                                        .executes(context -> houseSeatClear(context.getSource(),
                                                context.getSource().m_81375_()))))
                        .then(Commands.m_82127_("fealty")
                                .then(Commands.m_82127_("offer")
                                        .then(Commands.m_82129_("house", StringArgumentType.greedyString())
                                                .executes(context -> houseFealtyOffer(context.getSource(),
                                                        context.getSource().m_81375_(),
                                                        StringArgumentType.getString(context, "house")))))
                                .then(Commands.m_82127_("accept")
                                        .then(Commands.m_82129_("house", StringArgumentType.greedyString())
                                                .executes(context -> houseFealtyAccept(context.getSource(),
                                                        context.getSource().m_81375_(),
                                                        StringArgumentType.getString(context, "house")))))
                                .then(Commands.m_82127_("decline")
                                        .then(Commands.m_82129_("house", StringArgumentType.greedyString())
                                                .executes(context -> houseFealtyDecline(context.getSource(),
                                                        context.getSource().m_81375_(),
                                                        StringArgumentType.getString(context, "house")))))
                                .then(Commands.m_82127_("cancel")
                                        .executes(context -> houseFealtyCancel(context.getSource(),
                                                context.getSource().m_81375_())))
                                .then(Commands.m_82127_("break")
                                        .executes(context -> houseFealtyBreak(context.getSource(),
                                                context.getSource().m_81375_())))
                                .then(Commands.m_82127_("release")
                                        .then(Commands.m_82129_("house", StringArgumentType.greedyString())
                                                .executes(context -> houseFealtyRelease(context.getSource(),
                                                        context.getSource().m_81375_(),
                                                        StringArgumentType.getString(context, "house"))))))
                        .then(Commands.m_82127_("ally")
                                .then(Commands.m_82127_("offer")
                                        .then(Commands.m_82129_("house", StringArgumentType.greedyString())
                                                .executes(context -> houseAllianceOffer(context.getSource(),
                                                        context.getSource().m_81375_(),
                                                        StringArgumentType.getString(context, "house")))))
                                .then(Commands.m_82127_("accept")
                                        .then(Commands.m_82129_("house", StringArgumentType.greedyString())
                                                .executes(context -> houseAllianceAccept(context.getSource(),
                                                        context.getSource().m_81375_(),
                                                        StringArgumentType.getString(context, "house")))))
                                .then(Commands.m_82127_("decline")
                                        .then(Commands.m_82129_("house", StringArgumentType.greedyString())
                                                .executes(context -> houseAllianceDecline(context.getSource(),
                                                        context.getSource().m_81375_(),
                                                        StringArgumentType.getString(context, "house")))))
                                .then(Commands.m_82127_("cancel")
                                        .then(Commands.m_82129_("house", StringArgumentType.greedyString())
                                                .executes(context -> houseAllianceCancel(context.getSource(),
                                                        context.getSource().m_81375_(),
                                                        StringArgumentType.getString(context, "house")))))
                                .then(Commands.m_82127_("break")
                                        .then(Commands.m_82129_("house", StringArgumentType.greedyString())
                                                .executes(context -> houseAllianceBreak(context.getSource(),
                                                        context.getSource().m_81375_(),
                                                        StringArgumentType.getString(context, "house"))))))
                        .then(Commands.m_82127_("rival")
                                .then(Commands.m_82127_("set")
                                        .then(Commands.m_82129_("house", StringArgumentType.greedyString())
                                                .executes(context -> houseRivalSet(context.getSource(),
                                                        context.getSource().m_81375_(),
                                                        StringArgumentType.getString(context, "house")))))
                                .then(Commands.m_82127_("clear")
                                        .then(Commands.m_82129_("house", StringArgumentType.greedyString())
                                                .executes(context -> houseRivalClear(context.getSource(),
                                                        context.getSource().m_81375_(),
                                                        StringArgumentType.getString(context, "house"))))))
                        .then(Commands.m_82127_("war")
                                .then(Commands.m_82127_("declare")
                                        .then(Commands.m_82129_("house", StringArgumentType.greedyString())
                                                .executes(context -> houseWarDeclare(context.getSource(),
                                                        context.getSource().m_81375_(),
                                                        StringArgumentType.getString(context, "house")))))
                                .then(Commands.m_82127_("peace")
                                        .then(Commands.m_82127_("offer")
                                                .then(Commands.m_82129_("house", StringArgumentType.greedyString())
                                                        .executes(context -> housePeaceOffer(context.getSource(),
                                                                context.getSource().m_81375_(),
                                                                StringArgumentType.getString(context, "house")))))
                                        .then(Commands.m_82127_("accept")
                                                .then(Commands.m_82129_("house", StringArgumentType.greedyString())
                                                        .executes(context -> housePeaceAccept(context.getSource(),
                                                                context.getSource().m_81375_(),
                                                                StringArgumentType.getString(context, "house")))))
                                        .then(Commands.m_82127_("decline")
                                                .then(Commands.m_82129_("house", StringArgumentType.greedyString())
                                                        .executes(context -> housePeaceDecline(context.getSource(),
                                                                context.getSource().m_81375_(),
                                                                StringArgumentType.getString(context, "house")))))
                                        .then(Commands.m_82127_("cancel")
                                                .then(Commands.m_82129_("house", StringArgumentType.greedyString())
                                                        .executes(context -> housePeaceCancel(context.getSource(),
                                                                context.getSource().m_81375_(),
                                                                StringArgumentType.getString(context, "house"))))))
                        )
                        .then(Commands.m_82127_("military")
                                .then(Commands.m_82127_("info")
                                        .executes(context -> houseMilitaryInfo(context.getSource(),
                                                context.getSource().m_81375_())))
                                .then(Commands.m_82127_("muster")
                                        .then(Commands.m_82129_("type", StringArgumentType.word())
                                                .suggests(TROOP_TYPES)
                                                .executes(context -> houseMuster(context.getSource(),
                                                        context.getSource().m_81375_(),
                                                        StringArgumentType.getString(context, "type"), 1))
                                                .then(Commands.m_82129_("amount", IntegerArgumentType.integer(1, 10))
                                                        .executes(context -> houseMuster(context.getSource(),
                                                                context.getSource().m_81375_(),
                                                                StringArgumentType.getString(context, "type"),
                                                                IntegerArgumentType.getInteger(context, "amount"))))))
                                .then(Commands.m_82127_("dismiss")
                                        .then(Commands.m_82127_("nearest")
                                                .executes(context -> houseDismissNearest(context.getSource(),
                                                        context.getSource().m_81375_())))))
                        .then(Commands.m_82127_("disband")
                                .executes(context -> houseDisband(context.getSource(), context.getSource().m_81375_()))))
                .then(Commands.m_82127_("faith")
                        .then(Commands.m_82127_("site")
                                .then(Commands.m_82127_("create")
                                        .requires(source -> source.m_6761_(2))
                                        .then(Commands.m_82129_("faith", StringArgumentType.word())
                                                .suggests(FAITHS)
                                                .then(Commands.m_82129_("name", StringArgumentType.greedyString())
                                                        .executes(context -> faithSiteCreate(context.getSource(),
                                                                context.getSource().m_81375_(),
                                                                StringArgumentType.getString(context, "faith"),
                                                                StringArgumentType.getString(context, "name"))))))
                                .then(Commands.m_82127_("remove")
                                        .requires(source -> source.m_6761_(2))
                                        .then(Commands.m_82129_("name", StringArgumentType.greedyString())
                                                .executes(context -> faithSiteRemove(context.getSource(),
                                                        StringArgumentType.getString(context, "name")))))
                                .then(Commands.m_82127_("list")
                                        .requires(source -> source.m_6761_(2))
                                        .executes(context -> faithSiteList(context.getSource()))))
                        .then(Commands.m_82127_("info")
                                .executes(context -> faithInfo(context.getSource(), context.getSource().m_81375_()))))
                .then(Commands.m_82127_("map")
                        .then(Commands.m_82127_("sync")
                                .requires(source -> source.m_6761_(2))
                                .executes(context -> mapSync(context.getSource()))))
                .then(Commands.m_82127_("regions")
                        .then(Commands.m_82127_("reload")
                                .requires(source -> source.m_6761_(2))
                                .executes(context -> reloadRegions(context.getSource()))))
                .then(Commands.m_82127_("classes")
                        .then(Commands.m_82127_("reload")
                                .requires(source -> source.m_6761_(2))
                                .executes(context -> reloadClasses(context.getSource())))));

    }

    /**
     * Prints the help text line by line and always returns 1. The H-menu line and the command
     * hints are fixed strings, so they must be edited here when a command path changes. The bounty
     * minimum is the one value computed at runtime.
     */
    private static int westerosHelp(CommandSourceStack source) {
        source.m_288197_(() -> Component.m_237113_("=== Westeros Core Help ==="), false);
        source.m_288197_(() -> Component.m_237113_(
                "H — Open the Westeros menu (Region, Class, House, Economy, Faith, Bounties, Fleet and more)."), false);
        source.m_288197_(() -> Component.m_237113_(
                "/pay <player> <amount> — Pay another player from your coin purse."), false);
        source.m_288197_(() -> Component.m_237113_("/bounty place <player> <amount> — Place a bounty (minimum "
                + EconomyService.formatCompact(BountyService.MIN_BOUNTY_STARS) + ")."), false);
        source.m_288197_(() -> Component.m_237113_(
                "/bounty check [player] — Check a bounty.  /bounty list — View active bounties."), false);
        source.m_288197_(() -> Component.m_237113_(
                "/westeros coin balance — Check your purse.  /westeros coin deposit — Bank carried coins."), false);
        source.m_288197_(() -> Component.m_237113_(
                "/westeros region info — View your region.  /westeros class progress — View class rank and XP."), false);
        source.m_288197_(() -> Component.m_237113_(
                "/westeros house info — View House information.  /westeros faith info — View faith and Piety."), false);
        source.m_288197_(() -> Component.m_237113_(
                "/westeros profile title|age|bio ... — Edit the RP details shown on your Character page."), false);
        source.m_288197_(() -> Component.m_237113_(
                "/westeros house motto set <words> — Lords can set their House words."), false);
        source.m_288197_(() -> Component.m_237113_("Most gameplay actions are easier through the H menu."), false);
        // The staff lines appear only when the source passes the same m_6761_(2) check that gates
        // the admin, region spawn and other staff nodes. Players therefore never see commands
        // whose nodes are closed to them.
        if (source.m_6761_(2)) {
            source.m_288197_(() -> Component.m_237113_(
                    "Staff: /westeros admin inspect <player> — Show a player's full Westeros Core profile."), false);
            source.m_288197_(() -> Component.m_237113_(
                    "Staff: /westeros admin house succession <player> — Make an existing House member the new Lord."), false);
            source.m_288197_(() -> Component.m_237113_(
                    "Staff: /westeros region spawn set <region> — Save the regional arrival point where you are standing."), false);
            source.m_288197_(() -> Component.m_237113_(
                    "Staff: /westeros region spawn list | tp <region> | clear <region> — Manage regional spawn points."), false);
        }
        return 1;
    }

    /**
     * Makes an existing member the House Lord, skipping HouseService's own rules. It works
     * straight on HouseSavedData, so it must mark the data changed and refresh the map itself. It
     * returns 0 with an error for a player with no House, for one who is already Lord, or for a
     * broken membership entry.
     */
    private static int adminHouseSuccession(CommandSourceStack source, ServerPlayer newLord) {
        // With no server there is no saved data to reach. The command fails with 0 and sends no
        // message to the source.
        if (newLord.m_20194_() == null) {
            return 0;
        }
        HouseSavedData data = HouseSavedData.get(newLord.m_20194_());
        // The House is found by the new Lord's UUID, not by name. The player must already belong
        // to the House that is to be transferred.
        HouseRecord house = data.houseFor(newLord.m_20148_()).orElse(null);
        if (house == null) {
            source.m_81352_(Component.m_237113_(newLord.m_36316_().getName()
                    + " is not a member of a House."));
            return 0;
        }
        // Compared against lordUuid, the stored Lord pointer, rather than the member's rank. A
        // player whose rank field says LORD but who is not lordUuid therefore still passes.
        if (newLord.m_20148_().equals(house.lordUuid)) {
            source.m_81352_(Component.m_237113_(newLord.m_36316_().getName()
                    + " is already Lord of House " + house.name + "."));
            return 0;
        }
        // houseFor found a House for this UUID, yet the member list may hold no entry for it. In
        // that case the command stops before any rank is touched, so the House is never left
        // without a Lord.
        HouseMember targetMember = house.member(newLord.m_20148_());
        if (targetMember == null) {
            source.m_81352_(Component.m_237113_("That player's House membership is invalid."));
            return 0;
        }

        // The outgoing Lord's name is read before any rank or lordUuid changes below. The
        // announcement then names whoever was recorded as Lord when the command started.
        String formerLord = house.lordName();
        // Every member holding LORD is demoted to STEWARD, not only the one at lordUuid. Combined
        // with the next assignment, the target ends as the single LORD. The loop must come first:
        // reversed, it would demote the new Lord too.
        for (HouseMember member : house.members()) {
            if (member.rank == HouseRank.LORD) {
                member.rank = HouseRank.STEWARD;
            }
        }
        // Rank and lordUuid are both updated here; they are two separate stores of the same fact
        // and must agree.
        targetMember.rank = HouseRank.LORD;
        house.lordUuid = newLord.m_20148_();
        // Marks the House data dirty so the new Lord persists. DynmapHouseMap.syncAll then redraws
        // House markers; its SyncResult is not checked here.
        data.changed();
        DynmapHouseMap.syncAll(newLord.m_20194_());

        // lordName() returns "Unknown" when no former Lord can be named, and then the succeeding
        // clause is dropped. With a former Lord the text reads "<new> is now Lord of House <name>,
        // succeeding <old>.", otherwise it ends right after the House name.
        String announcement = newLord.m_36316_().getName() + " is now Lord of House " + house.name
                + (formerLord.equals("Unknown") ? "." : ", succeeding " + formerLord + ".");
        // Sends the announcement to each member who is online, including the new Lord. Members for
        // whom m_11259_ returns null receive nothing and are not queued for later.
        for (HouseMember member : house.members()) {
            ServerPlayer online = newLord.m_20194_().m_6846_().m_11259_(member.uuid);
            if (online != null) {
                online.m_213846_(Component.m_237113_(announcement));
            }
        }
        // The caller gets the same text, with the true flag that the other staff mutations in this
        // class also pass to m_288197_.
        source.m_288197_(() -> Component.m_237113_(announcement), true);
        return 1;
    }

    /**
     * Gathers a player's data from capabilities, services and saved data into one staff report of
     * about ten lines. It always returns 1. Values that can be missing get readable placeholders:
     * "Unchosen", "—", "None" and "Unspecified".
     */
    private static int adminInspect(CommandSourceStack source, ServerPlayer player) {
        String username = player.m_36316_().getName();
        // One-element arrays let the capability lambdas write results back, because Java lambdas
        // capture only effectively final locals. If the capability is absent, ifPresent skips the
        // lambda and "Unchosen" stays.
        final String[] regionName = {"Unchosen"};
        player.getCapability(RegionCapability.INSTANCE).ifPresent(data -> {
            if (data.hasRegion()) {
                String id = data.getRegion();
                // A stored region id with no matching definition, such as one dropped from config
                // before a reload, is shown as the raw id rather than hidden.
                regionName[0] = RegionManager.find(id).map(region -> region.name).orElse(id);
            }
        });
        final String[] className = {"Unchosen"};
        final String[] classProgress = {"—"};
        player.getCapability(ClassCapability.INSTANCE).ifPresent(data -> {
            if (data.hasClass()) {
                String id = data.getPlayerClass();
                className[0] = ClassManager.find(id).map(playerClass -> playerClass.name).orElse(id);
                // XP is clamped before rankForXp, so the rank, the title and the printed XP all
                // come from the same in-range value.
                int xp = ClassProgression.clampXp(data.getClassXp());
                int rank = ClassProgression.rankForXp(xp);
                classProgress[0] = "Rank " + ClassProgression.roman(rank) + " — "
                        + ClassProgression.titleFor(id, rank) + " | " + xp + " Class XP";
            }
        });
        HouseSummary house = HouseService.summary(player);
        FaithSummary faith = FaithService.summary(player);
        int personalInfluence = InfluenceService.personalInfluence(player);
        // Bounty and purse are read before any output, so every line reflects one snapshot. A
        // bounty of 0 or less prints "None" below instead of a formatted amount.
        int bounty = BountyService.amount(source.m_81377_(), player);
        int purse = EconomyService.purse(player);
        // Profile fields have sentinels: blank title or bio prints "None", and age 0 (what
        // profileClear stores) prints "Unspecified".
        CharacterProfileRecord profile = CharacterProfileSavedData.get(source.m_81377_())
                .profile(player.m_20148_());

        source.m_288197_(() -> Component.m_237113_("=== Inspect: " + username + " ==="), false);
        source.m_288197_(() -> Component.m_237113_("RP Profile: Title: "
                + (profile.title.isBlank() ? "None" : profile.title)
                + " | Age: " + (profile.age > 0 ? profile.age : "Unspecified")
                + " | Bio: " + (profile.biography.isBlank() ? "None" : profile.biography)), false);
        source.m_288197_(() -> Component.m_237113_("Region: " + regionName[0]), false);
        source.m_288197_(() -> Component.m_237113_("Class: " + className[0] + " | " + classProgress[0]), false);
        source.m_288197_(() -> Component.m_237113_("Faith: " + faith.faithName + " | Piety: " + faith.piety + "/20"), false);
        source.m_288197_(() -> Component.m_237113_("Purse: " + EconomyService.formatCompact(purse)
                + " | Personal Influence: " + personalInfluence
                + " | Bounty: " + (bounty > 0 ? EconomyService.formatCompact(bounty) : "None")), false);
        // House lines come from HouseSummary. The hasHouse flag picks between three detail lines
        // and a single "House: None".
        if (house.hasHouse) {
            source.m_288197_(() -> Component.m_237113_("House: House " + house.houseName
                    + " | Rank: " + house.yourRank + " | Status: " + house.status
                    + (house.motto.isBlank() ? "" : " | Words: “" + house.motto + "”")), false);
            source.m_288197_(() -> Component.m_237113_("House Influence: " + house.influence
                    + " | Treasury: " + EconomyService.formatCompact(house.treasuryStars)
                    + " | Seat: " + (house.seatName.isBlank() ? "None" : house.seatName)), false);
            source.m_288197_(() -> Component.m_237113_("Settlements: " + house.settlements.size()
                    + " | Claims: " + house.claims + "/" + house.claimLimit
                    + " | Troops: " + house.troops + "/" + house.troopCapacity
                    + " | Fleet: " + house.fleetTotal), false);
        } else {
            source.m_288197_(() -> Component.m_237113_("House: None"), false);
        }
        // Prayer state has a priority order. No faith beats everything; then "Prayed today"; then
        // whether prayer is possible now. A player who already prayed shows "Prayed today" even if
        // canPray is also true.
        String prayerStatus = !faith.selected
                ? "No faith selected"
                : faith.prayedToday
                ? "Prayed today"
                : faith.canPray ? "Can pray now" : "Not currently able to pray";
        source.m_288197_(() -> Component.m_237113_("Faith status: " + prayerStatus
                + (faith.holySiteName.isBlank() ? "" : " | Holy site: " + faith.holySiteName)), false);
        // The UUID is printed last, in full, so staff can copy it for other tools.
        source.m_288197_(() -> Component.m_237113_("UUID: " + player.m_20148_()), false);
        return 1;
    }

    /**
     * EconomyService.payStars does the transfer and builds the payer's message; this handler only
     * routes it. On success the payee gets a separate notice.
     */
    private static int payStars(CommandSourceStack source, ServerPlayer payer, ServerPlayer target, int stars) {
        EconomyService.Result result = EconomyService.payStars(payer, target, stars);
        if (!result.success()) {
            source.m_81352_(Component.m_237113_(result.message()));
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_(result.message()), false);
        // The payee's notice uses the requested amount, not a value from the Result. The purse
        // shown is read after the transfer, so it already includes the payment.
        target.m_213846_(Component.m_237113_(payer.m_36316_().getName()
                + " paid you " + EconomyService.formatCompact(stars)
                + ". Purse: " + EconomyService.formatCompact(EconomyService.purse(target)) + "."));
        return 1;
    }

    /**
     * Both range and funds checks live in BountyService.place. Brigadier has already enforced
     * MIN_BOUNTY_STARS as the lower bound, and the handler only relays success or failure.
     */
    private static int bountyPlace(CommandSourceStack source, ServerPlayer placer, ServerPlayer target, int stars) {
        BountyService.Result result = BountyService.place(placer, target, stars);
        if (result.success()) {
            source.m_288197_(() -> Component.m_237113_(result.message()), false);
            return 1;
        }
        source.m_81352_(Component.m_237113_(result.message()));
        return 0;
    }

    /**
     * Reports a bounty on the caller or on a named player. Both outcomes count as a successful
     * lookup and return 1; an amount of 0 or less is treated as no bounty.
     */
    private static int bountyCheck(CommandSourceStack source, ServerPlayer target) {
        int amount = BountyService.amount(source.m_81377_(), target);
        if (amount <= 0) {
            source.m_288197_(() -> Component.m_237113_(target.m_36316_().getName()
                    + " has no active bounty."), false);
            return 1;
        }
        source.m_288197_(() -> Component.m_237113_(target.m_36316_().getName()
                + " has an active bounty of " + EconomyService.formatCompact(amount) + "."), false);
        return 1;
    }

    /**
     * Lists at most ten bounties, in the order BountyService.active returns them, then a count of
     * the rest. An empty list is a normal result and still returns 1.
     */
    private static int bountyList(CommandSourceStack source) {
        List<BountyRecord> bounties = BountyService.active(source.m_81377_());
        if (bounties.isEmpty()) {
            source.m_288197_(() -> Component.m_237113_("There are no active bounties."), false);
            return 1;
        }
        source.m_288197_(() -> Component.m_237113_("Active bounties:"), false);
        int shown = Math.min(10, bounties.size());
        for (int i = 0; i < shown; i++) {
            // Each iteration declares a new bounty local, which is effectively final and so can be
            // captured by the message lambda.
            BountyRecord bounty = bounties.get(i);
            source.m_288197_(() -> Component.m_237113_("• " + bounty.targetName + " — "
                    + EconomyService.formatCompact(bounty.amountStars)), false);
        }
        // Worked case: with 14 active bounties, shown is min(10, 14) = 10, so ten lines print and
        // then "...and 4 more.". With 10 or fewer nothing extra appears.
        if (bounties.size() > shown) {
            int remaining = bounties.size() - shown;
            source.m_288197_(() -> Component.m_237113_("...and " + remaining + " more."), false);
        }
        return 1;
    }

    /**
     * Uses EconomyService.format, the full form, where several other messages use formatCompact.
     * The purse is read at message time, and the result is always 1.
     */
    private static int coinBalance(CommandSourceStack source, ServerPlayer player) {
        source.m_288197_(() -> Component.m_237113_(player.m_36316_().getName()
                + " purse: " + EconomyService.format(EconomyService.purse(player)) + "."), false);
        return 1;
    }

    /**
     * Banks whatever coins the player carries. EconomyService.depositCarriedCoins decides what
     * counts and builds the message.
     */
    private static int coinDeposit(CommandSourceStack source, ServerPlayer player) {
        return economyResult(source, EconomyService.depositCarriedCoins(player));
    }

    /**
     * An unknown coin id becomes null and is passed on to EconomyService.withdraw rather than
     * rejected here. Any error text for it therefore comes from the service.
     */
    private static int coinWithdraw(CommandSourceStack source, ServerPlayer player, String coinId, int amount) {
        CoinDenomination coin = CoinDenomination.byId(coinId).orElse(null);
        return economyResult(source, EconomyService.withdraw(player, coin, amount));
    }

    /**
     * Coin-denominated payment; the amount is a count of coins, not stars. EconomyService.pay does
     * the transfer and returns the payer's message, and only a success triggers the payee notice.
     */
    private static int coinPay(CommandSourceStack source, ServerPlayer payer, ServerPlayer target,
                               String coinId, int amount) {
        CoinDenomination coin = CoinDenomination.byId(coinId).orElse(null);
        EconomyService.Result result = EconomyService.pay(payer, target, coin, amount);
        if (result.success()) {
            source.m_288197_(() -> Component.m_237113_(result.message()), false);
            // The payee's text pluralises with coin.displayName(amount). It falls back to the word
            // "coins" when the id did not resolve, though that case normally fails before reaching
            // here.
            target.m_213846_(Component.m_237113_(payer.m_36316_().getName()
                    + " paid you " + amount + " "
                    + (coin == null ? "coins" : coin.displayName(amount))
                    + ". Purse: " + EconomyService.format(EconomyService.purse(target)) + "."));
            return 1;
        }
        source.m_81352_(Component.m_237113_(result.message()));
        return 0;
    }

    /**
     * Staff adjustment of a purse by a count of one coin type, which may be negative. Zero and
     * unknown coins are rejected here, because Brigadier's range of -100000 to 100000 admits 0.
     */
    private static int coinAdd(CommandSourceStack source, ServerPlayer player, String coinId, int amount) {
        CoinDenomination coin = CoinDenomination.byId(coinId).orElse(null);
        if (coin == null || amount == 0) {
            source.m_81352_(Component.m_237113_("Choose a valid coin and non-zero amount."));
            return 0;
        }
        // The star total is computed in long so that overflow can be detected. Example: a coin
        // worth 50000 stars times 100000 gives 5000000000, above Integer.MAX_VALUE (2147483647),
        // so the command fails. Casting first would wrap silently.
        long starsLong = (long) coin.valueInStars() * amount;
        if (starsLong < Integer.MIN_VALUE || starsLong > Integer.MAX_VALUE) {
            source.m_81352_(Component.m_237113_("That coin adjustment is too large."));
            return 0;
        }
        // A negative total is passed unchanged, so this can lower the purse. The final balance is
        // whatever EconomyService.addPurse leaves.
        EconomyService.addPurse(player, (int) starsLong);
        // The coin name uses the magnitude for pluralisation while the amount keeps its sign. For
        // -3 coins the message reads "by -3" followed by displayName(3).
        source.m_288197_(() -> Component.m_237113_("Changed " + player.m_36316_().getName()
                + "'s purse by " + amount + " " + coin.displayName(Math.abs(amount))
                + ". New balance: " + EconomyService.format(EconomyService.purse(player)) + "."), true);
        return 1;
    }

    /**
     * Sets the purse in stars, from 0 to 2000000000 as bounded by Brigadier. The balance shown is
     * read back from EconomyService after the set.
     */
    private static int coinSet(CommandSourceStack source, ServerPlayer player, int stars) {
        EconomyService.setPurse(player, stars);
        source.m_288197_(() -> Component.m_237113_("Set " + player.m_36316_().getName()
                + "'s purse to " + EconomyService.format(EconomyService.purse(player)) + "."), true);
        return 1;
    }

    /**
     * Reports the treasury of the caller's own House through HouseService.houseFor. It fails with
     * 0 when the caller has no House.
     */
    private static int houseTreasuryInfo(CommandSourceStack source, ServerPlayer player) {
        HouseRecord house = HouseService.houseFor(player).orElse(null);
        if (house == null) {
            source.m_81352_(Component.m_237113_("You are not a member of a House."));
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_("House " + house.name + " treasury: "
                + EconomyService.format(house.treasuryStars()) + "."), false);
        return 1;
    }

    /**
     * Moves coins from the player into their House treasury. Resolving the coin and validating are
     * handled as in coinWithdraw, with an unknown id passed on as null.
     */
    private static int houseTreasuryDeposit(CommandSourceStack source, ServerPlayer player,
                                            String coinId, int amount) {
        CoinDenomination coin = CoinDenomination.byId(coinId).orElse(null);
        return economyResult(source, EconomyService.depositToHouse(player, coin, amount));
    }

    /**
     * The reverse of the deposit; permissions and balance checks belong to
     * EconomyService.withdrawFromHouse.
     */
    private static int houseTreasuryWithdraw(CommandSourceStack source, ServerPlayer player,
                                             String coinId, int amount) {
        CoinDenomination coin = CoinDenomination.byId(coinId).orElse(null);
        return economyResult(source, EconomyService.withdrawFromHouse(player, coin, amount));
    }

    /**
     * Staff change to a House treasury, picked through one of its members. Every check runs before
     * the mutation: server, coin and non-zero amount, membership, then overflow. Any failure
     * leaves the treasury untouched.
     */
    private static int houseTreasuryAdd(CommandSourceStack source, ServerPlayer member, String coinId, int amount) {
        if (member.m_20194_() == null) {
            return 0;
        }
        CoinDenomination coin = CoinDenomination.byId(coinId).orElse(null);
        if (coin == null || amount == 0) {
            source.m_81352_(Component.m_237113_("Choose a valid coin and non-zero amount."));
            return 0;
        }
        HouseSavedData data = HouseSavedData.get(member.m_20194_());
        HouseRecord house = data.houseFor(member.m_20148_()).orElse(null);
        if (house == null) {
            source.m_81352_(Component.m_237113_(member.m_36316_().getName() + " is not in a House."));
            return 0;
        }
        // This is the same long-based overflow guard as coinAdd, applied before addTreasuryStars.
        long starsLong = (long) coin.valueInStars() * amount;
        if (starsLong < Integer.MIN_VALUE || starsLong > Integer.MAX_VALUE) {
            source.m_81352_(Component.m_237113_("That treasury adjustment is too large."));
            return 0;
        }
        // The House record is edited directly, so changed() must follow or the edit may not be
        // saved. The message reads treasuryStars() afterwards and shows the result.
        house.addTreasuryStars((int) starsLong);
        data.changed();
        source.m_288197_(() -> Component.m_237113_("Changed House " + house.name
                + " treasury by " + amount + " " + coin.displayName(Math.abs(amount))
                + ". New treasury: " + EconomyService.format(house.treasuryStars()) + "."), true);
        return 1;
    }

    /**
     * Overwrites the treasury of the member's House; stars is already within 0 to 2000000000. A
     * missing server returns 0 with no message, matching the other saved-data handlers.
     */
    private static int houseTreasurySet(CommandSourceStack source, ServerPlayer member, int stars) {
        if (member.m_20194_() == null) {
            return 0;
        }
        HouseSavedData data = HouseSavedData.get(member.m_20194_());
        HouseRecord house = data.houseFor(member.m_20148_()).orElse(null);
        if (house == null) {
            source.m_81352_(Component.m_237113_(member.m_36316_().getName() + " is not in a House."));
            return 0;
        }
        house.setTreasuryStars(stars);
        data.changed();
        source.m_288197_(() -> Component.m_237113_("Set House " + house.name
                + " treasury to " + EconomyService.format(house.treasuryStars()) + "."), true);
        return 1;
    }

    /**
     * Shared relay for EconomyService results, used by the coin deposit and withdraw commands and
     * the treasury deposit and withdraw commands. The message goes to m_288197_ on success or
     * m_81352_ on failure, and the return value follows the same success flag.
     */
    private static int economyResult(CommandSourceStack source, EconomyService.Result result) {
        if (result.success()) {
            source.m_288197_(() -> Component.m_237113_(result.message()), false);
        } else {
            source.m_81352_(Component.m_237113_(result.message()));
        }
        return result.success() ? 1 : 0;
    }

    /**
     * Passes the raw type word to MedicineService.prepare, which checks the class, the rank and
     * the costs. It then relays the Result in the same shape as economyResult.
     */
    private static int medicinePrepare(CommandSourceStack source, ServerPlayer player, String type) {
        MedicineService.Result result = MedicineService.prepare(player, type);
        if (result.success()) {
            source.m_288197_(() -> Component.m_237113_(result.message()), false);
        } else {
            source.m_81352_(Component.m_237113_(result.message()));
        }
        return result.success() ? 1 : 0;
    }

    /**
     * Shows which medicines the caller's Maester rank unlocks. The class check runs first, and a
     * player of any other class gets an error and 0.
     */
    private static int medicineInfo(CommandSourceStack source, ServerPlayer player) {
        if (!ClassService.isClass(player, "maester")) {
            source.m_81352_(Component.m_237113_("Only Maesters can prepare medicine. Prepared medicine can be used by anyone."));
            return 0;
        }
        // The rank comes from the class XP in the capability. If the capability is absent, the
        // rank falls back to 1.
        int rank = player.getCapability(ClassCapability.INSTANCE)
                .map(data -> ClassProgression.rankForXp(data.getClassXp()))
                .orElse(1);
        source.m_288197_(() -> Component.m_237113_("Maester medicine — Rank " + ClassProgression.roman(rank)), false);
        for (MedicineType type : MedicineType.values()) {
            // A type is unlocked when rank >= requiredRank. At rank 2, a type needing rank 3 shows
            // "requires Rank " plus roman(3), and one needing rank 1 or 2 shows UNLOCKED. Each
            // line also carries costDescription().
            String status = rank >= type.requiredRank()
                    ? "UNLOCKED"
                    : "requires Rank " + ClassProgression.roman(type.requiredRank());
            source.m_288197_(() -> Component.m_237113_(type.displayName() + ": " + status + " — " + type.costDescription()), false);
        }
        return 1;
    }

    /**
     * Smith overview, only for players whose class is "smith". The rank comes from
     * ClassRankPerks.rank, not from the capability directly, and the title is looked up under the
     * fixed id "smith".
     */
    private static int smithInfo(CommandSourceStack source, ServerPlayer player) {
        if (!ClassService.isClass(player, "smith")) {
            source.m_81352_(Component.m_237113_("Only Smiths use the Westeros forging system."));
            return 0;
        }
        int rank = ClassRankPerks.rank(player);
        source.m_288197_(() -> Component.m_237113_("Smith Rank " + ClassProgression.roman(rank) + " — "
                + ClassProgression.titleFor("smith", rank)), false);
        source.m_288197_(() -> Component.m_237113_("Vanilla enchanting is disabled. Smith progression uses Fine and Masterwork quality."), false);
        source.m_288197_(() -> Component.m_237113_("Valyrian steel weapons are unique relics and cannot be crafted."), false);
        return 1;
    }

    /**
     * Forwards a recipe id to SmithForgeService.forge and relays the Result, with success on
     * m_288197_ and failure on m_81352_.
     */
    private static int smithForge(CommandSourceStack source, ServerPlayer player, String recipeId) {
        SmithForgeService.Result result = SmithForgeService.forge(player, recipeId);
        if (result.success()) {
            source.m_288197_(() -> Component.m_237113_(result.message()), false);
        } else {
            source.m_81352_(Component.m_237113_(result.message()));
        }
        return result.success() ? 1 : 0;
    }

    /**
     * Shows the stored region id and its configured name. A null or empty id counts as unchosen.
     * If the capability is absent nothing is printed, and the method returns 1 in every case.
     */
    private static int regionInfo(CommandSourceStack source, ServerPlayer player) {
        player.getCapability(RegionCapability.INSTANCE).ifPresent(data -> {
            String region = data.getRegion();
            if (region == null || region.isEmpty()) {
                source.m_81352_(Component.m_237113_("Player has not chosen a region."));
            } else {
                // Unknown ids fall back to showing themselves as the name, so the line reads
                // "Region: <id> (<id>)".
                String name = RegionManager.find(region).map(r -> r.name).orElse(region);
                source.m_288197_(() -> Component.m_237113_("Region: " + name + " (" + region + ")"), false);
            }
        });
        return 1;
    }

    /**
     * Staff reset through RegionService.clearRegion, passing true. The region is cleared whether
     * or not one was set, so the command always reports success.
     */
    private static int regionReset(CommandSourceStack source, ServerPlayer player) {
        RegionService.clearRegion(player, true);
        source.m_288197_(() -> Component.m_237113_("Reset region for " + player.m_36316_().getName() + "."), true);
        return 1;
    }

    /**
     * Staff override of a player's region, optionally teleporting. A single false from forceSet
     * covers both an unknown id and an unusable spawn, and the error text names both.
     */
    private static int regionSet(CommandSourceStack source, ServerPlayer player, String region, boolean teleport) {
        if (!RegionService.forceSet(player, region, teleport)) {
            source.m_81352_(Component.m_237113_("Unknown region or invalid spawn: " + region));
            return 0;
        }
        // The display name is looked up only after forceSet succeeded, falling back to the raw id.
        String name = RegionManager.find(region).map(r -> r.name).orElse(region);
        source.m_288197_(() -> Component.m_237113_("Set " + player.m_36316_().getName() + " to " + name + "."), true);
        return 1;
    }

    /**
     * Saves the caller's current spot as the spawn for a region: dimension, x, y, z and the two
     * angle values m_146908_ and m_146909_. It fails if the region id is unknown or
     * RegionManager.setSpawn reports it could not store the spawn.
     */
    private static int regionSpawnSet(CommandSourceStack source, ServerPlayer player, String regionId) {
        RegionDefinition region = RegionManager.find(regionId).orElse(null);
        if (region == null) {
            source.m_81352_(Component.m_237113_("Unknown region: " + regionId));
            return 0;
        }

        // The dimension is stored as the string form of the level's key, so it can be written to
        // config and compared later as text.
        String dimension = player.m_284548_().m_46472_().m_135782_().toString();
        boolean saved = RegionManager.setSpawn(
                region.id, dimension, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                player.m_146908_(), player.m_146909_());
        if (!saved) {
            source.m_81352_(Component.m_237113_("Could not save the spawn for " + region.name + "."));
            return 0;
        }
        // Locale.ROOT keeps the decimal separator a dot on any server locale. Example: x = 120.456
        // prints as "120.5". Only m_146908_ is shown, as the facing value.
        source.m_288197_(() -> Component.m_237113_(String.format(Locale.ROOT,
                "Saved %s spawn at %.1f, %.1f, %.1f in %s (facing %.1f°).",
                region.name, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                dimension, player.m_146908_())), true);
        return 1;
    }

    /**
     * Prints every configured region's spawn in RegionManager.all() order. Regions without one
     * print NOT CONFIGURED instead of zeroed coordinates, and the method always returns 1.
     */
    private static int regionSpawnList(CommandSourceStack source) {
        source.m_288197_(() -> Component.m_237113_("=== Regional Spawns ==="), false);
        for (RegionDefinition region : RegionManager.all()) {
            if (!region.spawn.configured) {
                source.m_288197_(() -> Component.m_237113_(region.name + ": NOT CONFIGURED"), false);
                continue;
            }
            source.m_288197_(() -> Component.m_237113_(String.format(Locale.ROOT,
                    "%s: %.1f, %.1f, %.1f | %s",
                    region.name, region.spawn.x, region.spawn.y, region.spawn.z, region.spawn.dimension)), false);
        }
        return 1;
    }

    /**
     * Teleports the caller to a region's spawn after three checks in order: the region exists, its
     * spawn is configured, and RegionService.teleport returned true. Each failure has its own
     * message.
     */
    private static int regionSpawnTeleport(CommandSourceStack source, ServerPlayer player, String regionId) {
        RegionDefinition region = RegionManager.find(regionId).orElse(null);
        if (region == null) {
            source.m_81352_(Component.m_237113_("Unknown region: " + regionId));
            return 0;
        }
        if (!region.spawn.configured) {
            source.m_81352_(Component.m_237113_("The spawn for " + region.name + " has not been configured yet."));
            return 0;
        }
        if (!RegionService.teleport(player, region)) {
            source.m_81352_(Component.m_237113_("Could not teleport to the spawn for " + region.name + "."));
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_("Teleported to the " + region.name + " regional spawn."), false);
        return 1;
    }

    /**
     * Removes a region's saved spawn. An unknown id and a failed clearSpawn each return 0 with
     * their own message.
     */
    private static int regionSpawnClear(CommandSourceStack source, String regionId) {
        RegionDefinition region = RegionManager.find(regionId).orElse(null);
        if (region == null) {
            source.m_81352_(Component.m_237113_("Unknown region: " + regionId));
            return 0;
        }
        if (!RegionManager.clearSpawn(region.id)) {
            source.m_81352_(Component.m_237113_("Could not clear the spawn for " + region.name + "."));
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_("Cleared the regional spawn for " + region.name + "."), true);
        return 1;
    }

    /**
     * Opens the region picker only for players who have not chosen yet; otherwise it tells them
     * the choice is locked. It returns 1 in both cases and does nothing without the capability.
     */
    private static int regionMenu(ServerPlayer player) {
        player.getCapability(RegionCapability.INSTANCE).ifPresent(data -> {
            if (!data.hasRegion()) {
                NetworkHandler.openRegionSelection(player);
            } else {
                player.m_213846_(Component.m_237113_("Your region is already locked. Ask an admin to reset it."));
            }
        });
        return 1;
    }

    /**
     * Shows the class id and its configured name, with the same null or empty handling and
     * fallback-to-id rule as regionInfo.
     */
    private static int classInfo(CommandSourceStack source, ServerPlayer player) {
        player.getCapability(ClassCapability.INSTANCE).ifPresent(data -> {
            String playerClass = data.getPlayerClass();
            if (playerClass == null || playerClass.isEmpty()) {
                source.m_81352_(Component.m_237113_("Player has not chosen a class."));
            } else {
                String name = ClassManager.find(playerClass).map(c -> c.name).orElse(playerClass);
                source.m_288197_(() -> Component.m_237113_("Class: " + name + " (" + playerClass + ")"), false);
            }
        });
        return 1;
    }

    /**
     * Reads whether the player has a region before clearing the class, because
     * ClassService.clearClass takes that flag. A missing region capability counts as no region.
     */
    private static int classReset(CommandSourceStack source, ServerPlayer player) {
        final boolean[] hasRegion = {false};
        player.getCapability(RegionCapability.INSTANCE).ifPresent(data -> hasRegion[0] = data.hasRegion());
        ClassService.clearClass(player, hasRegion[0]);
        source.m_288197_(() -> Component.m_237113_("Reset class for " + player.m_36316_().getName() + "."), true);
        return 1;
    }

    /**
     * A false from ClassService.forceSet is reported as an unknown class. The display name is
     * resolved only after success.
     */
    private static int classSet(CommandSourceStack source, ServerPlayer player, String playerClass) {
        if (!ClassService.forceSet(player, playerClass)) {
            source.m_81352_(Component.m_237113_("Unknown class: " + playerClass));
            return 0;
        }
        String name = ClassManager.find(playerClass).map(c -> c.name).orElse(playerClass);
        source.m_288197_(() -> Component.m_237113_("Set " + player.m_36316_().getName() + " to " + name + "."), true);
        return 1;
    }

    /**
     * Enforces region-then-class order: without a region this returns 0 and opens nothing. With a
     * region, the picker opens only if no class is set yet; otherwise the player is told the class
     * is locked.
     */
    private static int classMenu(ServerPlayer player) {
        final boolean[] hasRegion = {false};
        player.getCapability(RegionCapability.INSTANCE).ifPresent(data -> hasRegion[0] = data.hasRegion());
        if (!hasRegion[0]) {
            player.m_213846_(Component.m_237113_("Choose a region before choosing a class."));
            return 0;
        }
        player.getCapability(ClassCapability.INSTANCE).ifPresent(data -> {
            if (!data.hasClass()) {
                NetworkHandler.openClassSelection(player);
            } else {
                player.m_213846_(Component.m_237113_("Your class is already locked. Ask an admin to reset it."));
            }
        });
        return 1;
    }

    /**
     * Prints class, rank, title and XP toward the next rank. found records whether the lambda
     * reached the report, since the return inside it only leaves the lambda. A missing capability
     * or no class gives 0.
     */
    private static int classProgress(CommandSourceStack source, ServerPlayer player) {
        final boolean[] found = {false};
        player.getCapability(ClassCapability.INSTANCE).ifPresent(data -> {
            if (!data.hasClass()) {
                source.m_81352_(Component.m_237113_("Player has not chosen a class."));
                return;
            }
            found[0] = true;
            String classId = data.getPlayerClass();
            String className = ClassManager.find(classId).map(c -> c.name).orElse(classId);
            int xp = ClassProgression.clampXp(data.getClassXp());
            int rank = ClassProgression.rankForXp(xp);
            String title = ClassProgression.titleFor(classId, rank);
            // At rank 5 or above the target is the fixed 1500 with MASTERED. Below that it is
            // nextThreshold(rank); for example, 420 XP shows "420 / " plus that threshold.
            String progress = rank >= 5
                    ? xp + " / 1500 Class XP (MASTERED)"
                    : xp + " / " + ClassProgression.nextThreshold(rank) + " Class XP";
            source.m_288197_(() -> Component.m_237113_(className + " "
                    + ClassProgression.roman(rank) + " — " + title + " | " + progress), false);
        });
        return found[0] ? 1 : 0;
    }

    /**
     * Adds signed XP, bounded to ±MAX_XP by Brigadier. ClassService.addClassXp returns false when
     * the player has no class. The new total is read back from the capability and clamped, so it
     * shows the stored value rather than old plus amount.
     */
    private static int classXpAdd(CommandSourceStack source, ServerPlayer player, int amount) {
        if (!ClassService.addClassXp(player, amount)) {
            source.m_81352_(Component.m_237113_("Player has not chosen a class."));
            return 0;
        }
        final int[] xp = {0};
        player.getCapability(ClassCapability.INSTANCE)
                .ifPresent(data -> xp[0] = ClassProgression.clampXp(data.getClassXp()));
        source.m_288197_(() -> Component.m_237113_("Changed " + player.m_36316_().getName()
                + "'s Class XP by " + amount + ". New total: " + xp[0] + "."), true);
        return 1;
    }

    /**
     * Sets XP from 0 to MAX_XP. The message prints clampXp(amount) instead of reading the
     * capability back.
     */
    private static int classXpSet(CommandSourceStack source, ServerPlayer player, int amount) {
        if (!ClassService.setClassXp(player, amount)) {
            source.m_81352_(Component.m_237113_("Player has not chosen a class."));
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_("Set " + player.m_36316_().getName()
                + "'s Class XP to " + ClassProgression.clampXp(amount) + "."), true);
        return 1;
    }

    /**
     * Shows personal and House Influence and the combined gain bonus from region and class
     * effects. The House figure is replaced by "No House" when the player has none.
     */
    private static int influenceInfo(CommandSourceStack source, ServerPlayer player) {
        int personal = InfluenceService.personalInfluence(player);
        int house = InfluenceService.houseInfluence(player);
        // The two "influence" effect amounts are fractions that are added together. Example: 0.10
        // + 0.05 = 0.15; times 100 that is 15.000000000000002, and Math.round gives 15, printed as
        // "+15%".
        double bonus = RegionEffects.customAmount(player, "influence")
                + ClassEffects.customAmount(player, "influence");
        // A negative bonus such as -0.05 rounds to -5. The "+" is added only for values of zero or
        // more, so it prints "-5%".
        int bonusPercent = (int) Math.round(bonus * 100.0D);
        String houseText = HouseService.houseFor(player).isPresent() ? Integer.toString(house) : "No House";
        source.m_288197_(() -> Component.m_237113_(player.m_36316_().getName()
                + " | Personal Influence: " + personal
                + " | House Influence: " + houseText
                + " | Gain bonus: " + (bonusPercent >= 0 ? "+" : "") + bonusPercent + "%"), false);
        return 1;
    }

    /**
     * Awards Influence through InfluenceService.awardExact with true as the third argument. The
     * amount actually awarded may differ from the one requested, so the message uses the returned
     * figure. The message is always printed, but 0 awarded gives a result of 0.
     */
    private static int influenceAdd(CommandSourceStack source, ServerPlayer player, int amount) {
        int awarded = InfluenceService.awardExact(player, amount, true);
        source.m_288197_(() -> Component.m_237113_("Awarded " + awarded + " Influence to "
                + player.m_36316_().getName() + ". Personal: "
                + InfluenceService.personalInfluence(player) + " | House: "
                + InfluenceService.houseInfluence(player) + "."), true);
        return awarded > 0 ? 1 : 0;
    }

    /**
     * Sets only personal Influence; the message says House Influence is unchanged. A false from
     * setPersonalInfluence becomes a generic error.
     */
    private static int influenceSet(CommandSourceStack source, ServerPlayer player, int amount) {
        if (!InfluenceService.setPersonalInfluence(player, amount)) {
            source.m_81352_(Component.m_237113_("Could not update that player's Influence."));
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_("Set " + player.m_36316_().getName()
                + "'s Personal Influence to " + amount + ". House Influence was not changed."), true);
        return 1;
    }

    /**
     * Reports the Influence of the caller's House. It is reached only from the caller's own node,
     * although the error text says "That player".
     */
    private static int houseInfluenceInfo(CommandSourceStack source, ServerPlayer player) {
        HouseRecord house = HouseService.houseFor(player).orElse(null);
        if (house == null) {
            source.m_81352_(Component.m_237113_("That player is not a member of a House."));
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_("House " + house.name + " Influence: "
                + house.influence()), false);
        return 1;
    }

    /**
     * Staff change to House Influence, picked by a member and allowed to be negative. It follows
     * the same pattern as houseTreasuryAdd: check the server, find the House, mutate, then
     * changed().
     */
    private static int houseInfluenceAdd(CommandSourceStack source, ServerPlayer member, int amount) {
        if (member.m_20194_() == null) {
            return 0;
        }
        HouseSavedData data = HouseSavedData.get(member.m_20194_());
        HouseRecord house = data.houseFor(member.m_20148_()).orElse(null);
        if (house == null) {
            source.m_81352_(Component.m_237113_(member.m_36316_().getName() + " is not in a House."));
            return 0;
        }
        house.addInfluence(amount);
        data.changed();
        source.m_288197_(() -> Component.m_237113_("Changed House " + house.name
                + " Influence by " + amount + ". New total: " + house.influence() + "."), true);
        return 1;
    }

    /**
     * Overwrites House Influence, from 0 to 1000000. The total printed is read back with
     * influence() after setInfluence.
     */
    private static int houseInfluenceSet(CommandSourceStack source, ServerPlayer member, int amount) {
        if (member.m_20194_() == null) {
            return 0;
        }
        HouseSavedData data = HouseSavedData.get(member.m_20194_());
        HouseRecord house = data.houseFor(member.m_20148_()).orElse(null);
        if (house == null) {
            source.m_81352_(Component.m_237113_(member.m_36316_().getName() + " is not in a House."));
            return 0;
        }
        house.setInfluence(amount);
        data.changed();
        source.m_288197_(() -> Component.m_237113_("Set House " + house.name
                + " Influence to " + house.influence() + "."), true);
        return 1;
    }

    /**
     * Sets the RP title after normalising it with cleanRpText to at most 48 characters. A result
     * that is empty after cleaning is rejected and the caller is pointed to profile clear.
     */
    private static int profileTitle(CommandSourceStack source, ServerPlayer player, String raw) {
        String value = cleanRpText(raw, 48);
        if (value.isBlank()) {
            source.m_81352_(Component.m_237113_("Title cannot be blank. Use /westeros profile clear title instead."));
            return 0;
        }
        // data.profile(uuid) returns the record that is edited in place, so changed() must follow
        // the field assignment.
        CharacterProfileSavedData data = CharacterProfileSavedData.get(player.m_20194_());
        CharacterProfileRecord profile = data.profile(player.m_20148_());
        profile.title = value;
        data.changed();
        source.m_288197_(() -> Component.m_237113_("Character title set to: " + value), false);
        return 1;
    }

    private static int profileAge(CommandSourceStack source, ServerPlayer player, int years) {
        CharacterProfileSavedData data = CharacterProfileSavedData.get(player.m_20194_());
        CharacterProfileRecord profile = data.profile(player.m_20148_());
        // Clamps the age to 1 to 120, the same bounds Brigadier applies, so the stored value stays
        // in range even for a caller that bypasses the argument check.
        profile.age = Math.max(1, Math.min(120, years));
        data.changed();
        source.m_288197_(() -> Component.m_237113_("Character age set to " + profile.age + "."), false);
        return 1;
    }

    /**
     * The biography follows the title's rules with a 200-character limit. Only a short
     * confirmation is shown, not the text itself.
     */
    private static int profileBio(CommandSourceStack source, ServerPlayer player, String raw) {
        String value = cleanRpText(raw, 200);
        if (value.isBlank()) {
            source.m_81352_(Component.m_237113_("Biography cannot be blank. Use /westeros profile clear bio instead."));
            return 0;
        }
        CharacterProfileSavedData data = CharacterProfileSavedData.get(player.m_20194_());
        CharacterProfileRecord profile = data.profile(player.m_20148_());
        profile.biography = value;
        data.changed();
        source.m_288197_(() -> Component.m_237113_("Character biography updated."), false);
        return 1;
    }

    /**
     * Clears one profile field, or all of them. The default branch handles "all" and any other
     * string, so an unexpected field name clears everything.
     */
    private static int profileClear(CommandSourceStack source, ServerPlayer player, String field) {
        CharacterProfileSavedData data = CharacterProfileSavedData.get(player.m_20194_());
        CharacterProfileRecord profile = data.profile(player.m_20148_());
        switch (field) {
            case "title" -> profile.title = "";
            case "age" -> profile.age = 0;
            case "bio" -> profile.biography = "";
            default -> {
                profile.title = "";
                profile.age = 0;
                profile.biography = "";
            }
        }
        data.changed();
        // For "all" the message is "Character profile cleared."; for a single field such as title
        // it is "Character profile title cleared.".
        source.m_288197_(() -> Component.m_237113_("Character profile "
                + ("all".equals(field) ? "cleared" : field + " cleared") + "."), false);
        return 1;
    }

    /**
     * Sets the House words; only a member whose rank is LORD may do so. The rank is checked on the
     * member entry, not against lordUuid.
     */
    private static int houseMottoSet(CommandSourceStack source, ServerPlayer player, String raw) {
        if (player.m_20194_() == null) {
            return 0;
        }
        HouseSavedData data = HouseSavedData.get(player.m_20194_());
        HouseRecord house = data.houseFor(player.m_20148_()).orElse(null);
        if (house == null) {
            source.m_81352_(Component.m_237113_("You are not a member of a House."));
            return 0;
        }
        HouseMember member = house.member(player.m_20148_());
        if (member == null || member.rank != HouseRank.LORD) {
            source.m_81352_(Component.m_237113_("Only the House Lord can set the House motto."));
            return 0;
        }
        // Mottos are cleaned and capped at 80 characters before the blank check, so input of only
        // spaces is rejected.
        String motto = cleanRpText(raw, 80);
        if (motto.isBlank()) {
            source.m_81352_(Component.m_237113_("Motto cannot be blank. Use /westeros house motto clear instead."));
            return 0;
        }
        house.motto = motto;
        data.changed();
        source.m_288197_(() -> Component.m_237113_("House " + house.name + " words set to: “" + motto + "”"), false);
        return 1;
    }

    /**
     * Clears the words with the same Lord check as houseMottoSet. The empty string is what the
     * display code treats as no motto.
     */
    private static int houseMottoClear(CommandSourceStack source, ServerPlayer player) {
        if (player.m_20194_() == null) {
            return 0;
        }
        HouseSavedData data = HouseSavedData.get(player.m_20194_());
        HouseRecord house = data.houseFor(player.m_20148_()).orElse(null);
        if (house == null) {
            source.m_81352_(Component.m_237113_("You are not a member of a House."));
            return 0;
        }
        HouseMember member = house.member(player.m_20148_());
        if (member == null || member.rank != HouseRank.LORD) {
            source.m_81352_(Component.m_237113_("Only the House Lord can clear the House motto."));
            return 0;
        }
        house.motto = "";
        data.changed();
        source.m_288197_(() -> Component.m_237113_("House " + house.name + " motto cleared."), false);
        return 1;
    }

    /**
     * Normalises free RP text. Null becomes empty; the text is trimmed and each run of whitespace,
     * including tabs and newlines, collapses to one space; then it is cut to maxLength characters
     * and trimmed again. Example: "  Hand   of the  King " becomes "Hand of the King". With
     * maxLength 5, the cut gives "Hand ", and the second trim leaves "Hand".
     */
    private static String cleanRpText(String raw, int maxLength) {
        String value = raw == null ? "" : raw.trim().replaceAll("\\s+", " ");
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength).trim();
        }
        return value;
    }

    /**
     * House creation and its name rules live in HouseService.create; this handler only relays the
     * Result through houseResult.
     */
    private static int houseCreate(CommandSourceStack source, ServerPlayer player, String name) {
        return houseResult(source, HouseService.create(player, name));
    }

    /**
     * Reports the caller's House, or their pending invitation if they have no House. An invitation
     * alone is a successful result (1); having neither is an error (0).
     */
    private static int houseInfo(CommandSourceStack source, ServerPlayer player) {
        HouseSummary summary = HouseService.summary(player);
        if (!summary.hasHouse) {
            if (!summary.pendingInviteHouse.isBlank()) {
                source.m_288197_(() -> Component.m_237113_("No House | Pending invitation: House "
                        + summary.pendingInviteHouse + " from " + summary.pendingInviter), false);
                return 1;
            }
            source.m_81352_(Component.m_237113_("You are not a member of a House."));
            return 0;
        }
        // One long line built from HouseSummary. Optional parts, such as the motto and the liege,
        // are left out when blank, and the collections show only their sizes.
        source.m_288197_(() -> Component.m_237113_("House " + summary.houseName
                + (summary.motto.isBlank() ? "" : " — “" + summary.motto + "”")
                + " | Region: " + summary.regionName
                + " | Lord: " + summary.lordName
                + " | Rank: " + summary.yourRank
                + " | Status: " + summary.status
                + (summary.liegeName.isBlank() ? "" : " | Liege: House " + summary.liegeName)
                + " | Seat: " + (summary.seatName.isBlank() ? "None" : summary.seatName)
                + " | Settlements: " + summary.settlements.size()
                + " | Claims: " + summary.claims + "/" + summary.claimLimit
                + " | Influence: " + summary.influence
                + " | Treasury: " + EconomyService.format(summary.treasuryStars)
                + " | Military capacity: " + summary.troops + "/" + summary.troopCapacity
                + " | Sieges: " + summary.activeSieges.size()
                + " | Vassals: " + summary.vassals.size()
                + " | Allies: " + summary.allies.size()
                + " | Rivals: " + summary.rivals.size()
                + " | Wars: " + summary.wars.size()
                + " | Members: " + summary.members.size()), false);
        return 1;
    }

    /**
     * Only asks NetworkHandler to open the House screen. No state is checked here and the result
     * is always 1.
     */
    private static int houseMenu(ServerPlayer player) {
        NetworkHandler.openHouseScreen(player);
        return 1;
    }

    /**
     * Invitation rules (rank, target state) belong to HouseService.invite; the target must be
     * online to be picked by EntityArgument.
     */
    private static int houseInvite(CommandSourceStack source, ServerPlayer actor, ServerPlayer target) {
        return houseResult(source, HouseService.invite(actor, target));
    }

    /**
     * Accept and decline act on the caller's own pending invitation, so they take no House
     * argument.
     */
    private static int houseAccept(CommandSourceStack source, ServerPlayer player) {
        return houseResult(source, HouseService.accept(player));
    }

    private static int houseDecline(CommandSourceStack source, ServerPlayer player) {
        return houseResult(source, HouseService.decline(player));
    }

    /**
     * Leaving, kicking, promoting and demoting all pass both players to HouseService, which
     * applies the rank rules.
     */
    private static int houseLeave(CommandSourceStack source, ServerPlayer player) {
        return houseResult(source, HouseService.leave(player));
    }

    private static int houseKick(CommandSourceStack source, ServerPlayer actor, ServerPlayer target) {
        return houseResult(source, HouseService.kick(actor, target));
    }

    private static int housePromote(CommandSourceStack source, ServerPlayer actor, ServerPlayer target) {
        return houseResult(source, HouseService.promote(actor, target));
    }

    private static int houseDemote(CommandSourceStack source, ServerPlayer actor, ServerPlayer target) {
        return houseResult(source, HouseService.demote(actor, target));
    }

    /**
     * Settlement names are greedy strings, so they may contain spaces. HouseService matches them
     * and reports its own errors.
     */
    private static int houseSettlementFound(CommandSourceStack source, ServerPlayer player, String name) {
        return houseResult(source, HouseService.foundSettlement(player, name));
    }

    private static int houseSettlementInfo(CommandSourceStack source, ServerPlayer player, String name) {
        return houseResult(source, HouseService.settlementInfo(player, name));
    }

    private static int houseSettlementRemove(CommandSourceStack source, ServerPlayer player, String name) {
        return houseResult(source, HouseService.removeSettlement(player, name));
    }

    /**
     * Claim commands work on the chunk the caller stands in, or list the House's claims. Results
     * go through territoryResult because TerritoryService has its own Result type.
     */
    private static int houseClaim(CommandSourceStack source, ServerPlayer player) {
        return territoryResult(source, TerritoryService.claimCurrentChunk(player));
    }

    private static int houseClaimInfo(CommandSourceStack source, ServerPlayer player) {
        return territoryResult(source, TerritoryService.claimInfo(player));
    }

    private static int houseClaimRemove(CommandSourceStack source, ServerPlayer player) {
        return territoryResult(source, TerritoryService.unclaimCurrentChunk(player));
    }

    private static int houseClaimList(CommandSourceStack source, ServerPlayer player) {
        return territoryResult(source, TerritoryService.claimList(player));
    }

    /**
     * Siege start, status and abandon take a settlement name and leave all rules to
     * TerritoryService.
     */
    private static int houseSiegeStart(CommandSourceStack source, ServerPlayer player, String settlement) {
        return territoryResult(source, TerritoryService.startSiege(player, settlement));
    }

    private static int houseSiegeStatus(CommandSourceStack source, ServerPlayer player, String settlement) {
        return territoryResult(source, TerritoryService.siegeStatus(player, settlement));
    }

    private static int houseSiegeAbandon(CommandSourceStack source, ServerPlayer player, String settlement) {
        return territoryResult(source, TerritoryService.abandonSiege(player, settlement));
    }

    /**
     * Staff tool that shifts siege progress by -300 to 300 seconds. Seconds comes first in the
     * command because the settlement name is greedy.
     */
    private static int houseSiegeAdminAdd(CommandSourceStack source, ServerPlayer player,
                                          String settlement, int seconds) {
        return territoryResult(source, TerritoryService.adminAddSiegeProgress(player, settlement, seconds));
    }

    /**
     * Setting or clearing the seat of the caller's House; which settlement is valid is up to
     * HouseService.setSeat.
     */
    private static int houseSeatSet(CommandSourceStack source, ServerPlayer player, String settlement) {
        return houseResult(source, HouseService.setSeat(player, settlement));
    }

    private static int houseSeatClear(CommandSourceStack source, ServerPlayer player) {
        return houseResult(source, HouseService.clearSeat(player));
    }

    /**
     * Fealty offer, accept and decline name the other House. Cancel and break need no name, since
     * a House has at most the one outgoing offer or liege that these refer to in HouseService.
     */
    private static int houseFealtyOffer(CommandSourceStack source, ServerPlayer player, String house) {
        return houseResult(source, HouseService.offerFealty(player, house));
    }

    private static int houseFealtyAccept(CommandSourceStack source, ServerPlayer player, String house) {
        return houseResult(source, HouseService.acceptFealty(player, house));
    }

    private static int houseFealtyDecline(CommandSourceStack source, ServerPlayer player, String house) {
        return houseResult(source, HouseService.declineFealty(player, house));
    }

    private static int houseFealtyCancel(CommandSourceStack source, ServerPlayer player) {
        return houseResult(source, HouseService.cancelFealtyOffer(player));
    }

    private static int houseFealtyBreak(CommandSourceStack source, ServerPlayer player) {
        return houseResult(source, HouseService.breakFealty(player));
    }

    /**
     * Release names the vassal House to let go, as opposed to break, which leaves the caller's own
     * liege.
     */
    private static int houseFealtyRelease(CommandSourceStack source, ServerPlayer player, String house) {
        return houseResult(source, HouseService.releaseVassal(player, house));
    }

    /**
     * Alliance commands all name the other House, including cancel and break, so one House may
     * hold several offers or alliances at once.
     */
    private static int houseAllianceOffer(CommandSourceStack source, ServerPlayer player, String house) {
        return houseResult(source, HouseService.offerAlliance(player, house));
    }

    private static int houseAllianceAccept(CommandSourceStack source, ServerPlayer player, String house) {
        return houseResult(source, HouseService.acceptAlliance(player, house));
    }

    private static int houseAllianceDecline(CommandSourceStack source, ServerPlayer player, String house) {
        return houseResult(source, HouseService.declineAlliance(player, house));
    }

    private static int houseAllianceCancel(CommandSourceStack source, ServerPlayer player, String house) {
        return houseResult(source, HouseService.cancelAllianceOffer(player, house));
    }

    private static int houseAllianceBreak(CommandSourceStack source, ServerPlayer player, String house) {
        return houseResult(source, HouseService.breakAlliance(player, house));
    }

    /**
     * Rivalry set and clear need only the caller's side; no acceptance step is routed here.
     */
    private static int houseRivalSet(CommandSourceStack source, ServerPlayer player, String house) {
        return houseResult(source, HouseService.setRival(player, house));
    }

    private static int houseRivalClear(CommandSourceStack source, ServerPlayer player, String house) {
        return houseResult(source, HouseService.clearRival(player, house));
    }

    /**
     * War is declared by one side. Peace then needs the offer, accept, decline and cancel handlers
     * below, each naming the other House.
     */
    private static int houseWarDeclare(CommandSourceStack source, ServerPlayer player, String house) {
        return houseResult(source, HouseService.declareWar(player, house));
    }

    private static int housePeaceOffer(CommandSourceStack source, ServerPlayer player, String house) {
        return houseResult(source, HouseService.offerPeace(player, house));
    }

    private static int housePeaceAccept(CommandSourceStack source, ServerPlayer player, String house) {
        return houseResult(source, HouseService.acceptPeace(player, house));
    }

    private static int housePeaceDecline(CommandSourceStack source, ServerPlayer player, String house) {
        return houseResult(source, HouseService.declinePeace(player, house));
    }

    private static int housePeaceCancel(CommandSourceStack source, ServerPlayer player, String house) {
        return houseResult(source, HouseService.cancelPeaceOffer(player, house));
    }

    /**
     * Shows used versus available troop capacity and the roster strings from HouseSummary, or "No
     * troops" when the roster is empty. It adds a note when recruitsAvailable is false.
     */
    private static int houseMilitaryInfo(CommandSourceStack source, ServerPlayer player) {
        HouseSummary summary = HouseService.summary(player);
        if (!summary.hasHouse) {
            source.m_81352_(Component.m_237113_("You are not a member of a House."));
            return 0;
        }
        String roster = summary.troopRoster.isEmpty()
                ? "No troops"
                : String.join(", ", summary.troopRoster);
        source.m_288197_(() -> Component.m_237113_("House " + summary.houseName
                + " military capacity: " + summary.troops + "/" + summary.troopCapacity + " used | "
                + roster
                + (summary.recruitsAvailable ? "" : " | Villager Recruits not installed")), false);
        return 1;
    }

    /**
     * Musters up to 10 troops of one type. TroopService.muster returns a HouseService.Result,
     * which is why houseResult relays it.
     */
    private static int houseMuster(CommandSourceStack source, ServerPlayer player, String type, int amount) {
        return houseResult(source, TroopService.muster(player, type, amount));
    }

    /**
     * Dismisses the troop nearest the caller; which one that is, is decided by TroopService.
     */
    private static int houseDismissNearest(CommandSourceStack source, ServerPlayer player) {
        return houseResult(source, TroopService.dismissNearest(player));
    }

    /**
     * Disbanding is left wholly to HouseService.disband, rank checks included.
     */
    private static int houseDisband(CommandSourceStack source, ServerPlayer player) {
        return houseResult(source, HouseService.disband(player));
    }

    /**
     * Relay for HouseService.Result, used by the house, seat, fealty, alliance, rival, war, peace
     * and troop handlers. The message goes to m_288197_ on success (1) or m_81352_ on failure (0).
     */
    private static int houseResult(CommandSourceStack source, HouseService.Result result) {
        if (result.success()) {
            source.m_288197_(() -> Component.m_237113_(result.message()), false);
            return 1;
        }
        source.m_81352_(Component.m_237113_(result.message()));
        return 0;
    }

    /**
     * Same relay for TerritoryService.Result. The two types are distinct, so each needs its own
     * helper.
     */
    private static int territoryResult(CommandSourceStack source, TerritoryService.Result result) {
        if (result.success()) {
            source.m_288197_(() -> Component.m_237113_(result.message()), false);
            return 1;
        }
        source.m_81352_(Component.m_237113_(result.message()));
        return 0;
    }

    /**
     * Creates a holy site from the caller's position (FaithService receives the player). The faith
     * id is the raw word and the name is a greedy string.
     */
    private static int faithSiteCreate(CommandSourceStack source, ServerPlayer player,
                                       String faith, String name) {
        return faithResult(source, FaithService.createSite(player, faith, name));
    }

    /**
     * Removal looks the site up by name on the server as a whole, so the caller's position does
     * not matter.
     */
    private static int faithSiteRemove(CommandSourceStack source, String name) {
        return faithResult(source, FaithService.removeSite(source.m_81377_(), name));
    }

    /**
     * Lists every registered holy site with faith, dimension, coordinates and radius. An empty
     * list still returns 1.
     */
    private static int faithSiteList(CommandSourceStack source) {
        List<HolySiteRecord> sites = FaithService.sites(source.m_81377_());
        if (sites.isEmpty()) {
            source.m_288197_(() -> Component.m_237113_("No holy sites are registered."), false);
            return 1;
        }
        source.m_288197_(() -> Component.m_237113_(
                "Registered holy sites (" + sites.size() + "):"), false);
        for (HolySiteRecord site : sites) {
            // A stored faith id that FaithType.find does not recognise is shown raw, so sites for
            // removed faiths stay visible.
            String faithName = FaithType.find(site.faithId)
                    .map(FaithType::displayName)
                    .orElse(site.faithId);
            source.m_288197_(() -> Component.m_237113_("- " + site.name + " | " + faithName
                    + " | " + site.dimension + " @ " + site.x + ", " + site.y + ", "
                    + site.z + " | radius " + site.radius), false);
        }
        return 1;
    }

    /**
     * With no faith chosen this prints a hint and still returns 1. Otherwise it shows piety out of
     * 20, the holy site or "Not at a holy site", and whether the player has already prayed today.
     */
    private static int faithInfo(CommandSourceStack source, ServerPlayer player) {
        FaithSummary summary = FaithService.summary(player);
        if (!summary.selected) {
            source.m_288197_(() -> Component.m_237113_(
                    "Faith: unchosen. Open H -> Faith to choose."), false);
            return 1;
        }
        source.m_288197_(() -> Component.m_237113_("Faith: " + summary.faithName
                + " | Piety: " + summary.piety + "/20"
                + (summary.holySiteName.isBlank()
                ? " | Not at a holy site"
                : " | Holy site: " + summary.holySiteName)
                + (summary.prayedToday ? " | Already prayed today" : "")), false);
        return 1;
    }

    /**
     * Relay for FaithService.Result, shaped like houseResult.
     */
    private static int faithResult(CommandSourceStack source, FaithService.Result result) {
        if (result.success()) {
            source.m_288197_(() -> Component.m_237113_(result.message()), false);
            return 1;
        }
        source.m_81352_(Component.m_237113_(result.message()));
        return 0;
    }

    /**
     * Runs a full map sync and relays its message. Success passes true to m_288197_, like the
     * other staff actions.
     */
    private static int mapSync(CommandSourceStack source) {
        DynmapHouseMap.SyncResult result = DynmapHouseMap.syncAll(source.m_81377_());
        if (!result.success()) {
            source.m_81352_(Component.m_237113_(result.message()));
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_(result.message()), true);
        return 1;
    }

    /**
     * RegionManager.load runs first. Then, for each online player, the current region effects are
     * cleared before applyStoredRegion runs, so what remains comes from the newly loaded
     * definitions.
     */
    private static int reloadRegions(CommandSourceStack source) {
        try {
            RegionManager.load();
            for (ServerPlayer player : source.m_81377_().m_6846_().m_11314_()) {
                RegionEffects.clear(player);
                RegionService.applyStoredRegion(player);
            }
            source.m_288197_(() -> Component.m_237113_("Reloaded Westeros regions from " + RegionManager.configFile()), true);
            return 1;
        } catch (RuntimeException exception) {
            source.m_81352_(Component.m_237113_("Could not reload regions: " + exception.getMessage()));
            return 0;
        }
    }

    /**
     * Class reload follows the same order as reloadRegions: ClassManager.load, then
     * ClassEffects.clear and applyStoredClass for each online player. Failures are handled the
     * same way.
     */
    private static int reloadClasses(CommandSourceStack source) {
        try {
            ClassManager.load();
            for (ServerPlayer player : source.m_81377_().m_6846_().m_11314_()) {
                ClassEffects.clear(player);
                ClassService.applyStoredClass(player);
            }
            source.m_288197_(() -> Component.m_237113_("Reloaded Westeros classes from " + ClassManager.configFile()), true);
            return 1;
        } catch (RuntimeException exception) {
            source.m_81352_(Component.m_237113_("Could not reload classes: " + exception.getMessage()));
            return 0;
        }
    }
}
