// Stand-in for Brigadier (not served here): a small working command tree, with only the members the mod calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class IntegerArgumentType implements ArgumentType<Integer> {
    private final int min;
    private final int max;

    private IntegerArgumentType(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public static IntegerArgumentType integer(int min, int max) {
        return new IntegerArgumentType(min, max);
    }

    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, Integer.class);
    }

    @Override
    public Parsed<Integer> parse(String rest) throws CommandSyntaxException {
        int n = ArgumentType.wordLength(rest);
        int value;
        try {
            // Integer.parseInt also accepts a leading plus, as in "+5", which Brigadier's integer
            // reader rejects.
            value = Integer.parseInt(rest.substring(0, n));
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Invalid integer '" + rest.substring(0, n) + "'");
        }
        if (value < min) throw new CommandSyntaxException("Integer must not be less than " + min + ", found " + value);
        if (value > max) throw new CommandSyntaxException("Integer must not be more than " + max + ", found " + value);
        return new Parsed<>(value, n);
    }
}
