/*
 * Registers a client-side "joinemote" command that copies a nearby player's current emote onto the
 * local player, starting it at the same animation tick so both play in step. With no argument it
 * picks the closest emoting player within RADIUS. With a name it looks that player up among the
 * players loaded in the client level. Both paths first require that the client player and level
 * exist, then pass the chosen target to join, which reads the target's animation and tick and
 * starts them locally. Tab completion offers only other players who are currently emoting.
 */
package com.ralrarex.visionsfantastic.emote;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.zigythebird.playeranimcore.animation.Animation;

import io.github.kosmx.emotes.main.emotePlay.EmotePlayer;
import io.github.kosmx.emotes.main.mixinFunctions.IPlayerEntity;
import io.github.kosmx.emotes.main.network.ClientEmotePlay;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

public final class JoinEmoteCommand {
    /**
     * Distance limit in blocks for the no-argument form; the error message prints it truncated to
     * an int.
     */
    private static final double RADIUS = 5.0;

    private JoinEmoteCommand() {}

    public static void register(CommandDispatcher<FabricClientCommandSource> dispatcher) {
        dispatcher.register(ClientCommands.literal("joinemote")
                .executes(JoinEmoteCommand::joinNearest)
                .then(ClientCommands.argument("player", StringArgumentType.word())
                        .suggests(JoinEmoteCommand::suggestEmotingPlayers)
                        .executes(ctx -> joinNamed(ctx, StringArgumentType.getString(ctx, "player")))));
    }

    private static int joinNearest(CommandContext<FabricClientCommandSource> ctx) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer self = mc.player;
        ClientLevel level = mc.level;
        if (self == null || level == null) {
            return 0;
        }

        AbstractClientPlayer best = null;
        // Starting at RADIUS means only players at distance 5.0 or less can win; because of the <=
        // test, a tie goes to the later player in list order. Example: emoting players at 3.2 and
        // 6.0 blocks give 3.2; a lone one at 6.0 gives the error.
        double bestDistance = RADIUS;
        for (AbstractClientPlayer other : level.players()) {
            if (other == self || !isEmoting(other)) {
                continue;
            }
            double distance = self.distanceTo(other);
            if (distance <= bestDistance) {
                best = other;
                bestDistance = distance;
            }
        }

        if (best == null) {
            ctx.getSource().sendError(Component.literal("Nobody within " + (int) RADIUS + " blocks is doing an emote."));
            return 0;
        }
        return join(ctx, best);
    }

    private static int joinNamed(CommandContext<FabricClientCommandSource> ctx, String name) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer self = mc.player;
        ClientLevel level = mc.level;
        if (self == null || level == null) {
            return 0;
        }

        for (AbstractClientPlayer other : level.players()) {
            // The name match ignores case and distance, and the first matching player ends the
            // search, either by joining or by reporting that they are not emoting.
            if (other == self || !other.getScoreboardName().equalsIgnoreCase(name)) {
                continue;
            }
            if (!isEmoting(other)) {
                ctx.getSource().sendError(Component.literal(other.getScoreboardName() + " isn't doing an emote."));
                return 0;
            }
            return join(ctx, other);
        }

        ctx.getSource().sendError(Component.literal("Couldn't find " + name + " nearby."));
        return 0;
    }

    private static int join(CommandContext<FabricClientCommandSource> ctx, AbstractClientPlayer target) {
        // The cast holds because both callers only pass players that isEmoting accepted, and that
        // check includes the instanceof test.
        EmotePlayer theirs = ((IPlayerEntity) target).emotecraft$getEmote();

        Animation animation = theirs.getCurrentAnimationInstance();
        // A null animation instance is reported the same way as a player who is not emoting.
        if (animation == null) {
            ctx.getSource().sendError(Component.literal(target.getScoreboardName() + " isn't doing an emote."));
            return 0;
        }

        // Passing the target's tick makes the local copy start at the same point rather than from
        // the beginning.
        float tick = theirs.getAnimationTicks();

        // A false result means the local emote could not be started, and the command fails without
        // feedback about the target.
        if (!ClientEmotePlay.clientStartLocalEmote(animation, tick)) {
            ctx.getSource().sendError(Component.literal("You can't change emotes right now."));
            return 0;
        }

        ctx.getSource().sendFeedback(Component.literal("Joined " + target.getScoreboardName() + "'s emote!"));
        // Brigadier treats 1 as success and 0, as returned by every other path, as failure.
        return 1;
    }

    private static boolean isEmoting(AbstractClientPlayer player) {
        return player instanceof IPlayerEntity emotePlayer && emotePlayer.isPlayingEmote();
    }

    private static CompletableFuture<Suggestions> suggestEmotingPlayers(CommandContext<FabricClientCommandSource> ctx, SuggestionsBuilder builder) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level != null) {
            // Both the typed text and each name are lowercased with Locale.ROOT, so typing "AL"
            // still suggests "Alex"; an empty remainder matches every emoting player.
            String typed = builder.getRemaining().toLowerCase(Locale.ROOT);
            for (AbstractClientPlayer other : mc.level.players()) {
                String name = other.getScoreboardName();
                if (other == mc.player || !isEmoting(other)) {
                    continue;
                }
                if (name.toLowerCase(Locale.ROOT).startsWith(typed)) {
                    builder.suggest(name);
                }
            }
        }
        // Suggestions are built synchronously, so the returned future is already complete.
        return builder.buildFuture();
    }
}
