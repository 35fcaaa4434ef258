/*
 * Judges each finished ride against its expected length and, when it ended well short, raises
 * three signals: a HUD banner shown until a deadline, a six-note bell sequence stepped once per
 * client tick, and a chat message. check writes the shared static state (banner text, banner end
 * time, sound tick). The tick handler plays notes from that state and the HUD callback draws from
 * it, while a disconnect clears both. A ride is shown by its listed name when the remote list has
 * exactly one match for its key.
 */
package com.ralrarex.visionsfantastic.ride;

import com.ralrarex.visionsfantastic.ParkModClient;

import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

import org.joml.Matrix3x2fStack;

/**
 * Warns if the player got off a ride well before its usual length.
 *
 * The expected length of a ride is compared with the measured time; if the
 * measured time falls short by more than the tolerance, a flashing banner is
 * shown on the HUD, a bell sequence is played (if notifications are enabled)
 * and a message is sent to chat.
 */
public final class EarlyExitAlert {/** Minimum leeway and leeway as a fraction of the expected length. */
    /**
     * Tolerance is the larger of 8 s and 8% of the expected length, so the fraction only matters
     * above 100 s; for example, a 150 s ride gets 12 s.
     */
    private static final long MIN_TOLERANCE_MS = 8_000;
    private static final double TOLERANCE_FRACTION = 0.08;

    private EarlyExitAlert() {
    } /** How long the warning banner remains on the HUD. */
    private static final long BANNER_MS = 6_000;

    /** The bell sound ticks: two rounds of three descending notes. */
    private static final int[] SOUND_TICKS = {0, 4, 8, 14, 18, 22};
    /**
     * Pitch i belongs to tick SOUND_TICKS[i], so the two arrays must stay the same length.
     */
    private static final float[] SOUND_PITCH = {1.6f, 1.3f, 1.0f, 1.6f, 1.3f, 1.0f};

    /**
     * HUD banner state
     */
    private static long bannerUntilMs;
    /**
     * The line under the title, holding the ride name and both times, such as "Name: 1:05 of
     * 3:00".
     */
    private static String bannerDetail = "";

    /**
     * The schedule of sounds: soundTick is the current tick of the sequence, -1 = no sounds.
     */
    private static int soundTick = -1;

    /**
     * Registers the tick handler, the disconnect reset and the HUD element; call it once.
     */
    public static void init() {
        ClientTickEvents.END_CLIENT_TICK.register(EarlyExitAlert::tick);
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            // Clearing both hides the banner and drops any bells still pending from the last
            // session.
            bannerUntilMs = 0;
            soundTick = -1;
        });

        // HUD element drawn before the chat.
        Identifier id = Identifier.fromNamespaceAndPath("parkmod", "early_exit_alert");
        HudElementRegistry.attachElementBefore(VanillaHudElements.CHAT, id, graphics -> {
            long now = System.currentTimeMillis();
            // The banner is drawn while the current time is at or before bannerUntilMs, so it
            // lasts BANNER_MS after check; with the initial 0 it never shows.
            if (now > bannerUntilMs) return;

            Minecraft mc = Minecraft.getInstance();
            int w = mc.getWindow().getGuiScaledWidth();
            // Title alternates between red and yellow every 300 ms.
            int color = (now / 300) % 2 == 0 ? 0xFFFF5555 : 0xFFFFFF55;

            String title = "RIDE ENDED EARLY";
            Matrix3x2fStack s = graphics.pose();
            s.pushMatrix();
            // Drawing at double scale halves the coordinate space, so the centre is w/4 instead of
            // w/2, and y 28 lands at 56 in scaled pixels.
            s.scale(2.0f, 2.0f);
            int tw = mc.font.width(title);
            graphics.text(mc.font, title, (int) (w / 4f - tw / 2f), 28, color, true);
            s.popMatrix();

            int dw = mc.font.width(bannerDetail);
            // The detail line is drawn unscaled and centred at y 76, below the title.
            graphics.text(mc.font, bannerDetail, (w - dw) / 2, 76, 0xFFFFFFFF, true);
        });
    }

    /**
     * Called when a ride ends; alerts if it ended before its usual length.
     *
     * @param rideName  ride name
     * @param elapsedMs measured time since mounting
     * @param expectedMs usual time (0 = unknown, nothing is judged)
     */
    public static void check(String rideName, long elapsedMs, long expectedMs) {
        if (!com.ralrarex.visionsfantastic.config.ParkConfig.earlyExitAlert) return;

        // Zero or a negative value means the length is unknown.
        if (expectedMs <= 0) {
            ParkModClient.LOGGER.info("[early] '" + rideName + "' has no known length, so it can't be judged early");
            return;
        }
        long tolerance = Math.max(MIN_TOLERANCE_MS, (long) (expectedMs * TOLERANCE_FRACTION));
        // For an expected length of 180000 ms the tolerance is max(8000, 14400) = 14400, so any
        // time from 165600 ms up counts as a full ride.
        if (elapsedMs >= expectedMs - tolerance) return; // It's okay, almost the whole ride was taken

        String name = displayName(rideName);
        bannerDetail = name + ": " + clock(elapsedMs) + " of " + clock(expectedMs);
        bannerUntilMs = System.currentTimeMillis() + BANNER_MS;
        // Setting soundTick to 0 starts the bells on the next client tick; with notifications off,
        // only the banner and chat message appear.
        if (com.ralrarex.visionsfantastic.config.ParkConfig.playNotifications)
            soundTick = 0;

        // Also report it in the log and in chat.
        ParkModClient.LOGGER.info("[early] ride ended early: " + bannerDetail);
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null)
            mc.player.sendSystemMessage(Component.literal("§c§l[Visions] Ride ended early!§r§c " + bannerDetail));
    }

    /**
     * Plays the bell sequence
     */
    private static void tick(Minecraft mc) {
        // -1 means idle; with no player the sequence is held where it is, because soundTick is not
        // advanced.
        if (soundTick < 0 || mc.player == null) return;

        for (int i = 0; i < SOUND_TICKS.length; i++) {
            // Plays every note scheduled for the current tick; with the table as given that is at
            // most one note.
            if (SOUND_TICKS[i] != soundTick) continue;
            mc.getSoundManager().play(new SimpleSoundInstance(
                    SoundEvents.NOTE_BLOCK_PLING.value().location(), SoundSource.UI,
                    1.0f, SOUND_PITCH[i], SoundInstance.createUnseededRandom(), false, 0,
                    SoundInstance.Attenuation.NONE, 0.0, 0.0, 0.0, true));
        }
        soundTick++;
        // After tick 22, the last scheduled tick, the sequence returns to idle, having run for 23
        // ticks.
        if (soundTick > SOUND_TICKS[SOUND_TICKS.length - 1]) soundTick = -1;
    }

    /**
     * Shows the real (mixed case) name if the ride key matches exactly one ride in the list, otherwise the key as is.
     */
    private static String displayName(String key) {
        List<RideTimesRemote.Ride> found = RideTimesRemote.find(key);
        // Zero or several matches keep the key, so an ambiguous key is never shown under another
        // ride's name.
        return found.size() == 1 ? found.get(0).name() : key;
    }

    private static String clock(long ms) {
        // Rounds to whole seconds and clamps negative values to 0; 65400 ms gives 65 s, shown as
        // 1:05, and minutes are never split into hours.
        long s = Math.max(0, Math.round(ms / 1000.0));
        return String.format(Locale.ROOT, "%d:%02d", s / 60, s % 60);
    }
}
