// Stand-in for Brigadier (not served here): a small working command tree, with only the members the mod calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    /** Parses from the start of rest; returns the value and how many characters it took. */
    Parsed<T> parse(String rest) throws CommandSyntaxException;

    record Parsed<T>(T value, int length) {
    }

    static int wordLength(String rest) {
        int space = rest.indexOf(' ');
        return space < 0 ? rest.length() : space;
    }
}
