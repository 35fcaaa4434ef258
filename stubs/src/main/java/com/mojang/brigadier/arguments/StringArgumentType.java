// Stand-in for Brigadier (not served here): a small working command tree, with only the members the mod calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class StringArgumentType implements ArgumentType<String> {
    private final boolean greedy;

    private StringArgumentType(boolean greedy) {
        this.greedy = greedy;
    }

    public static StringArgumentType word() {
        return new StringArgumentType(false);
    }

    public static StringArgumentType greedyString() {
        return new StringArgumentType(true);
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public Parsed<String> parse(String rest) throws CommandSyntaxException {
        // A word here runs to the next space whatever it holds, while Brigadier's word accepts
        // only letters, digits and _ - . +.
        int n = greedy ? rest.length() : ArgumentType.wordLength(rest);
        if (n == 0) throw new CommandSyntaxException("Expected a string");
        return new Parsed<>(rest.substring(0, n), n);
    }
}
