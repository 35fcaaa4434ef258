package com.ralrarex.visionsfantastic.listeners;

import com.ralrarex.visionsfantastic.config.ParkConfig;
import com.ralrarex.visionsfantastic.utils.ServerGate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

public final class AutoGreeter {
    private AutoGreeter() {}

    private static final String[] RESPONSES = {
            "Welcome!", "Welcome to ImagineFun!", "Welcome in to IF!", "Hey hey welcome!",
            "Welcome, enjoy the magic!", "Welcome to the park!", "Hiya, welcome to ImagineFun!",
            "Welcome! Have a magical day!", "Welcome aboard!", "Hey, welcome to IF!",
            "Welcome! Glad you're here!", "Welcome, have fun exploring!", "Welcome to the magic!",
            "Hello and welcome!", "Welcome! Enjoy the rides!", "Welcome to ImagineFun, have a blast!",
            "Heyo, welcome in!", "Welcome! Make some memories!", "Welcome, the park is all yours!",
            "Welcome! Have a magical time!", "Welcome to IF, enjoy your stay!", "Hi there, welcome!",
            "Welcome! So glad you could make it!", "Welcome to the most magical server!", "Welcome, welcome!"
    };

    private static final List<String> bag = new ArrayList<>();
    private static String lastUsed = null;

    private static final Pattern WELCOME = Pattern.compile(
            "(?i)^\\s*(?:IF:\\s*)?welcome\\s+(\\S+)\\s+to\\s+imaginefun\\s*!?\\s*$");

    // --- Timing (20 ticks = 1 second) ---
    private static final int MIN_DELAY_TICKS = 40;   // 2-5s human reaction, never instant
    private static final int MAX_DELAY_TICKS = 100;

    // --- Activity + anti-spam ---
    private static final long IDLE_LIMIT_MS = 5 * 60_000L; // >5 min no activity = AFK
    private static final long MIN_GAP_MS = 15_000L;        // never two greets within 15s
    private static final double MOVE_THRESHOLD = 0.1;      // must move/look to count as active
    private static final boolean COUNT_LOOKING_AS_ACTIVITY = false; // true = turning camera also counts

    private static int pendingTicks = 0;
    private static String pendingName = "";
    private static long lastSentMs = 0L;
    private static boolean haveLast;
    private static double lastX, lastY, lastZ;
    private static float lastYaw, lastPitch;
    private static long lastActiveMs;

    private static final String PUBLIC_CHAT_COMMAND = "chat";

    public static void init() {
        ClientTickEvents.END_CLIENT_TICK.register(AutoGreeter::tick);
        ClientReceiveMessageEvents.GAME.register(AutoGreeter::onMessage);
        ClientReceiveMessageEvents.GAME_CANCELED.register(AutoGreeter::onMessage);
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> reset());
    }

    private static void onMessage(Component message, boolean overlay) {
        if (overlay || !ParkConfig.autoGreet || !ServerGate.isActive()) return;
        Matcher m = WELCOME.matcher(clean(message.getString()));
        if (!m.matches()) return;

        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null) return;

        String name = sanitizeName(m.group(1));
        if (name.equalsIgnoreCase(sanitizeName(player.getName().getString()))) return; // own join
        if (!recentlyMoved()) return;    // idle/AFK gate
        if (pendingTicks > 0) return;    // no stacked greets from a join burst
        if (System.currentTimeMillis() - lastSentMs < MIN_GAP_MS) return; // global cooldown

        pendingName = name;
        pendingTicks = ThreadLocalRandom.current().nextInt(MIN_DELAY_TICKS, MAX_DELAY_TICKS + 1);
    }

    private static void tick(Minecraft mc) {
        LocalPlayer player = mc.player;
        if (player == null) {
            reset();
            return;
        }

        trackActivity(player);

        if (pendingTicks <= 0) return;
        if (--pendingTicks > 0) return;

        fire(mc, player);
    }

    private static void fire(Minecraft mc, LocalPlayer player) {
        if (!ParkConfig.autoGreet || !ServerGate.isActive()) return;
        if (!recentlyMoved()) return; // they may have gone AFK during the delay

        String text = nextResponse().replace("{name}", pendingName.isEmpty() ? "friend" : pendingName).trim();
        if (text.isEmpty() || text.startsWith("/")) return;

        if (PUBLIC_CHAT_COMMAND.isEmpty()) {
            player.connection.sendChat(text);
        } else {
            player.connection.sendCommand(PUBLIC_CHAT_COMMAND + " " + text);
        }
        lastSentMs = System.currentTimeMillis();
    }

    // Shuffle-bag: every response once before any repeats
    private static synchronized String nextResponse() {
        if (bag.isEmpty()) {
            Collections.addAll(bag, RESPONSES);
            Collections.shuffle(bag);
            if (bag.size() > 1 && bag.get(bag.size() - 1).equals(lastUsed)) {
                Collections.swap(bag, 0, bag.size() - 1); // avoid a bag-boundary repeat
            }
        }
        String pick = bag.remove(bag.size() - 1);
        lastUsed = pick;
        return pick;
    }

    private static void trackActivity(LocalPlayer player) {
        long now = System.currentTimeMillis();
        double x = player.getX(), y = player.getY(), z = player.getZ();
        float yaw = player.getYRot(), pitch = player.getXRot();

        if (!haveLast) {
            haveLast = true;
            lastActiveMs = now;
        } else {
            double dx = x - lastX, dy = y - lastY, dz = z - lastZ;
            boolean moved = dx * dx + dy * dy + dz * dz > MOVE_THRESHOLD * MOVE_THRESHOLD;
            boolean looked = COUNT_LOOKING_AS_ACTIVITY
                    && (Math.abs(yaw - lastYaw) > 1f || Math.abs(pitch - lastPitch) > 1f);
            if (moved || looked) lastActiveMs = now;
        }
        lastX = x; lastY = y; lastZ = z; lastYaw = yaw; lastPitch = pitch;
    }

    private static boolean recentlyMoved() {
        return System.currentTimeMillis() - lastActiveMs <= IDLE_LIMIT_MS;
    }

    private static String clean(String s) {
        return s.replaceAll("(?i)§[0-9a-fk-orx]", "")
                .replaceAll("[\\uE000-\\uF8FF\\p{Cntrl}]", "")
                .replace('\u00A0', ' ')
                .replaceAll("\\s+", " ")
                .trim();
    }

    private static String sanitizeName(String s) {
        return s.replaceAll("[^A-Za-z0-9_]", "");
    }

    private static void reset() {
        pendingTicks = 0;
        pendingName = "";
        haveLast = false;
    }
}
