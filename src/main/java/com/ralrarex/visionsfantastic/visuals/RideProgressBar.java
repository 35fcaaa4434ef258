/*
 * Attaches a HUD layer before chat that draws on each frame while the showRideBar switch is on and
 * RideTracker reports a ride. It reads the expected and elapsed times, turns them into a progress
 * between 0 and 1, and draws a label, a border, a grey track and a hue-shifting fill. When no
 * expected length is known, progress stays 0 and the label shows elapsed time instead of time
 * left.
 */
package com.ralrarex.visionsfantastic.visuals;

import com.ralrarex.visionsfantastic.config.ParkConfig;
import com.ralrarex.visionsfantastic.ride.RideTracker;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

/**
 * Draws the custom ride-progress bar (rainbow fill + time/percent label) centered at the top of the
 * screen while the player is on a ride. Reads state from {@link RideTracker}.
 */
public final class RideProgressBar {

    private RideProgressBar() {}

    private static final int BAR_WIDTH = 182;     // matches vanilla's bar so it reads the same
    private static final int BAR_HEIGHT = 5;
    private static final int TOP = 14;            // distance from the top of the screen
    private static final int COLOR_BORDER = 0xFF000000;
    private static final int COLOR_BACKGROUND = 0xFF3A3A3A;
    private static final int COLOR_TEXT = 0xFFFFFFFF;
    private static final float RAINBOW_SPEED = 0.25F; // hue cycles/sec, drifting across the fill
    private static final int RAINBOW_STEP = 2;        // px per color segment (chunky bands)

    public static void init() {
        Identifier id = Identifier.fromNamespaceAndPath("parkmod", "ride_progress");
        // Registered as a HUD layer just before the chat.
        HudElementRegistry.attachElementBefore(VanillaHudElements.CHAT, id, graphics -> {
            if (!ParkConfig.showRideBar || !RideTracker.isOnRide()) return;
            Minecraft mc = Minecraft.getInstance();
            long total = RideTracker.expectedMs();
            long elapsed = RideTracker.elapsedMs();
            // Clamped to 0..1, so running past the expected length keeps the bar full. A total of
            // 0 or less skips the division and leaves the bar empty. Example: 90,000 of 120,000 ms
            // gives 0.75.
            float progress = total > 0 ? Math.max(0f, Math.min(1f, (float) elapsed / total)) : 0f;
            String label = label(total, elapsed, progress);

            int screenWidth = mc.getWindow().getGuiScaledWidth();
            // Integer centering: at a scaled width of 427, x = (427 - 182) / 2 = 122.
            int x = (screenWidth - BAR_WIDTH) / 2;
            int y = TOP;

            // Label centered just above the bar, white with a shadow so it reads over bright skies.
            int textW = mc.font.width(label);
            // The label's y sits 10 px above the top of the bar.
            graphics.text(mc.font, label, (screenWidth - textW) / 2, y - 10, COLOR_TEXT, true);

            // The border is the bar rectangle grown by one pixel on each side. It is drawn before
            // the track so only that one-pixel rim stays visible.
            graphics.fill(x - 1, y - 1, x + BAR_WIDTH + 1, y + BAR_HEIGHT + 1, COLOR_BORDER);

            // Rainbow "color wheel" inside an unfilled track so you can see how full it is.
            graphics.fill(x, y, x + BAR_WIDTH, y + BAR_HEIGHT, COLOR_BACKGROUND);
            // Progress 0.75 fills round(136.5) = 137 px.
            int filled = Math.round(BAR_WIDTH * progress);
            if (filled > 0) {
                // Milliseconds are taken modulo 100,000 to keep the float small. At 0.25 cycles
                // per second the wrap at 100 s lands on a whole 25 cycles, so the hue does not
                // jump.
                float hueShift = ((System.currentTimeMillis() % 100_000L) / 1000f) * RAINBOW_SPEED;
                for (int px = 0; px < filled; px += RAINBOW_STEP) {
                    // Hue follows the position across the full bar width, so a full bar spans
                    // exactly one hue cycle.
                    float hue = ((px / (float) BAR_WIDTH) + hueShift) % 1f;
                    int color = java.awt.Color.HSBtoRGB(hue, 0.85f, 1f);
                    // The last segment is clipped to filled, so an odd fill width is not overdrawn
                    // by a pixel.
                    graphics.fill(x + px, y, x + Math.min(px + RAINBOW_STEP, filled), y + BAR_HEIGHT, color);
                }
            }
        });
    }

    /** "Peter Pan's Flight  38%  6:43 left" / "... 2:10  (learning length)" while still calibrating. */
    private static String label(long total, long elapsed, float progress) {
        String name = RideTracker.rideName();
        // An empty ride name falls back to a generic label.
        if (name.isEmpty()) name = "Ride";
        if (total > 0) {
            long left = Math.max(0, total - elapsed);
            // Example: total 600,000 ms and elapsed 228,000 ms give 38% and 6:12 left.
            return name + "  " + Math.round(progress * 100f) + "%  " + clock(left) + " left";
        }
        return name + "  " + clock(elapsed) + "  (learning length)";
    }

    /** Formats milliseconds as m:ss. */
    private static String clock(long ms) {
        // Negative input clamps to 0:00. Minutes never roll into hours, so 3,725,000 ms prints
        // 62:05.
        long s = Math.max(0, ms / 1000);
        return String.format(java.util.Locale.ROOT, "%d:%02d", s / 60, s % 60);
    }
}
