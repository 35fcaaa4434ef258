/*
 * Runs a per-tick state machine that watches whether the local player sits on a vehicle and, after
 * a confirmed dismount, rings a bell at a fixed interval for as long as the player stays put.
 * trackSeat debounces the seated flag and calls onDismount, which arms the watch. tick then waits
 * out a grace period, records a baseline position and measures the distance from it on each tick.
 * All state is static and is driven only from the client tick, and cancel and resetSeat clear it
 * when the player is gone, off the server or disconnected.
 */
package com.ralrarex.visionsfantastic.ride;

import com.ralrarex.visionsfantastic.ParkModClient;
import com.ralrarex.visionsfantastic.utils.Playnotif;
import com.ralrarex.visionsfantastic.utils.ServerGate;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;

/**
 * Plays the bell sound every 10 seconds while the player stands still after
 * dismounting. Stops when the player moves, is seated again or leaves the server.
 *
 * Sequence:
 *  1. seated for at least SEATED_CONFIRM_TICKS ticks;
 *  2. unseated for at least DISMOUNT_CONFIRM_TICKS ticks counts as a dismount;
 *  3. after GRACE_TICKS the current position is taken as baseline;
 *  4. the bell rings every INTERVAL_TICKS until the player moves away from the baseline.
 */
public final class RideEndReminder {

    private RideEndReminder() {}

    /** true = only start the reminder if RideTracker reported a ride while seated;
        false = start it on every dismount. */
    private static final boolean REQUIRE_RIDE = false;
    /** How many consecutive ticks the player must be seated so that it counts as a ride (~0.25 sec). */
    private static final int SEATED_CONFIRM_TICKS = 5;
    /** Consecutive unseated ticks needed to accept dismounting. */
    private static final int DISMOUNT_CONFIRM_TICKS = 5;
    /** Ticks to wait after dismounting before the baseline is taken (~2 sec). */
    private static final int GRACE_TICKS = 40;
    /** Time between bell sounds - about 10 seconds. */
    private static final int INTERVAL_TICKS = 200;
    /** Distance from the baseline (in blocks) that counts as movement. */
    private static final double MOVE_THRESHOLD = 0.1;

    /**
     * Debounced seated state; it changes only once the confirm counts below are reached.
     */
    private static boolean wasSeated;
    /**
     * Consecutive seated ticks, reset to 0 on any unseated tick.
     */
    private static int seatedTicks;
    /**
     * Consecutive unseated ticks; counted only while wasSeated is true.
     */
    private static int unseatedTicks;
    /** set true if RideTracker reported being on a ride while seated. */
    private static boolean sawRide;

    /** true while the reminder is running. */
    private static boolean watching;
    /** false during the grace period after dismounting, until the baseline is taken. */
    private static boolean baselineSet;
    /**
     * Counts the grace ticks up to GRACE_TICKS before the baseline is taken.
     */
    private static int graceTimer;
    /**
     * Ticks since the last bell, also reported in the message when movement cancels the reminder.
     */
    private static int ringTimer;
    /** baseline position; movement is measured against this. */
    private static double baseX, baseY, baseZ;

