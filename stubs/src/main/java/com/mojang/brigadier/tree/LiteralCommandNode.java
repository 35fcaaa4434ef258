// Stand-in for Brigadier (not served here): a small working command tree, with only the members the mod calls.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;

import java.util.function.Predicate;

public class LiteralCommandNode<S> extends CommandNode<S> {
    public LiteralCommandNode(String name, Predicate<S> requirement, Command<S> command) {
        super(name, null, requirement, command, null);
    }
}
