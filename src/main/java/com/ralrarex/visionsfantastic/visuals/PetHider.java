/*
 * Every ten ticks, while the park gate is active and showPets is off, scans rendered non-player
 * entities, groups them under their outermost vehicle, and discards whole groups locally. A group
 * is chosen when an item model collected from its members' synced data matches a prefix from
 * PetListRemote. Companion-only groups standing close to a chosen pet are chosen with it. Groups
 * are rebuilt from scratch on every scan, so nothing carries over between scans except the tick
 * counter and a one-time log flag.
 */
package com.ralrarex.visionsfantastic.visuals;

import com.ralrarex.visionsfantastic.config.ParkConfig;
import com.ralrarex.visionsfantastic.utils.ServerGate;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Hides pets on the park server by removing their entities client-side.
 *
 * <p>Non-player entities are grouped by their root vehicle. A group is a pet when any item model it
 * carries or wears starts with a prefix from {@link PetListRemote}. Companion groups made only of
 * {@code internal_fire} models that stand right at a pet's position are removed along with it.
 * Removal is purely local.</p>
 */
public final class PetHider {

    private PetHider() {}

    /** Model prefix of companion entities that accompany a pet. */
    private static final String COMPANION_MODEL_PREFIX = "aabb:internal_fire/";
    /** Horizontal distance from a pet within which a companion group counts as belonging to it. */
    private static final double COMPANION_RADIUS = 0.8;

    /** Rescan this often. */
    private static final int SCAN_EVERY_TICKS = 10;

    private static int ticks = 0;
    private static boolean loggedFirst = false;

    public static void init() {
        ClientTickEvents.END_CLIENT_TICK.register(PetHider::tick);
    }

    private static void tick(Minecraft mc) {
        // Leaving the world resets only the log flag, so the summary line is logged again in the
        // next world; ticks is left as it is.
        if (mc.level == null || mc.player == null) { loggedFirst = false; return; }
        // Only on the park server, and only while pets are set to hidden.
        if (ParkConfig.showPets || !ServerGate.isActive()) return;
        // The counter advances only while hiding is wanted, so the first scan after hiding is
        // switched on waits ten ticks.
        if (++ticks < SCAN_EVERY_TICKS) return;
        ticks = 0;

        // Client-tracked entities, grouped by their root vehicle; groups ridden by players are skipped.
        Map<Integer, Entity> roots = new LinkedHashMap<>();
        for (Entity e : mc.level.entitiesForRendering()) {
            if (e instanceof Player) continue;
            Entity r = root(e);
            // Groups with a player anywhere in them, as vehicle or rider, are skipped.
            if (r.getPassengersAndSelf().anyMatch(x -> x instanceof Player)) continue;
            // Keyed by root id, so each group is listed once however many of its members are
            // rendered, and LinkedHashMap keeps encounter order.
            roots.putIfAbsent(r.getId(), r);
        }

        // Pass 1, by APPEARANCE: groups carrying a model from the pet list.
        List<Entity> pets = new ArrayList<>();
        Map<Integer, Set<String>> modelsOf = new LinkedHashMap<>();
        for (Entity r : roots.values()) {
            // One sorted, deduplicated set holds the models of the whole group. It is kept per
            // root id so the proximity pass can reuse it.
            Set<String> models = new TreeSet<>();
            collectModels(r, models);
            modelsOf.put(r.getId(), models);
            if (isPet(models)) pets.add(r);
        }
        // With no pet found, no companion can qualify, so the scan stops before the proximity
        // pass.
        if (pets.isEmpty()) return;

        Set<Entity> toRemove = new LinkedHashSet<>(pets);

        // Pass 2, PROXIMITY: companion-only groups standing at a pet's position go too.
        for (Entity r : roots.values()) {
            // isCompanionContent is true for an empty set, so a group with no item models at all
            // also counts as companion content and goes if it stands near a pet.
            if (toRemove.contains(r) || !isCompanionContent(modelsOf.get(r.getId()))) continue;
            for (Entity pet : pets) {
                double dx = r.getX() - pet.getX(), dz = r.getZ() - pet.getZ();
                // Compares squared horizontal distance, so no square root is needed. The limit is
                // 0.8 squared, 0.64, so dx 0.5 and dz 0.5 give 0.5 and are inside. The vertical
                // gap must also be under 3 blocks.
                if (dx * dx + dz * dz <= COMPANION_RADIUS * COMPANION_RADIUS
                        && Math.abs(r.getY() - pet.getY()) < 3.0) {
                    toRemove.add(r);
                    break;
                }
            }
        }

        // Removal waits until both passes have chosen, so the entity collection read above is no
        // longer being iterated.
        for (Entity r : toRemove) removeTree(mc, r);
        if (!loggedFirst) {
            loggedFirst = true;
            com.ralrarex.visionsfantastic.ParkModClient.LOGGER.info("[pets] hiding pets: removed "
                    + toRemove.size() + " groups (" + pets.size() + " pets)");
        }
    }

    /** Pet root: any carried/worn model whose path starts with a prefix on the REMOTELY fetched list. */
    private static boolean isPet(Set<String> models) {
        // PetListRemote replaces whole immutable lists, so this single read gives the loop one
        // consistent list even if an update lands mid-scan.
        List<String> prefixes = PetListRemote.prefixes();
        for (String m : models)
            for (String prefix : prefixes)
                if (m.startsWith(prefix)) return true;
        return false;
    }

    /** A group counts as a companion only if every model in it is a companion model. */
    private static boolean isCompanionContent(Set<String> models) {
        for (String m : models)
            if (!m.startsWith(COMPANION_MODEL_PREFIX)) return false;
        return true;
    }

    private static Entity root(Entity e) {
        while (e.getVehicle() != null) e = e.getVehicle();
        return e;
    }

    /** Removes the entity together with all its passengers. */
    private static void removeTree(Minecraft mc, Entity e) {
        // Passengers are copied before recursing because removing an entity can change its
        // vehicle's passenger list. Children go first, then the entity itself.
        for (Entity p : new ArrayList<>(e.getPassengers())) removeTree(mc, p);
        mc.level.removeEntity(e.getId(), Entity.RemovalReason.DISCARDED);
    }

    /** Every item model the tracker knows anywhere in the group (carried or worn by each member). */
    private static void collectModels(Entity e, Set<String> models) {
        // Only synced values that differ from their defaults are scanned, and any ItemStack among
        // them counts, whatever data slot it sits in.
        List<SynchedEntityData.DataValue<?>> values = e.getEntityData().getNonDefaultValues();
        if (values != null) {
            for (SynchedEntityData.DataValue<?> v : values) {
                if (v.value() instanceof ItemStack s && !s.isEmpty()) {
                    Identifier m = s.get(DataComponents.ITEM_MODEL);
                    // Falls back to the item's own string form when the stack has no item model
                    // component.
                    models.add(m != null ? m.toString() : String.valueOf(s.getItem()));
                }
            }
        }
        // Passengers add into the same set, so the group is judged as a whole.
        for (Entity p : e.getPassengers()) collectModels(p, models);
    }
}
