// Stand-in host: does what Forge and a Minecraft server/client do for the mods on the classpath, and no more.
package standin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mojang.authlib.GameProfile;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

/**
 * Loads the mods once per process (as Forge would), then runs one server at a time with a client
 * view per player. {@link #run} takes one console line and returns what the acting player sees.
 */
public final class Host {
    private static final Gson GSON = new Gson();
    private static final List<KeyMapping> KEYS = new ArrayList<>();
    private static boolean modsLoaded;

    public final MinecraftServer server;
    private final Map<String, Client> clients = new LinkedHashMap<>();
    private Client acting;

    /** One player's client: its Minecraft and the packets waiting for it. */
    private static final class Client {
        final Minecraft minecraft = new Minecraft();
        final Deque<Runnable> inbox = new ArrayDeque<>();
        ServerPlayer player;
    }

    /**
     * Starts a server on runDir (config under runDir/config). The first call in a process loads
     * the mods, leaving out the mod ids in {@code without}.
     */
    public static Host start(Path runDir, Set<String> without) {
        if (!modsLoaded) {
            FMLPaths.CONFIGDIR.set(runDir.resolve("config"));
            Bootstrap.bootStrap();
            loadMods(without);
            modsLoaded = true;
        }
        return new Host(runDir);
    }

    private Host(Path runDir) {
        server = new MinecraftServer(runDir);
        SimpleChannel.transport = new SimpleChannel.Transport() {
            @Override
            public void toClient(ServerPlayer target, Runnable delivery) {
                Client client = clients.get(target.m_36316_().getName());
                if (client != null) {
                    // A packet for a player who is not acting waits in that client's inbox until
                    // the as verb switches to them, whereas a real client handles each packet as
                    // it arrives; a packet for a player with no client is dropped.
                    client.inbox.add(delivery);
                    if (client == acting) {
                        deliver(client);
                    }
                }
            }

            @Override
            public void toServer(Consumer<ServerPlayer> delivery) {
                // Every packet to the server counts as sent by the acting player, or with a null
                // sender when nobody is online; on a real server the sender is the player of the
                // connection it came in on.
                delivery.accept(acting == null ? null : acting.player);
            }
        };
        MinecraftForge.EVENT_BUS.post(new ServerAboutToStartEvent(server));
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
    }

    // ---- loading ----

    private static void loadMods(Set<String> without) {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        try {
            Enumeration<URL> tomls = Host.class.getClassLoader().getResources("META-INF/mods.toml");
            List<Class<?>> classes = new ArrayList<>();
            while (tomls.hasMoreElements()) {
                classes.addAll(classesBeside(tomls.nextElement()));
            }
            for (Class<?> type : classes) {
                Mod mod = type.getAnnotation(Mod.class);
                if (mod != null && !without.contains(mod.value())) {
                    ModList.get().loaded.add(mod.value());
                    type.getConstructor().newInstance();
                }
            }
            for (Class<?> type : classes) {
                Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
                // The subscriber's dist is not checked, so a client-only subscriber is registered
                // on this host as well; Forge registers a subscriber only on the sides it names.
                if (subscriber != null && !without.contains(subscriber.modid())) {
                    subscriber.bus().bus().register(type);
                }
            }
        } catch (ReflectiveOperationException | IOException e) {
            throw new IllegalStateException("Could not load the mods", e);
        }
        // RegisterEvent fires only for the item and entity type registries, so a DeferredRegister
        // for attributes or any other registry never registers or binds its entries; Forge fires
        // it for every registry.
        modBus.post(new RegisterEvent(ForgeRegistries.ITEMS));
        modBus.post(new RegisterEvent(ForgeRegistries.ENTITY_TYPES));
        RegisterKeyMappingsEvent keys = new RegisterKeyMappingsEvent();
        modBus.post(keys);
        KEYS.addAll(keys.getMappings());
    }

