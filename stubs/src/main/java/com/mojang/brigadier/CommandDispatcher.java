// Stand-in for Brigadier (not served here): a small working command tree, with only the members the mod calls.
package com.mojang.brigadier;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, s -> true, null, null);

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        // Appends the node without merging. Brigadier's register merges a literal with the same
        // name into the node already there, but here a second registration adds a second node, and
        // execute and suggest use the first usable one.
        root.children.add(node);
        return node;
    }

    /** Whether a usable top-level literal has this name. */
    public boolean hasCommand(String name, S source) {
        return root.children.stream().anyMatch(n -> n.name.equals(name) && n.canUse(source));
    }

    /** Walks the tree word by word and runs the command of the node where the input ends. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> args = new HashMap<>();
        CommandNode<S> node = root;
        String rest = input;
        while (!rest.isEmpty()) {
            CommandNode<S> next = null;
            int used = 0;
            CommandSyntaxException error = null;
            // Children are tried in list order, and the first one that matches wins with no
            // backtracking, whereas Brigadier parses every usable child and keeps the best result.
            for (CommandNode<S> child : node.children) {
                if (!child.canUse(source)) continue;
                if (child.type == null) {
                    int n = ArgumentType.wordLength(rest);
                    if (rest.substring(0, n).equals(child.name)) {
                        next = child;
                        used = n;
                        break;
                    }
                } else {
                    try {
                        ArgumentType.Parsed<?> parsed = child.type.parse(rest);
                        args.put(child.name, parsed.value());
                        next = child;
                        used = parsed.length();
                        break;
                    } catch (CommandSyntaxException e) {
                        error = e;
                    }
                }
            }
            if (next == null) {
                throw error != null ? error : new CommandSyntaxException("Unknown or incomplete command: " + input);
            }
            node = next;
            rest = rest.substring(used).stripLeading();
        }
        if (node.command == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return node.command.run(new CommandContext<>(source, args));
    }

    /** Suggestions for the last word of a partly typed command. */
    public List<String> suggest(String input, S source) {
        List<String> out = new ArrayList<>();
        Map<String, Object> args = new HashMap<>();
        CommandNode<S> node = root;
        String rest = input;
        while (true) {
            int n = ArgumentType.wordLength(rest);
            boolean last = n == rest.length();
            CommandNode<S> next = null;
            for (CommandNode<S> child : node.children) {
                if (!child.canUse(source)) continue;
                if (child.type == null) {
                    if (last && child.name.startsWith(rest)) out.add(child.name);
                    else if (!last && rest.substring(0, n).equals(child.name)) next = child;
                } else if (child.suggestions != null && (last || child.type.getClass().getSimpleName().equals("StringArgumentType"))) {
                    SuggestionsBuilder builder = new SuggestionsBuilder(rest);
                    out.addAll(child.suggestions.getSuggestions(new CommandContext<>(source, args), builder).join().getList());
                    return out;
                }
            }
            if (next == null || last) return out;
            node = next;
            rest = rest.substring(n + 1);
        }
    }
}
