/*
 * Adds two client debug commands. /entitynbt toggles a flag. While the flag is on, a main-hand
 * right-click on the client side, with ServerGate active, climbs from the clicked entity to the
 * root of its vehicle stack. It then writes the whole passenger tree depth-first, with indentation
 * per level. /entitynear collects the distinct roots of nearby non-player entities, sorts them by
 * distance and writes one summary line per group. Both commands share the root and countTree
 * helpers.
 */
package com.ralrarex.visionsfantastic.debug;

import com.ralrarex.visionsfantastic.ParkModClient;
import com.ralrarex.visionsfantastic.utils.ServerGate;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.util.List;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.TagValueOutput;

/**
 * Debug tool: with {@code /entitynbt} enabled and {@link ServerGate} active,
 * right-clicking an entity dumps everything the client knows about it to
 * {@code logs/parkmod_entities.txt}, the log and the clipboard. Items print
 * their full components (item model etc.). A mounted entity walks UP to the
 * root of its vehicle stack and dumps the whole group, including every
 * passenger. {@code /entitynear [radius]} lists nearby groups instead
 * (copied, not dumped).
 */
public final class EntityInspector {
    private EntityInspector() {
    }

    /**
     * Toggled by /entitynbt and read by the use-entity callback. It starts off on every launch and
     * is never saved.
     */
    private static boolean enabled = false;

