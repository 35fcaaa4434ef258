package com.ralrarex.visionsfantastic.mickey;

import com.ralrarex.visionsfantastic.ParkModClient;
import com.ralrarex.visionsfantastic.config.ParkConfig;
import com.ralrarex.visionsfantastic.utils.ServerGate;

import java.util.Locale;
import java.util.Optional;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.GuiPipeline;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.joml.Matrix3x2fStack;

/**
 * Mickey hunt direction indicator. Captures the quest description from chat, recognises the clue, and shows
 * either a rotating finger in the bottom-right corner or a compass strip near the top of the screen pointing
 * at the target.
 *
 * <p>How it works:
 * <ol>
 *   <li>A chat line containing "quest description" opens a capture window; following lines are collected.</li>
 *   <li>{@link MickeyClues#match} maps the captured text to a known node's coordinates.</li>
 *   <li>A HUD element (attached before the vanilla chat) draws the direction of the target relative to the
 *       player's facing.</li>
 *   <li>The indicator hides once you come within {@value #HIDE_DISTANCE} blocks, after {@value #EXPIRE_MS} ms,
 *       or when a stop command is typed.</li>
 * </ol>
 */
public final class MickeyFinger {
    // Header marker that opens a quest description block; the lines after it are captured.
    private static final String HEADER = "quest description";
    private MickeyFinger() {}

    /** Typing any of these as the command word stops the indicator. */
    private static final String[] STOP_COMMANDS = { "cq", "cancelquest" };

    // ---- Finger (arrow) mode ----
    private static final Identifier TEXTURE =
            Identifier.fromNamespaceAndPath("parkmod", "textures/gui/mickey_finger.png");
    private static final int TEX_W = 128, TEX_H = 150;
    private static final int DRAW_W = 40, DRAW_H = 47;
    private static final int MARGIN = 8;                   // distance from screen edges
    // Rotation direction of the finger texture; set to -1 if arrow mode reads backwards.
    private static final float ROTATION_SIGN = 1f;
    // ---- Compass mode ----
    private static final int COMPASS_W = 182;
    private static final int COMPASS_H = 14;
    private static final int COMPASS_TOP = 30;              // y offset of the strip
    private static final double COMPASS_RANGE = 90.0;       // ±90° each side = a 180° visible band; targets beyond pin to the edge

    // ---- Clue capture window + stop ----
    private static final long CAPTURE_MS = 8_000L;          // quest lines can trickle in, so the window is wide
    private static final long EXPIRE_MS = 120_000L;         // two minutes of pointing, then quiet
    private static final double HIDE_DISTANCE = 4.0;        // "you've arrived, stop showing"

    private static boolean capturing;
    private static long captureUntil;
    // Quest lines can arrive one chat message per line, so the block is
    // accumulated and re-matched after each message until a clue hits or the
    // capture window expires.
    private static final StringBuilder CAPTURED = new StringBuilder();

    private static boolean active;
    private static double tx, ty, tz;
    private static long expireAtMs;

    public static void init() {
        ClientTickEvents.END_CLIENT_TICK.register(MickeyFinger::tick);
        ClientReceiveMessageEvents.GAME.register(MickeyFinger::onMessage);
        ClientReceiveMessageEvents.GAME_CANCELED.register(MickeyFinger::onMessage);
        ClientSendMessageEvents.COMMAND.register(MickeyFinger::onCommand);
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> clear());