    /** Every class in the jar or folder holding this mods.toml, plus its language files. */
    private static List<Class<?>> classesBeside(URL toml) throws IOException, ClassNotFoundException {
        List<String> names = new ArrayList<>();
        if ("jar".equals(toml.getProtocol())) {
            try (JarFile jar = ((JarURLConnection) toml.openConnection()).getJarFile()) {
                for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                    String name = e.nextElement().getName();
                    if (name.endsWith(".class") || name.endsWith("/lang/en_us.json")) {
                        names.add(name);
                    }
                }
            }
        } else {
            Path root = Path.of(toml.getPath()).getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                files.map(p -> root.relativize(p).toString().replace('\\', '/'))
                        .filter(n -> n.endsWith(".class") || n.endsWith("/lang/en_us.json")).forEach(names::add);
            }
        }
        List<Class<?>> classes = new ArrayList<>();
        ClassLoader loader = Host.class.getClassLoader();
        for (String name : names) {
            if (name.endsWith(".json")) {
                try (InputStream in = loader.getResourceAsStream(name)) {
                    Map<String, String> lang = GSON.fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8),
                            new TypeToken<Map<String, String>>() { }.getType());
                    Component.TRANSLATIONS.putAll(lang);
                }
            } else if (!name.contains("-") && !name.startsWith("META-INF")) {
                classes.add(Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, loader));
            }
        }
        return classes;
    }

    // ---- players ----

    public ServerPlayer player(String name) {
        Client client = clients.get(name);
        return client == null ? null : client.player;
    }

    public Minecraft client(String name) {
        return clients.get(name).minecraft;
    }

    private Path playerFile(UUID id) {
        return server.getRunDir().resolve("playerdata").resolve(id + ".dat");
    }

    private Path opsFile() {
        return server.getRunDir().resolve("ops.txt");
    }

    private static void atWorldSpawn(ServerPlayer player) {
        player.setPos(0.5, 64, 0.5);
    }

    private ServerPlayer newPlayer(GameProfile profile) {
        return new ServerPlayer(server, server.m_129783_(), profile);
    }

    private void join(String name) throws IOException {
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        ServerPlayer player = newPlayer(profile);
        CompoundTag saved = NbtIo.read(playerFile(profile.getId()));
        if (saved != null) {
            player.loadData(saved);
            ServerLevel level = server.m_129880_(MinecraftServer.dimension(saved.m_128461_("Dimension")));
            player.setLevel(level == null ? server.m_129783_() : level);
        } else {
            atWorldSpawn(player);
        }
        if (Files.exists(opsFile()) && Files.readAllLines(opsFile()).contains(name)) {
            // Level 2 is given, where a vanilla server gives ops the op-permission-level from
            // server.properties, 4 by default; the op list here is ops.txt with one name per line,
            // not ops.json.
            player.setPermissionLevel(2);
        }
        Client client = new Client();
        client.player = player;
        client.minecraft.f_91074_ = new LocalPlayer(player.m_9236_(), profile);
        client.minecraft.connection = new ClientPacketListener();
        clients.put(name, client);
        acting = client;
        // Minecraft.getInstance answers for the acting player's client, swapped on join, as and
        // leave; in the game there is one client per process.
        Minecraft.setInstance(client.minecraft);
        player.m_284548_().addEntity(player);
        server.m_6846_().add(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    private void save(ServerPlayer player) throws IOException {
        NbtIo.write(player.saveData(), playerFile(player.m_20148_()));
    }

    private void leave(String name) throws IOException {
        Client client = clients.remove(name);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(client.player));
        save(client.player);
        server.m_6846_().remove(client.player);
        client.player.m_284548_().removeEntity(client.player);
        if (acting == client) {
            acting = clients.isEmpty() ? null : clients.values().iterator().next();
            Minecraft.setInstance(acting == null ? null : acting.minecraft);
        }
    }

    /** kill NAME or UUID (as spawn prints it): the acting player kills it. A player respawns. */
    private void kill(String target, StringBuilder out) {
        Client client = clients.get(target);
        Entity entity = client != null ? client.player : acting.player.m_284548_().allEntities().stream()
                .filter(e -> e.m_20148_().toString().equals(target)).findFirst().orElse(null);
        if (entity == null) {
            out.append("No player or entity ").append(target).append(".\n");
            return;
        }
        if (MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(acting.player, entity))) {
            return;
        }
        if (entity instanceof LivingEntity living) {
            living.hurt(new DamageSource("player", acting.player, acting.player), Float.MAX_VALUE);
        } else {
            entity.remove(Entity.RemovalReason.KILLED);
        }
        if (client != null && client.player.isDeadOrDying()) {
            respawn(client);
        }
    }

    /** The dead player comes back as a new entity, as on a server: clone, then respawn. */
    private void respawn(Client client) {
        ServerPlayer old = client.player;
        old.m_284548_().removeEntity(old);
        server.m_6846_().remove(old);
        ServerPlayer fresh = newPlayer(old.m_36316_());
        ServerLevel level = server.m_129880_(old.getRespawnDimension());
        fresh.setLevel(level == null ? server.m_129783_() : level);
        // The saved respawn point is used as it is, without the check vanilla makes that the bed
        // or anchor is still there.
        if (old.m_8961_() != null) {
            fresh.setPos(old.m_8961_().m_123341_() + 0.5, old.m_8961_().m_123342_(), old.m_8961_().m_123343_() + 0.5);
            fresh.m_9158_(old.getRespawnDimension(), old.m_8961_(), old.getRespawnAngle(), old.isRespawnForced(), false);
        } else {
            atWorldSpawn(fresh);
        }
        fresh.setPermissionLevel(old.getPermissionLevel());
        // Only the permission level and the received messages carry over before the Clone event;
        // vanilla's clone copies more, such as the ender chest.
        fresh.received.addAll(old.received);
        client.player = fresh;
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(fresh, old, true));
        fresh.m_284548_().addEntity(fresh);
        server.m_6846_().add(fresh);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(fresh, false));
    }

    /** break X Y Z, or place X Y Z with the held item as the block: the block event, then the change unless cancelled. */
    private void block(String verb, String rest, StringBuilder out) {
        String[] p = rest.split(" +");
        BlockPos pos = new BlockPos(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
        ServerPlayer player = acting.player;
        ServerLevel level = player.m_284548_();
        ItemStack held = player.m_21205_();
        boolean breaking = verb.equals("break");
        if (!breaking && held.m_41619_()) {
            out.append("Nothing in hand to place.\n");
            return;
        }
        // The placed block is a new Block named by the held item's registry id, not the block a
        // vanilla BlockItem carries, so items with no block of their own are placed too.
        BlockState state = breaking ? level.m_8055_(pos)
                : new Block(ForgeRegistries.ITEMS.getKey(held.m_41720_()).toString()).defaultBlockState();
        if (MinecraftForge.EVENT_BUS.post(breaking ? new BlockEvent.BreakEvent(level, pos, state, player)
                : new BlockEvent.EntityPlaceEvent(level, pos, state, player))) {
            return;
        }
        // Breaking only sets air: no drops, experience or tool wear follow, unlike vanilla
        // survival breaking.
        level.setBlock(pos, breaking ? Blocks.AIR.defaultBlockState() : state);
        if (!breaking) {
            // One item is used up whatever the game mode, where vanilla keeps the stack in
            // creative.
            held.m_41774_(1);
        }
    }

    private void deliver(Client client) {
        while (!client.inbox.isEmpty()) {
            client.inbox.poll().run();
        }
    }

    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, server));
            server.tick();
            // Only the END phase of PlayerTickEvent is posted, and no level tick events; Forge
            // posts START and END for each player and each level.
            for (ServerPlayer player : List.copyOf(server.m_6846_().m_11314_())) {
                MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
            }
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, server));
        }
    }

    /** Saves the players and the saved data, as on quit. */
    public void stop() throws IOException {
        for (Client client : clients.values()) {
            save(client.player);
        }
        server.saveAll();
    }

    // ---- the console verbs ----

    /** Runs one console line as the acting player and returns what that player sees. */
    public String run(String line) {
        String input = line.trim();
        String[] words = input.split(" +", 3);
        String verb = words[0];
        String arg = words.length > 1 ? words[1] : "";
        String rest = input.indexOf(' ') < 0 ? "" : input.substring(input.indexOf(' ') + 1);
        StringBuilder out = new StringBuilder();
        try {
            if (!verb.equals("join") && !verb.equals("tick") && !verb.equals("quit") && !verb.isEmpty() && acting == null) {
                return "Nobody is online: join NAME first.\n";
            }
            switch (verb) {
                case "" -> { }
                case "join" -> join(arg);
                case "leave" -> leave(arg);
                case "as" -> {
                    Client client = clients.get(arg);
                    if (client == null) {
                        return arg + " is not online.\n";
                    }
                    acting = client;
                    Minecraft.setInstance(client.minecraft);
                    deliver(client);
                }
                case "op" -> {
                    // Operators are kept in the run folder, as a server keeps its op list.
                    clients.get(arg).player.setPermissionLevel(2);
                    Files.writeString(opsFile(), arg + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                }
                case "say" -> say(rest);
                case "key" -> {
                    for (KeyMapping key : KEYS) {
                        if (key.keyCode() == Character.toUpperCase(arg.charAt(0))) {
                            key.press();
                        }
                    }
                    // One END-phase client tick follows the key press, with no START phase and no
                    // key release; Forge posts both phases on every client tick.
                    MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
                }
                case "screen" -> screen(out);
                case "click" -> click(rest, out);
                case "type" -> {
                    List<EditBox> boxes = widgets(EditBox.class);
                    int index = Integer.parseInt(arg) - 1;
                    if (index < 0 || index >= boxes.size()) {
                        out.append("There is no edit box ").append(arg).append(".\n");
                    } else {
                        boxes.get(index).type(words.length > 2 ? words[2] : "");
                    }
                }
                case "esc" -> {
                    Screen screen = acting.minecraft.f_91080_;
                    if (screen != null && screen.m_6913_()) {
                        screen.m_7379_();
                    }
                }
                case "hud" -> hud(out);
                case "scroll" -> scroll(Double.parseDouble(arg), words.length > 2 ? words[2] : "", out);
                case "give", "craft", "smelt" -> {
                    Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(arg));
                    if (item == null) {
                        return "Unknown item: " + arg + "\n";
                    }
                    ItemStack stack = new ItemStack(item, words.length > 2 ? Integer.parseInt(words[2].trim()) : 1);
                    if (!verb.equals("give")) {
                        // Taking the result from a crafting table or a furnace: the event, then the stack as hovered.
                        MinecraftForge.EVENT_BUS.post(verb.equals("craft") ? new PlayerEvent.ItemCraftedEvent(acting.player, stack)
                                : new PlayerEvent.ItemSmeltedEvent(acting.player, stack));
                        hover(stack, out);
                    }
                    if (!acting.player.m_150109_().m_36054_(stack)) {
                        acting.player.m_36176_(stack, false);
                    }
                }
                case "pos" -> {
                    String[] p = rest.split(" +");
                    ServerLevel level = p.length > 3 ? server.m_129880_(MinecraftServer.dimension(p[3])) : acting.player.m_284548_();
                    if (level == null) {
                        return "Unknown dimension: " + p[3] + "\n";
                    }
                    acting.player.m_8999_(level, Double.parseDouble(p[0]), Double.parseDouble(p[1]), Double.parseDouble(p[2]), 0, 0);
                }
                case "spawn" -> {
                    EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(arg));
                    Entity entity = type == null ? null : type.m_20615_(acting.player.m_9236_());
                    if (entity == null) {
                        return "Unknown entity: " + arg + "\n";
                    }
                    entity.setPos(acting.player.m_20185_(), acting.player.m_20186_(), acting.player.m_20189_());
                    if (!acting.player.m_9236_().m_7967_(entity)) {
                        return arg + " was refused by the level.\n";
                    }
                    out.append("Spawned ").append(arg).append(" (").append(entity.m_20148_()).append(").\n");
                }
                case "kill" -> kill(arg, out);
                case "hurt" -> {
                    acting.player.hurt(new DamageSource("fall", null, null), Float.parseFloat(arg));
                    if (acting.player.isDeadOrDying()) {
                        respawn(acting);
                    }
                }
                case "hold" -> {
                    // The number keys pick a hotbar slot; the game then shows the held stack's name above the hotbar.
                    int slot = Integer.parseInt(arg);
                    if (slot < 1 || slot > 9) {
                        return "There is no hotbar slot " + arg + ": the hotbar has slots 1 to 9.\n";
                    }
                    acting.player.m_150109_().selected = slot - 1;
                    ItemStack held = acting.player.m_21205_();
                    if (!held.m_41619_()) {
                        out.append(held.m_41786_().getString()).append('\n');
                    }
                }
                case "break", "place" -> block(verb, rest, out);
                case "use" -> {
                    ServerPlayer p = acting.player;
                    if (!MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(p, InteractionHand.MAIN_HAND))) {
                        // The stack returned by use is dropped, so an item whose use gives back a
                        // new stack keeps the old one in hand; vanilla puts the result in the
                        // hand.
                        p.m_21205_().m_41720_().m_7203_(p.m_9236_(), p, InteractionHand.MAIN_HAND);
                    }
                }
                case "tick" -> tick(arg.isEmpty() ? 1 : Integer.parseInt(arg));
                case "quit" -> stop();
                default -> {
                    if (!verb.startsWith("/")) {
                        return "Unknown verb: " + verb + "\n";
                    }
                    ServerPlayer player = acting.player;
                    server.getCommands().performPrefixedCommand(new CommandSourceStack(player, server, player.getPermissionLevel()), input);
                }
            }
        } catch (RuntimeException | IOException e) {
            out.append("Failed: ").append(e).append('\n');
        }
        if (acting != null) {
            drain(acting.player.received, out);
            drain(acting.minecraft.f_91074_.received, out);
        }
        return out.toString();
    }

    private static void drain(List<String> seen, StringBuilder out) {
        for (String s : seen) {
            out.append(s).append('\n');
        }
        seen.clear();
    }

    private void say(String text) {
        ServerPlayer player = acting.player;
        String name = player.m_36316_().getName();
        ServerChatEvent event = new ServerChatEvent(player, name, text, Component.m_237113_(text));
        if (!MinecraftForge.EVENT_BUS.post(event)) {
            server.m_6846_().m_240416_(Component.m_237113_("<" + name + "> ").m_7220_(event.getMessage()), false);
        }
    }

    private <T> List<T> widgets(Class<T> type) {
        List<T> found = new ArrayList<>();
        Screen screen = acting.minecraft.f_91080_;
        if (screen != null) {
            for (GuiEventListener child : screen.m_6702_()) {
                if (type.isInstance(child)) {
                    found.add(type.cast(child));
                }
            }
        }
        return found;
    }

    private void screen(StringBuilder out) {
        Screen screen = acting.minecraft.f_91080_;
        if (screen == null) {
            out.append("No screen is open.\n");
            return;
        }
        GuiGraphics graphics = frame();
        out.append("== ").append(screen.getClass().getSimpleName()).append(" ==\n");
        for (String text : graphics.lines()) {
            out.append(text).append('\n');
        }
        int box = 0;
        for (AbstractWidget widget : widgets(AbstractWidget.class)) {
            if (widget instanceof EditBox edit) {
                out.append("[edit ").append(++box).append("] \"").append(edit.m_94155_()).append('"');
            } else {
                out.append("[button] ").append(widget.m_6035_().getString());
            }
            out.append(widget.f_93623_ ? "" : " (inactive)").append(widget.f_93624_ ? "" : " (hidden)").append('\n');
        }
    }

    /** The visible widget with this label, or null. */
    private AbstractWidget labelled(String label) {
        for (AbstractWidget widget : widgets(AbstractWidget.class)) {
            if (widget.f_93624_ && widget.m_6035_().getString().trim().equalsIgnoreCase(label.trim())) {
                return widget;
            }
        }
        return null;
    }

    private void click(String label, StringBuilder out) {
        frame();
        AbstractWidget widget = labelled(label);
        if (widget == null) {
            out.append("No button labelled ").append(label).append(".\n");
        } else if (!widget.f_93623_) {
            out.append(label).append(" is inactive.\n");
        } else {
            double x = widget.m_252754_() + widget.m_5711_() / 2.0;
            double y = widget.m_252907_() + widget.m_93694_() / 2.0;
            Screen screen = acting.minecraft.f_91080_;
            screen.m_6375_(x, y, 0);
            screen.m_6348_(x, y, 0);
        }
    }

    /** One drawn frame, as the game draws between inputs (screens update their buttons there). */
    private GuiGraphics frame() {
        GuiGraphics graphics = new GuiGraphics();
        Screen screen = acting.minecraft.f_91080_;
        if (screen != null) {
            screen.m_88315_(graphics, -1, -1, 0);
        }
        return graphics;
    }

    /** Mouse wheel: N notches (up is positive) over the visible widget LABEL, or the screen's centre. */
    private void scroll(double notches, String label, StringBuilder out) {
        Screen screen = acting.minecraft.f_91080_;
        if (screen == null) {
            out.append("No screen is open.\n");
            return;
        }
        frame();
        AbstractWidget widget = label.isBlank() ? null : labelled(label);
        if (!label.isBlank() && widget == null) {
            out.append("No button labelled ").append(label).append(".\n");
            return;
        }
        double x = widget == null ? screen.f_96543_ / 2.0 : widget.m_252754_() + widget.m_5711_() / 2.0;
        double y = widget == null ? screen.f_96544_ / 2.0 : widget.m_252907_() + widget.m_93694_() / 2.0;
        screen.m_6050_(x, y, notches);
    }

    /** What hovering the stack shows: its name, the item's own lines, then those added through ItemTooltipEvent. */
    private void hover(ItemStack stack, StringBuilder out) {
        // Vanilla's tooltip also holds lines such as enchantments and attribute modifiers; only
        // these three sources are shown here.
        List<Component> lines = new ArrayList<>();
        lines.add(stack.m_41786_());
        stack.m_41720_().m_7373_(stack, acting.minecraft.f_91074_.m_9236_(), lines, TooltipFlag.NORMAL);
        MinecraftForge.EVENT_BUS.post(new ItemTooltipEvent(stack, acting.minecraft.f_91074_, lines));
        for (Component line : lines) {
            out.append(line.getString()).append('\n');
        }
    }

    private void hud(StringBuilder out) {
        GuiGraphics graphics = new GuiGraphics();
        Minecraft minecraft = acting.minecraft;
        // The vanilla health bar: a heart per 2 health.
        out.append(String.format(Locale.ROOT, "[vanilla health] %.1f / %.0f hearts\n",
                acting.player.m_21223_() / 2, Math.ceil(acting.player.m_21233_() / 2)));
        for (MobEffectInstance effect : acting.player.m_21220_()) {
            out.append("[vanilla effect] ").append(effect.getEffect().m_19482_().getString()).append(", ")
                    .append(effect.getDuration() / 20).append(" s left\n");
        }
        // Only the experience bar goes through RenderGuiOverlayEvent.Pre, so the health and effect
        // lines are printed whatever listeners do, whereas Forge posts Pre and Post for every
        // overlay.
        boolean replaced = MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Pre(minecraft.window, graphics,
                VanillaGuiOverlay.EXPERIENCE_BAR.type()));
        if (!replaced) {
            out.append("[vanilla experience bar]\n");
        }
        for (String text : graphics.lines()) {
            out.append(text).append('\n');
        }
    }
}
