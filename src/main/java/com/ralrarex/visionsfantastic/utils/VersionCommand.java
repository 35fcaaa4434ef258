/*
 * Registers two client commands with the same handler, which prints the mod's display name and
 * version, the Minecraft version and a credit line, all read from Fabric Loader metadata each time
 * it runs.
 */
package com.ralrarex.visionsfantastic.utils;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.network.chat.Component;

/**
 * /version and /vfversion, available on every server.
 *
 * Answers with which build of this mod, which Minecraft, and who wrote it.
 */
public final class VersionCommand {
    private VersionCommand() {
    }

    /**
     * Each name is registered as its own literal and shares the executor; neither has a server
     * requirement.
     */
    private static final String[] NAMES = {"version", "vfversion"};

    public static void init() {
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
            for (String name : NAMES) {
                dispatcher.register(ClientCommands.literal(name)
                        .executes(ctx -> {
                            ctx.getSource().sendFeedback(Component.literal(describe()));
                            return 1;
                        }));
            }
        });
    }

    private static String describe() {
        FabricLoader loader = FabricLoader.getInstance();
        // Looks up the mod id "parkmod" and falls back to a fixed text when it is absent; the
        // Minecraft version falls back to "?".
        String mod = loader.getModContainer("parkmod")
                .map(c -> c.getMetadata().getName() + " v" + c.getMetadata().getVersion().getFriendlyString())
                .orElse("Park Mod (version unknown)");
        String minecraft = loader.getModContainer("minecraft")
                .map(c -> c.getMetadata().getVersion().getFriendlyString())
                .orElse("?");
        return mod + " for Minecraft " + minecraft + ". Created by Modmaker with love";
    }
}
