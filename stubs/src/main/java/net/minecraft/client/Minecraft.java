// Stand-in for the Minecraft client (a host program, not rebuilt): only the members the mod calls.
package net.minecraft.client;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.sounds.SoundManager;

public class Minecraft {
    // The player's name: -Dstandin.user lets two launchers play two players.
    private static final String NAME = System.getProperty("standin.user", "Player");
    private static final Minecraft INSTANCE = new Minecraft();

    public final Gui gui = new Gui();
    public final Font font = new Font();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    public final Options options = new Options();
    public Screen screen;
    public LocalPlayer player;
    public ClientLevel level;
    public MultiPlayerGameMode gameMode;
    private ServerData currentServer;
    private ClientPacketListener connection;
    private final SoundManager soundManager = new SoundManager();
    /**
     * The scaled GUI size is fixed at 480 by 270 here, whereas in Minecraft it follows the window
     * size and GUI scale.
     */
    private final Window window = new Window(480, 270);
    /**
     * The id is hashed from the bare name bytes without the "OfflinePlayer:" prefix that Minecraft
     * uses for offline ids, so it differs from the id an offline server gives this name.
     */
    private final User user = new User(NAME, UUID.nameUUIDFromBytes(NAME.getBytes()), "offline-token");
    private final Queue<Runnable> tasks = new ArrayDeque<>();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public ServerData getCurrentServer() {
        return currentServer;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public Window getWindow() {
        return window;
    }

    public User getUser() {
        return user;
    }

    public Services services() {
        return new Services(new SessionService());
    }

    /** Queued for the client thread; the host runs the queue on every tick. */
    public synchronized void execute(Runnable task) {
        tasks.add(task);
    }

    public void runTasks() {
        Runnable task;
        while ((task = nextTask()) != null) task.run();
    }

    private synchronized Runnable nextTask() {
        return tasks.poll();
    }

    public void setScreen(Screen next) {
        if (next == null && level == null) next = new TitleScreen();
        Screen old = screen;
        if (old != null) {
            old.removed();
            for (var l : old.removeEvent.handlers()) l.onRemove(old);
        }
        screen = next;
        if (next != null) next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    /** Host: the join finishes at once, with the player in a fresh level. */
    public void joinServer(ServerData data) {
        if (connection != null) disconnect();
        currentServer = data;
        connection = new ClientPacketListener();
        level = new ClientLevel();
        gameMode = new MultiPlayerGameMode();
        player = new LocalPlayer(1, user.getProfileId(), user.getName(), connection);
        level.addEntity(player);
        connection.online.add(new net.minecraft.client.multiplayer.PlayerInfo(
                new com.mojang.authlib.GameProfile(user.getProfileId(), user.getName())));
        setScreen(null);
        System.out.println("[host] joined " + data.ip);
        for (var l : ClientPlayConnectionEvents.JOIN.handlers()) l.onPlayReady(connection, null, this);
    }

    public void disconnect() {
        if (connection == null) return;
        for (var l : ClientPlayConnectionEvents.DISCONNECT.handlers()) l.onPlayDisconnect(connection, this);
        System.out.println("[host] left " + currentServer.ip);
        currentServer = null;
        connection = null;
        level = null;
        player = null;
        gameMode = null;
        setScreen(new TitleScreen());
    }

    public static class KeyboardHandler {
        public String clipboard = "";

        public void setClipboard(String text) {
            clipboard = text;
            System.out.println("[clipboard] " + text.length() + " characters");
        }
    }

    public static class Options {
        public void save() {
            System.out.println("[options] saved");
        }
    }

    public record Window(int getGuiScaledWidth, int getGuiScaledHeight) {
    }

    public record Services(SessionService sessionService) {
    }

    /** Sign-in service: a plain stand-in that records the join and accepts it. */
    public static class SessionService {
        /**
         * Nothing is sent and no AuthenticationException can occur, unlike authlib's session
         * service, which calls the session server and throws when the join is refused.
         */
        public void joinServer(UUID profile, String accessToken, String serverId) {
            System.out.println("[session] " + profile + " joined server id " + serverId);
        }
    }
}
