// Stand-in for Brigadier's command nodes (root, literal and argument in one class).
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

public class CommandNode<S> {
    private final String name;
    private final ArgumentType<?> type; // null for a literal or the root
    private final SuggestionProvider<S> suggests;
    private final Predicate<S> requirement;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private Command<S> command;

    public CommandNode(String name, ArgumentType<?> type, SuggestionProvider<S> suggests, Command<S> command, Predicate<S> requirement) {
        this.name = name;
        this.type = type;
        this.suggests = suggests;
        this.command = command;
        this.requirement = requirement;
    }

    public String getName() {
        return name;
    }

    public boolean isLiteral() {
        return type == null;
    }

    public Command<S> getCommand() {
        return command;
    }

    public boolean canUse(S source) {
        return requirement.test(source);
    }

    public Collection<CommandNode<S>> getChildren() {
        return children.values();
    }

    public CommandNode<S> getChild(String name) {
        return children.get(name);
    }

    // A child of the same name is merged: its command and children are added to the existing one.
    public void addChild(CommandNode<S> node) {
        CommandNode<S> old = children.get(node.name);
        if (old == null) {
            children.put(node.name, node);
            return;
        }
        if (node.command != null) old.command = node.command;
        for (CommandNode<S> grandchild : node.getChildren()) old.addChild(grandchild);
    }

    // The children worth trying on the next word: the literal that matches it, else the arguments.
    public Collection<CommandNode<S>> relevant(StringReader reader) {
        String remaining = reader.getRemaining();
        int space = remaining.indexOf(' ');
        CommandNode<S> literal = children.get(space < 0 ? remaining : remaining.substring(0, space));
        if (literal != null && literal.isLiteral()) return List.of(literal);
        List<CommandNode<S>> arguments = new ArrayList<>();
        for (CommandNode<S> child : children.values()) if (!child.isLiteral()) arguments.add(child);
        return arguments;
    }

    public void parse(StringReader reader, CommandContext<S> context) throws CommandSyntaxException {
        int start = reader.getCursor();
        Object value = null;
        if (type == null) {
            // Only the prefix is checked here, so "foobar" is accepted as literal "foo". Brigadier
            // also requires the literal to be followed by a space or the end of input, and
            // otherwise rejects it.
            if (!reader.getString().startsWith(name, start)) throw CommandSyntaxException.at(reader, "Expected literal " + name);
            reader.setCursor(start + name.length());
        } else {
            value = type.parse(reader);
        }
        context.withNode(this, start, reader.getCursor(), value);
    }

    public CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) throws CommandSyntaxException {
        if (type == null) {
            if (name.toLowerCase(Locale.ROOT).startsWith(builder.getRemainingLowerCase())) builder.suggest(name);
            return builder.buildFuture();
        }
        return suggests != null ? suggests.getSuggestions(context, builder) : type.listSuggestions(context, builder);
    }
}