    /**
     * Call once; the disconnect hook clears both the watch and the seat tracking.
     */
    public static void init() {
        ParkModClient.LOGGER.info("RideEndReminder initialized");
        ClientTickEvents.END_CLIENT_TICK.register(RideEndReminder::tick);
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            cancel("disconnected");
            resetSeat();
        });
    }

    private static void tick(Minecraft client) {
        LocalPlayer player = client.player;
        // Seat tracking is reset as well, so a player who appears already seated must be confirmed
        // seated again before a dismount can count.
        if (player == null) {
            cancel("no player");
            resetSeat();
            return;
        }

        // Only active on the server.
        if (!ServerGate.isActive()) {
            cancel("left the server");
            resetSeat();
            return;
        }

        // Seat tracking runs before the watching check, so a dismount confirmed on this tick
        // starts the watch and the grace count begins on the same tick.
        boolean seated = isSeated(player);
        trackSeat(seated);

        // nothing more to do unless the reminder is running
        if (!watching) return;

        // Uses the raw seated flag, so boarding again ends the reminder at once, even before a
        // baseline exists.
        if (seated) {
            cancel("seated again");
            return;
        }

        if (!baselineSet) {
            // Wait out the grace period before taking the baseline
            if (++graceTimer >= GRACE_TICKS) {
                baseX = player.getX();
                baseY = player.getY();
                baseZ = player.getZ();
                baselineSet = true;
                ParkModClient.LOGGER.info(String.format("[reminder] baseline set at %.2f %.2f %.2f",
                        baseX, baseY, baseZ));
            }
            // Movement during the grace period is ignored because there is no baseline to compare
            // against yet.
            return;
        }

        // Check whether the player moved away from the baseline
        double dx = player.getX() - baseX, dy = player.getY() - baseY, dz = player.getZ() - baseZ;
        // Straight-line distance in three dimensions, so falling or jumping also counts as
        // movement.
        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Distance is measured from the fixed baseline, so small moves add up: ten steps of 0.02
        // in one direction reach 0.2 and stop the reminder.
        if (dist > MOVE_THRESHOLD) {
            cancel(String.format("moved %.2f blocks (after %d ticks)", dist, ringTimer));
            return;
        }

        // The first bell sounds 200 ticks after the baseline, not at once, and then again every
        // 200 ticks.
        if (++ringTimer >= INTERVAL_TICKS) {
            ringTimer = 0;
            Playnotif.playBell();
        }
    }

    /**
     * The player is seated if riding any vehicle.
     */
    private static boolean isSeated(LocalPlayer player) {
        // getRootVehicle returns the player itself when it is not riding anything, hence the
        // comparison with the player.
        Entity vehicle = player.getRootVehicle();
        return vehicle != null && vehicle != player;
    }

    /**
     * Tracks the seated state, requiring it to be stable for a few ticks in
     * either direction before reacting. A confirmed dismount calls onDismount.
     */
    private static void trackSeat(boolean seated) {
        if (seated) {
            unseatedTicks = 0;
            // wasSeated becomes true on the 5th consecutive seated tick, so shorter sits are
            // ignored.
            if (++seatedTicks >= SEATED_CONFIRM_TICKS && !wasSeated) {
                wasSeated = true;
            }
            // Remember whether RideTracker saw a ride while seated
            if (wasSeated && RideTracker.isOnRide()) sawRide = true;
        } else {
            seatedTicks = 0;
            // Unseated ticks only count after a confirmed seat, so standing around never triggers
            // a dismount; the 5th one calls onDismount exactly once, because wasSeated is then
            // cleared.
            if (wasSeated && ++unseatedTicks >= DISMOUNT_CONFIRM_TICKS) {
                wasSeated = false;
                unseatedTicks = 0;
                onDismount();
            }
        }
    }

    /**
     * Starts the reminder after a confirmed dismount (subject to REQUIRE_RIDE).
     */
    private static void onDismount() {
        ParkModClient.LOGGER.info("[reminder] dismounted (sawRide=" + sawRide + ")");
        // With REQUIRE_RIDE false, every confirmed dismount starts the reminder; sawRide is
        // cleared either way so it never carries over to the next ride.
        boolean trigger = REQUIRE_RIDE ? sawRide : true;
        sawRide = false;
        if (!trigger) return;

        watching = true;
        baselineSet = false; // discard any baseline from the previous cycle
        graceTimer = 0;
        ringTimer = 0;
        ParkModClient.LOGGER.info("[reminder] started, baseline in 2 seconds");
    }

    /**
     * Resets the seat tracking state.
     */
    private static void resetSeat() {
        wasSeated = false;
        seatedTicks = 0;
        unseatedTicks = 0;
        sawRide = false;
    }

    /**
     * Stops the reminder, logging the reason if it was running.
     */
    private static void cancel(String reason) {
        // Logs only when a watch was running, so the per-tick calls made while off the server stay
        // silent.
        if (watching) {
            ParkModClient.LOGGER.info("[reminder] stopped: " + reason);
        }
        watching = false;
        baselineSet = false;
        graceTimer = 0;
        ringTimer = 0;
    }
}
