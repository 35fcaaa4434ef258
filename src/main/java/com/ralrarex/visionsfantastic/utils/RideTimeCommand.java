/*
 * Registers the client-side /ridetime command, whose single greedy argument takes the rest of the
 * line so ride names may contain spaces. Running it looks the text up with RideTimesRemote.find
 * and replies with an error, up to five candidate names, or one ride's runtime formatted by
 * duration. Completions come from RideTimesRemote.names filtered by matches.
 */
package com.ralrarex.visionsfantastic.utils;

import com.ralrarex.visionsfantastic.ride.RideTimesRemote;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.network.chat.Component;

/**
 * The /ridetime command.
 *
 *   /ridetime Enchanted Voyage   -> "Enchanted Voyage has a runtime of 7 min 30 seconds"
 *
 * Ride names are completed as you type, and the runtime comes from the
 * downloaded data (see RideTimesRemote). The command is only available while
 * connected to imaginefun.net.
 */
public final class RideTimeCommand {
    /**
     * No instances; everything is static.
     */
    private RideTimeCommand() {
    }

    public static void init() {
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) ->
                dispatcher.register(ClientCommands.literal("ridetime")
                        .requires(source -> ServerGate.isActive())
                        .then(ClientCommands.argument("ride", StringArgumentType.greedyString())
                                .suggests(RideTimeCommand::suggest)
                                .executes(ctx -> {
                                    String query = StringArgumentType.getString(ctx, "ride");
                                    // Before the first data arrives there is nothing to search.
                                    if (RideTimesRemote.isEmpty()) {
                                        ctx.getSource().sendFeedback(Component.literal(
                                                "\u00A7c[Visions] Ride times haven't loaded yet. Try /datacheck."));
                                        // 0 marks a reply without a result; only a single found
                                        // ride returns 1.
                                        return 0;
                                    }
                                    List<RideTimesRemote.Ride> found = RideTimesRemote.find(query);
                                    if (found.isEmpty()) {
                                        ctx.getSource().sendFeedback(Component.literal(
                                                "\u00A7c[Visions] No ride found for \"" + query.trim() + "\"."));
                                        return 0;
                                    }
                                    // Ambiguous input: with 7 matches the reply lists the first
                                    // five names separated by commas, followed by " ...".
                                    if (found.size() > 1) {
                                        StringBuilder names = new StringBuilder("\u00A7e[Visions] Which one? ");
                                        for (int i = 0; i < Math.min(5, found.size()); i++) {
                                            if (i > 0) names.append(", ");
                                            names.append(found.get(i).name());
                                        }
                                        if (found.size() > 5) names.append(" ...");
                                        ctx.getSource().sendFeedback(Component.literal(names.toString()));
                                        return 0;
                                    }
                                    RideTimesRemote.Ride ride = found.get(0);
                                    ctx.getSource().sendFeedback(Component.literal(
                                            "\u00A76" + ride.name() + "\u00A7r has a runtime of \u00A7e"
                                                    + duration(ride.ms())));
                                    return 1;
                                }))));
    }

    /**
     * Offers the matching ride names as you type. Starting the name or a
     * word after a space, underscore, dash or colon counts as a match, so
     * "enchanted" and "voyage" both complete the full name.
     */
    private static CompletableFuture<Suggestions> suggest(CommandContext<FabricClientCommandSource> ctx,
                                                          SuggestionsBuilder builder) {
        // Brigadier lowercases the typed text with Locale.ROOT, and each name is lowercased the
        // same way, so "ENCH" still matches "Enchanted Voyage".
        String typed = builder.getRemainingLowerCase();
        for (String name : RideTimesRemote.names()) {
            if (matches(typed, name.toLowerCase(Locale.ROOT))) {
                builder.suggest(name);
            }
        }
        return builder.buildFuture();
    }

    /**
     * Empty input matches every name. The loop stops before the last character because a separator
     * there has nothing after it; for "voyage" against "enchanted voyage" the space at index 9 is
     * found and startsWith at 10 succeeds.
     */
    private static boolean matches(String typed, String name) {
        if (typed.isEmpty() || name.startsWith(typed)) {
            return true;
        }
        for (int i = 0; i < name.length() - 1; i++) {
            char c = name.charAt(i);
            if ((c == ' ' || c == '_' || c == '-' || c == ':')
                    && name.startsWith(typed, i + 1)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rounds to whole seconds before splitting: 450000 ms gives "7 min 30 seconds", 59600 ms
     * rounds to 60 and gives "1 min", 1000 gives "1 second", and 400 gives "0 seconds".
     */
    private static String duration(long ms) {
        long total = Math.round(ms / 1000.0);
        long min = total / 60;
        long sec = total % 60;
        String seconds = sec + (sec == 1 ? " second" : " seconds");
        if (min == 0) {
            return seconds;
        }
        return sec == 0 ? min + " min" : min + " min " + seconds;
    }
}
