/*
 * Stand-in for the host program's start (Minecraft with Fabric Loader, not rebuilt): reads
 * fabric.mod.json, creates the client entrypoint and calls onInitializeClient(), then plays the
 * game's side from typed lines (standard input, or the file named as the first argument). It does
 * the host's part and no more; the game's output is printed as [chat], [to server], [sound] lines.
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.zigythebird.playeranimcore.animation.Animation;
import io.github.kosmx.emotes.main.network.ClientEmotePlay;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.dimaskama.mcef.api.MCEFApi;
import net.dimaskama.mcef.api.MCEFBrowser;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.component.DataComponents;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.phys.EntityHitResult;

public final class Launcher {
    private Launcher() {
    }

    public static final Minecraft MC = Minecraft.getInstance();
    public static final CommandDispatcher<FabricClientCommandSource> DISPATCHER = new CommandDispatcher<>();
    private static final FabricClientCommandSource SOURCE = new FabricClientCommandSource();

    public static void main(String[] args) throws Exception {
        start(Path.of(System.getProperty("parkmod.gameDir", "run")));
        try (BufferedReader in = args.length > 0 ? Files.newBufferedReader(Path.of(args[0]))
                : new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) run(line);
        }
        System.exit(0);
    }

    /** Loads the mod as Fabric Loader would and opens the title screen. */
    public static void start(Path gameDir) throws Exception {
        FabricLoader loader = FabricLoader.getInstance();
        loader.gameDir = gameDir;
        loader.addMod("minecraft", "Minecraft", "26.1");
        loader.addMod("emotecraft", "Emotecraft", "stand-in");
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        JsonObject mod;
        try (Reader r = new InputStreamReader(cl.getResourceAsStream("fabric.mod.json"), StandardCharsets.UTF_8)) {
            mod = JsonParser.parseReader(r).getAsJsonObject();
        }
        loader.addMod(mod.get("id").getAsString(), mod.get("name").getAsString(), mod.get("version").getAsString());
        try (var lang = cl.getResourceAsStream("assets/" + mod.get("id").getAsString() + "/lang/en_us.json")) {
            if (lang != null) JsonParser.parseReader(new InputStreamReader(lang, StandardCharsets.UTF_8)).getAsJsonObject()
                    .entrySet().forEach(e -> Language.STRINGS.put(e.getKey(), e.getValue().getAsString()));
        }
        // Each client entrypoint must be a plain class-name string; Fabric Loader also accepts
        // objects naming a language adapter, which getAsString here would reject.
        for (var entry : mod.getAsJsonObject("entrypoints").getAsJsonArray("client")) {
            ((ClientModInitializer) Class.forName(entry.getAsString(), true, cl).getDeclaredConstructor().newInstance())
                    .onInitializeClient();
        }
        // Commands are registered once at startup with a null build context; Fabric API registers
        // them when joining a world and passes a real CommandBuildContext.
        for (ClientCommandRegistrationCallback c : ClientCommandRegistrationCallback.EVENT.handlers()) c.register(DISPATCHER, null);
        MC.setScreen(new TitleScreen());
    }

    /** One line of the game's side; see the README for the words. */
    public static void run(String line) throws Exception {
        String[] w = line.trim().split("\\s+");
        String rest = line.trim().contains(" ") ? line.trim().substring(line.trim().indexOf(' ') + 1) : "";
        if (MC.screen == null && List.of("click", "scroll", "widgets").contains(w[0])) {
            System.out.println("[host] no screen is open");
            return;
        }
        switch (w[0]) {
            case "join" -> MC.joinServer(new ServerData(w[1], w[1], ServerData.Type.OTHER));
            case "leave" -> MC.disconnect();
            case "server" -> gameMessage(Component.literal(rest));
            case "link" -> gameMessage(Component.literal(rest.substring(w[1].length()).trim())
                    .withStyle(net.minecraft.network.chat.Style.EMPTY.withClickEvent(new ClickEvent.OpenUrl(URI.create(w[1])))));
            case "chat" -> chatMessage(Component.literal("<" + w[1] + "> " + rest.substring(w[1].length()).trim()));
            case "say" -> say(rest);
            case "sidebar" -> {
                List<String> parts = Arrays.stream(rest.split("\\|")).map(String::trim).toList();
                MC.level.getScoreboard().setSidebar(parts.get(0), parts.subList(1, parts.size()));
            }
            case "team" -> MC.level.getScoreboard().addPlayerTeam(w[1]).setPlayerPrefix(Component.literal(rest.substring(w[1].length()).trim()));
            case "tick" -> tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
            case "key" -> {
                int code = w[1].length() == 1 ? Character.toUpperCase(w[1].charAt(0)) : Integer.parseInt(w[1]);
                if (MC.screen != null) MC.screen.keyPressed(new KeyEvent(code, 0, 0));
                else KeyMapping.click(code);
            }
            case "screen" -> MC.setScreen(switch (w[1]) {
                case "title" -> new TitleScreen();
                case "multiplayer" -> new JoinMultiplayerScreen(MC.screen);
                default -> null;
            });
            case "container" -> {
                List<String> parts = Arrays.stream(rest.split("\\|")).map(String::trim).toList();
                ChestMenu menu = new ChestMenu();
                ItemStack stack = new ItemStack(new Item("minecraft:paper"), Component.literal(parts.get(0)));
                stack.set(DataComponents.LORE, new ItemLore(parts.subList(1, parts.size()).stream()
                        .map(s -> (Component) Component.literal(s)).toList()));
                menu.slots.add(new Slot(stack, 8, 18));
                MC.setScreen(new ContainerScreen(menu, Component.literal("Container")));
            }
            case "click" -> MC.screen.mouseClicked(new MouseButtonEvent(Double.parseDouble(w[1]), Double.parseDouble(w[2]), 0), false);
            case "scroll" -> MC.screen.mouseScrolled(Double.parseDouble(w[1]), Double.parseDouble(w[2]), 0, Double.parseDouble(w[3]));
            case "widgets" -> MC.screen.widgets.forEach(x -> System.out.println("[widget] " + x.getClass().getSimpleName()
                    + " \"" + x.getMessage().getString() + "\" at " + x.getX() + "," + x.getY() + (x.visible ? "" : " hidden")));
            case "entity" -> {
                Entity e = new Entity(Integer.parseInt(w[1]), new EntityType(Identifier.withDefaultNamespace(w[2])), UUID.randomUUID());
                place(e, w, 3);
                if (w.length > 6) e.getEntityData().values.add(new SynchedEntityData.DataValue<>(8,
                        new ItemStack(new Item("minecraft:leather_horse_armor"), Component.literal(w[6]))
                                .set(DataComponents.ITEM_MODEL, parseId(w[6]))));
                MC.level.addEntity(e);
            }
            case "player" -> {
                AbstractClientPlayer p = new AbstractClientPlayer(MC.level.entities.size() + 100,
                        UUID.nameUUIDFromBytes(w[1].getBytes(StandardCharsets.UTF_8)), w[1]);
                place(p, w, 2);
                MC.level.addEntity(p);
            }
            case "move" -> place(MC.player, w, 1);
            case "ride" -> MC.player.startRiding(MC.level.getEntity(Integer.parseInt(w[1])));
            case "dismount" -> MC.player.stopRiding();
            case "use" -> {
                Entity target = MC.level.getEntity(Integer.parseInt(w[1]));
                for (UseEntityCallback c : UseEntityCallback.EVENT.handlers()) {
                    c.interact(MC.player, MC.level, InteractionHand.MAIN_HAND, target, new EntityHitResult(target));
                }
            }
            case "emote" -> ClientEmotePlay.clientStartLocalEmote(new Animation(
                    UUID.nameUUIDFromBytes(w[1].getBytes(StandardCharsets.UTF_8)), w[1]), 0);
            case "browser" -> {
                for (MCEFBrowser b : MCEFApi.browsers()) {
                    if (w[1].equals("console")) b.console(rest.substring(w[1].length()).trim());
                    else System.out.println("[browser] " + b.url() + " " + b.pageStatus() + ", " + b.scripts().size() + " scripts");
                }
            }
            case "suggest" -> System.out.println("[suggest] " + DISPATCHER.suggest(rest, SOURCE));
            case "png" -> frame().save(Path.of(w[1]));
            case "sleep" -> Thread.sleep(Long.parseLong(w[1]));
            case "", "#" -> { }
            default -> System.out.println("[host] unknown line: " + line);
        }
        MC.runTasks();
    }

    private static void place(Entity e, String[] w, int from) {
        e.x = Double.parseDouble(w[from]);
        e.y = Double.parseDouble(w[from + 1]);
        e.z = Double.parseDouble(w[from + 2]);
        if (w.length > from + 3 && e instanceof AbstractClientPlayer) e.yRot = Float.parseFloat(w[from + 3]);
    }

    private static Identifier parseId(String s) {
        int colon = s.indexOf(':');
        return colon < 0 ? Identifier.withDefaultNamespace(s) : Identifier.fromNamespaceAndPath(s.substring(0, colon), s.substring(colon + 1));
    }

    /** A server line: shown unless an ALLOW_GAME listener refuses it. */
    public static void gameMessage(Component message) {
        boolean allowed = true;
        // Every ALLOW_GAME listener runs even after one refuses, whereas Fabric API stops at the
        // first that returns false.
        for (var l : ClientReceiveMessageEvents.ALLOW_GAME.handlers()) allowed &= l.allowReceiveGameMessage(message, false);
        for (var l : (allowed ? ClientReceiveMessageEvents.GAME : ClientReceiveMessageEvents.GAME_CANCELED).handlers()) {
            l.onReceiveGameMessage(message, false);
        }
        if (allowed) MC.gui.addMessage(message);
        else System.out.println("[hidden] " + message.getString());
    }

    public static void chatMessage(Component message) {
        boolean allowed = true;
        // Listeners get null for the signed message, sender and bound type, and all of them run
        // even after a refusal, unlike Fabric API, which stops at the first false.
        for (var l : ClientReceiveMessageEvents.ALLOW_CHAT.handlers()) allowed &= l.allowReceiveChatMessage(message, null, null, null, Instant.now());
        // A refused line fires no CHAT_CANCELED event, which Fabric API would send.
        if (!allowed) {
            System.out.println("[hidden] " + message.getString());
            return;
        }
        for (var l : ClientReceiveMessageEvents.CHAT.handlers()) l.onReceiveChatMessage(message, null, null, null, Instant.now());
        MC.gui.addMessage(message);
    }

    /** The player's typed line: a client command runs here, anything else goes to the server. */
    public static void say(String text) {
        if (!text.startsWith("/")) {
            // Only CHAT listeners see outgoing chat; Fabric API first consults ALLOW_CHAT and
            // MODIFY_CHAT listeners, which could block or rewrite the text.
            for (var l : ClientSendMessageEvents.CHAT.handlers()) l.onSendChatMessage(text);
            MC.getConnection().sendChat(text);
            return;
        }
        String command = text.substring(1);
        if (DISPATCHER.hasCommand(command.split(" ")[0], SOURCE)) {
            try {
                DISPATCHER.execute(command, SOURCE);
            } catch (CommandSyntaxException e) {
                SOURCE.sendError(Component.literal(e.getMessage()));
            }
            return;
        }
        // Likewise no ALLOW_COMMAND or MODIFY_COMMAND step runs before the COMMAND listeners and
        // the send.
        for (var l : ClientSendMessageEvents.COMMAND.handlers()) l.onSendCommandMessage(command);
        if (MC.getConnection() != null) MC.getConnection().sendCommand(command);
        else SOURCE.sendError(Component.literal("Unknown command: " + command));
    }

    public static void tick(int n) {
        for (int i = 0; i < n; i++) {
            MC.runTasks();
            // Only END_CLIENT_TICK fires; Fabric API also fires START_CLIENT_TICK at the start of
            // each tick.
            for (ClientTickEvents.EndTick l : ClientTickEvents.END_CLIENT_TICK.handlers()) l.onEndTick(MC);
            MC.getSoundManager().tick();
        }
        MC.runTasks();
    }

    /** One frame: the HUD in a world, then the open screen. */
    public static GuiGraphicsExtractor frame() {
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(MC.getWindow().getGuiScaledWidth(), MC.getWindow().getGuiScaledHeight());
        if (MC.level != null) HudElementRegistry.extractAll(g);
        if (MC.screen != null) MC.screen.extractRenderState(g, 0, 0, 0);
        return g;
    }
}