    public static void init() {
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, buildContext) -> {
            dispatcher.register(ClientCommands.literal("entitynbt")
                .executes(ctx -> {
                    enabled = !enabled;
                    final Minecraft mc = Minecraft.getInstance();
                    if (mc.player != null) {
                        mc.player.sendSystemMessage(Component.literal(
                            "[entitynbt] " + (enabled ? "ON: right-click an entity" : "OFF")));
                    }
                    return 1;
                }));
            dispatcher.register(ClientCommands.literal("entitynear")
                .executes(ctx -> {
                    // With no argument the radius defaults to 6. Brigadier rejects typed values
                    // outside 1..64 before near() runs.
                    near(6);
                    return 1;
                })
                .then(ClientCommands.argument("radius", IntegerArgumentType.integer(1, 64))
                    .executes(ctx -> {
                        near(IntegerArgumentType.getInteger(ctx, "radius"));
                        return 1;
                    })));
        });

        UseEntityCallback.EVENT.register((player, level, hand, entity, hitResult) -> {
            // The client-side check and main-hand check keep each click from producing more than
            // one dump.
            if (enabled && level.isClientSide() && hand == InteractionHand.MAIN_HAND && ServerGate.isActive()) {
                dumpGroup(entity);
            }
            // Always PASS, so the normal interaction still proceeds after the dump.
            return InteractionResult.PASS;
        });
    }

    /** Root of a mount group: climb to the top of the vehicle stack. */
    private static Entity root(Entity e) {
        while (e.getVehicle() != null) e = e.getVehicle();
        return e;
    }

    /**
     * Counts the entity itself plus all passengers at every depth. A cart carrying two riders
     * gives 3.
     */
    private static int countTree(Entity e) {
        int n = 1;
        for (Entity p : e.getPassengers()) n += countTree(p);
        return n;
    }

    /**
     * {@code /entitynear [r]} — one compact line per non-player mount group
     * within r blocks, with slot models and name. Copied to clipboard +
     * parkmod.log (and NOT parkmod_entities.txt).
     */
    private static void near(int radius) {
        final Minecraft mc = Minecraft.getInstance();
        // Returns quietly when no world or player is loaded.
        if (mc.level == null || mc.player == null) return;
        // Keyed by root entity id, so two passengers of the same vehicle yield one group. The
        // insertion order is later replaced by the distance sort.
        final java.util.Map<Integer, Entity> roots = new java.util.LinkedHashMap<>();
        for (Entity e : mc.level.entitiesForRendering()) {
            if (e instanceof Player) continue;
            // The radius applies to the entity found, not to its root. A rider 5 blocks away still
            // includes a vehicle 7 blocks away.
            if (e.distanceTo(mc.player) > radius) continue; // Entity.distanceTo is already in blocks
            final Entity r = root(e);
            roots.putIfAbsent(r.getId(), r);
        }
        final java.util.List<Entity> list = new java.util.ArrayList<>(roots.values());
        // Nearest group first, measured from each root.
        list.sort(java.util.Comparator.comparingDouble(r -> r.distanceTo(mc.player)));
        final StringBuilder sb = new StringBuilder("==== /entitynear " + radius + " (" + list.size() + " groups) ====\n");
        for (Entity r : list) {
            // A TreeSet, so each model is listed once, in sorted order, across the whole tree.
            final java.util.Set<String> models = new java.util.TreeSet<>();
            collectModels(r, models);
            // passengers is countTree minus 1, which excludes the root itself.
            sb.append(String.format("%s id=%d dist=%.1f pos=%.1f %.1f %.1f passengers=%d name=\"%s\" models=%s%n",
                r.getType().builtInRegistryHolder().key().identifier(), r.getId(), r.distanceTo(mc.player),
                r.getX(), r.getY(), r.getZ(), countTree(r) - 1,
                r.hasCustomName() ? r.getCustomName().getString() : "", models));
        }
        final String text = sb.toString();
        ParkModClient.LOGGER.info("[entitynear]\n" + text);
        mc.keyboardHandler.setClipboard(text);
        mc.player.sendSystemMessage(Component.literal("[entitynear] " + list.size() + " groups copied to clipboard + parkmod.log"));
    }

    /** Distinct item models found in the synced data of an entity's tree. */
    private static void collectModels(Entity e, java.util.Set<String> models) {
        final List<net.minecraft.network.syncher.SynchedEntityData.DataValue<?>> values =
            e.getEntityData().getNonDefaultValues();
        // Guards against a null list before iterating.
        if (values != null) {
            for (net.minecraft.network.syncher.SynchedEntityData.DataValue<?> v : values) {
                if (v.value() instanceof ItemStack s && !s.isEmpty()) {
                    final net.minecraft.resources.Identifier m = s.get(DataComponents.ITEM_MODEL);
                    // Falls back to the item's string form when the stack has no ITEM_MODEL
                    // component.
                    models.add(m != null ? m.toString() : String.valueOf(s.getItem()));
                }
            }
        }
        // Recurses so that models carried by riders count toward the root's group.
        for (Entity p : e.getPassengers()) collectModels(p, models);
    }

    private static void dumpGroup(Entity clicked) {
        final Minecraft mc = Minecraft.getInstance();

        // Dumping from the root means clicking any member of a stack prints the same whole group.
        final Entity root = root(clicked);

        final StringBuilder sb = new StringBuilder();
        // The timestamp header separates one dump from the next in the appended file.
        sb.append("==== ").append(LocalDateTime.now()).append(" ====\n");
        sb.append("clicked: ").append(clicked.getType().builtInRegistryHolder().key().identifier())
            .append(" id=").append(clicked.getId()).append('\n');
        sb.append("root: ").append(root.getType().builtInRegistryHolder().key().identifier())
            .append(" id=").append(root.getId()).append("\n\n");

        appendTree(sb, root, 0);

        final String text = sb.toString();
        ParkModClient.LOGGER.info("[entitynbt]\n" + text);

        // Append to logs/parkmod_entities.txt so every group of the session is kept in one place.
        try {
            final Path file = FabricLoader.getInstance().getGameDir().resolve("logs").resolve("parkmod_entities.txt");
            // Creates the logs directory if needed, so the first write of a session does not fail.
            Files.createDirectories(file.getParent());
            // CREATE with APPEND keeps earlier dumps and starts the file when it is missing.
            Files.writeString(file, text + "\n", StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException ex) {
            // A failed write is logged, and the clipboard copy below still happens.
            ParkModClient.LOGGER.warning("[entitynbt] could not write file: " + ex.getMessage());
        }

        // Put the whole group on the clipboard too.
        mc.keyboardHandler.setClipboard(text);
        if (mc.player != null) {
            mc.player.sendSystemMessage(Component.literal("[entitynbt] group of "
                + countTree(root) + " entities copied to clipboard + logs/parkmod_entities.txt"));
        }
    }

    private static void appendTree(StringBuilder sb, Entity e, int depth) {
        // Two spaces per depth level, so a passenger's block is indented under its vehicle.
        final String pad = "  ".repeat(depth);
        sb.append(pad).append("--- ").append(e.getType().builtInRegistryHolder().key().identifier())
            .append("  id=").append(e.getId()).append(" ---\n");
        sb.append(pad).append(String.format("pos: %.2f %.2f %.2f%n", e.getX(), e.getY(), e.getZ()));
        sb.append(pad).append("class: ").append(e.getClass().getName()).append('\n');
        sb.append(pad).append("customName: ").append(e.hasCustomName() ? e.getCustomName().getString() : "(none)")
            .append("  invisible: ").append(e.isInvisible()).append('\n');
        sb.append(pad).append("passengers: ").append(e.getPassengers().size()).append('\n');

        // SynchedEntityData: every non-default synced value. ItemStacks also show
        // their full component map.
        sb.append(pad).append("synced data (non-default):\n");
        final List<net.minecraft.network.syncher.SynchedEntityData.DataValue<?>> values =
            e.getEntityData().getNonDefaultValues();
        // A null list and an empty list both print "(none)".
        if (values == null || values.isEmpty()) {
            sb.append(pad).append("  (none)\n");
        } else {
            for (net.minecraft.network.syncher.SynchedEntityData.DataValue<?> v : values) {
                sb.append(pad).append("  #").append(v.id()).append(" = ").append(v.value()).append('\n');
                if (v.value() instanceof ItemStack stack && !stack.isEmpty()) {
                    sb.append(pad).append("     components: ").append(stack.getComponents()).append('\n');
                }
            }
        }

        // Equipment in the hand/armor slots.
        if (e instanceof LivingEntity le) {
            // Iterates over every equipment slot and skips empty ones.
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                final ItemStack stack = le.getItemBySlot(slot);
                if (!stack.isEmpty()) {
                    sb.append(pad).append("equipment ").append(slot).append(": ").append(stack).append('\n');
                    sb.append(pad).append("     components: ").append(stack.getComponents()).append('\n');
                }
            }
        }

        // Persisted NBT.
        try {
            // Serialises the entity's saved fields without the type id. The discarding reporter
            // drops any serialisation problems instead of reporting them.
            final TagValueOutput out = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, e.registryAccess());
            e.saveWithoutId(out);
            final CompoundTag tag = out.buildResult();
            sb.append(pad).append("nbt: ").append(tag).append('\n');
        } catch (Throwable t) {
            sb.append(pad).append("nbt: (could not write: ").append(t).append(")\n");
        }

        sb.append('\n');
        // Depth-first order: each passenger's full subtree is written before that passenger's next
        // sibling.
        for (Entity p : e.getPassengers()) appendTree(sb, p, depth + 1);
    }
}