        Identifier id = Identifier.fromNamespaceAndPath("parkmod", "mickey_finger");
        HudElementRegistry.attachElementBefore(VanillaHudElements.CHAT, id, graphics -> {
            if (!active || ParkConfig.mickeyMode == ParkConfig.MICKEY_NONE || !ServerGate.isActive()) return;
            Minecraft mc = Minecraft.getInstance();
            LocalPlayer player = mc.player;
            if (player == null) return;
            if (System.currentTimeMillis() > expireAtMs) { active = false; return; }

            double dx = tx - player.getX();
            double dy = ty - (player.getY() + player.getEyeHeight());
            double dz = tz - player.getZ();
            if (Math.sqrt(dx * dx + dy * dy + dz * dz) < HIDE_DISTANCE) { active = false; return; } // arrived

            // Direction relative to the player's facing, (-PI..PI]: 0 = straight ahead, PI/2 = to the right.
            double yaw = Math.toRadians(player.getYRot());
            double rightComp = dx * -Math.cos(yaw) + dz * -Math.sin(yaw);
            double aheadComp = dx * -Math.sin(yaw) + dz * Math.cos(yaw);
            double relRad = Math.atan2(rightComp, aheadComp);

            if (ParkConfig.mickeyMode == ParkConfig.MICKEY_COMPASS) {
                // Compass mode: the cardinal band follows the player's heading, the needle shows the target.
                double facing = wrap(player.getYRot() + 180.0);
                drawCompass(graphics, mc, Math.toDegrees(relRad), facing);
            } else {
                drawFinger(graphics, mc, ROTATION_SIGN * (float) relRad);
            }
        });
    }

    private static void drawFinger(GuiGraphicsExtractor graphics, Minecraft mc, float angle) {
        int w = mc.getWindow().getGuiScaledWidth();
        int h = mc.getWindow().getGuiScaledHeight();
        float radius = (float) (0.5 * Math.hypot(DRAW_W, DRAW_H));
        float cx = w - MARGIN - radius;
        float cy = h - MARGIN - radius;
        Matrix3x2fStack matrices = graphics.pose();
        matrices.pushMatrix();
        matrices.translate(cx, cy);
        matrices.rotate(angle);
        graphics.blit(GuiPipeline.TEXTURED, TEXTURE,
                -DRAW_W / 2, -DRAW_H / 2, 0.0F, 0.0F, DRAW_W, DRAW_H, TEX_W, TEX_H, TEX_W, TEX_H);
        matrices.popMatrix();
    }

    /** A fixed 180° band near the top of the screen with N/E/S/W marks that slide as you turn, plus a
     *  needle for the target. Plain fills and text only. */
    private static void drawCompass(GuiGraphicsExtractor graphics, Minecraft mc, double relDeg, double facingDeg) {
        int w = mc.getWindow().getGuiScaledWidth();
        int left = (w - COMPASS_W) / 2;
        int top = COMPASS_TOP;
        int cx = left + COMPASS_W / 2; // the band's centre column = straight ahead
        double pxPerDeg = 0.9444444444444444;

        graphics.fill(left - 1, top - 1, left + COMPASS_W + 1, top + COMPASS_H + 1, 0xFF000000);
        graphics.fill(left, top, left + COMPASS_W, top + COMPASS_H, 0xCC202020);

        // Ticks every 15°; N/E/S/W labelled, N in red.
        for (int heading = 0; heading < 360; heading += 15) {
            double d = wrap(heading - facingDeg);
            if (Math.abs(d) > COMPASS_RANGE) continue;
            int x = cx + (int) Math.round(d * pxPerDeg);
            if (heading % 90 == 0) {
                String letter = switch (heading / 90) { case 0 -> "N"; case 1 -> "E"; case 2 -> "S"; default -> "W"; };
                int lw = mc.font.width(letter);
                graphics.text(mc.font, letter, x - lw / 2, top + 3, heading == 0 ? 0xFFFF5555 : 0xFFFFFFFF, true);
            } else {
                graphics.fill(x, top + COMPASS_H - 4, x + 1, top + COMPASS_H - 1, 0xFF808080);
            }
        }

        // White notch for the view centre, then the target needle, clamped to the band edge with an arrow
        // when it is outside the visible range (so an over-180° target still shows which way to turn).
        graphics.fill(cx - 1, top, cx + 1, top + 3, 0xFFFFFFFF);
        boolean clamped = Math.abs(relDeg) > COMPASS_RANGE;
        double shown = Math.max(-COMPASS_RANGE, Math.min(COMPASS_RANGE, relDeg));
        int mx = cx + (int) Math.round(shown * pxPerDeg);
        graphics.fill(mx - 1, top, mx + 2, top + COMPASS_H, clamped ? 0xFFC8962E : 0xFFFFD84A);
        if (clamped) {
            String arrow = relDeg < 0 ? "<" : ">";
            int aw = mc.font.width(arrow);
            int ax = relDeg < 0 ? mx + 4 : mx - 4 - aw;
            graphics.text(mc.font, arrow, ax, top + 3, 0xFFFFD84A, true);
        }
    }

    /** Normalize degrees into (-180..180]. */
    private static double wrap(double degrees) {
        double a = degrees % 360.0;
        if (a > 180.0) a -= 360.0;
        if (a <= -180.0) a += 360.0;
        return a;
    }

    private static void onMessage(Component message, boolean overlay) {
        if (overlay || ParkConfig.mickeyMode == ParkConfig.MICKEY_NONE || !ServerGate.isActive()) return;
        long now = System.currentTimeMillis();
        for (String raw : message.getString().split("\n")) {
            String line = MickeyClues.normalize(raw);
            if (line.isEmpty()) continue;

            // A header restarts the block (fresh text, window extends).
            int h = line.indexOf(HEADER);
            if (h >= 0) {
                capturing = true;
                captureUntil = now + CAPTURE_MS;
                CAPTURED.setLength(0);
                line = line.substring(h + HEADER.length()).trim();
                if (line.isEmpty()) {
                    continue;
                }
            }

            if (!capturing) continue;
            if(line.equals("quest")){
                continue;
            }

            // Append only while the capture window is open; strip the leading "quest " prefix.
            if (line.startsWith("quest ")) line = line.substring(6);
            CAPTURED.append(line).append(' ');
            ParkModClient.LOGGER.info("[mickey] quest line: " + line);
        }
        if (capturing) tryMatch(); // every quest message re-scans the whole accumulated block
    }

    /** Match the accumulated block against the known riddles; the first clue
     *  whose text appears in the captured text wins. Closes the window only on
     *  a hit. */
    private static void tryMatch() {
        Optional<MickeyClues.Clue> match = MickeyClues.match(CAPTURED.toString());
        if (match.isEmpty()) return;
        MickeyClues.Clue c = match.get();
        tx = c.x(); ty = c.y(); tz = c.z();
        expireAtMs = System.currentTimeMillis() + EXPIRE_MS;
        active = true;
        capturing = false;
        CAPTURED.setLength(0);
        ParkModClient.LOGGER.info("[mickey] clue recognised, pointing at " + tx + " " + ty + " " + tz);
    }

    /** /cq and friends: stop whatever the indicator is pointing at now, and
     *  say so in chat if anything was running. */
    private static void onCommand(String command) {
        if (!ServerGate.isActive()) return;
        String first = command.trim().split("\\s+", 2)[0].toLowerCase(Locale.ROOT);
        if (first.startsWith("/")) first = first.substring(1);
        for (String stop : STOP_COMMANDS) {
            if (first.equals(stop)) {
                stop();
                return;
            }
        }
    }

    private static void stop() {
        boolean wasRunning = active || capturing;
        active = false;
        capturing = false;
        CAPTURED.setLength(0);
        if (wasRunning) {
            ParkModClient.LOGGER.info("[Visions] quest cancelled, GPS stopped");
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null) {
                mc.player.sendSystemMessage(Component.literal("[Visions] GPS stopped."));
            }
        }
    }

    private static void tick(Minecraft mc) {
        LocalPlayer player = mc.player;
        if (player == null || !ServerGate.isActive()) { clear(); return; }

        if (capturing && System.currentTimeMillis() > captureUntil) {
            capturing = false; // window died without a match — log what was captured
            if (CAPTURED.length() > 0) {
                ParkModClient.LOGGER.info("[mickey] no match for: " + CAPTURED.toString().trim()
                        + " (known clues: " + MickeyCluesRemote.all().size() + ")");
            }
            CAPTURED.setLength(0); // otherwise stale text would seed the next capture
        }
    }

    /** Match a riddle and goal text directly, the same way a captured quest description would be matched.
     *  Returns whether a coordinate was found. On a match, any in-progress capture window and buffer are
     *  discarded. */
    public static boolean submit(String riddle, String goal) {
        if (ParkConfig.mickeyMode == ParkConfig.MICKEY_NONE || !ServerGate.isActive()) return false;
        String text = (MickeyClues.normalize(riddle) + " " + MickeyClues.normalize(goal)).trim() + " ";
        Optional<MickeyClues.Clue> match = MickeyClues.match(text);
        if (match.isEmpty()) {
            ParkModClient.LOGGER.info("[mickey] no match for: " + text.trim()
                    + " (known clues: " + MickeyCluesRemote.all().size() + ")");
            return false;
        }
        MickeyClues.Clue c = match.get();
        tx = c.x(); ty = c.y(); tz = c.z();
        expireAtMs = System.currentTimeMillis() + EXPIRE_MS;
        active = true;
        capturing = false;
        CAPTURED.setLength(0);
        ParkModClient.LOGGER.info("[mickey] clue recognised, pointing at " + tx + " " + ty + " " + tz);
        return true;
    }

    private static void clear() {
        active = false;
        capturing = false;
        CAPTURED.setLength(0);
    }
}
