// Stand-in for Brigadier's CommandDispatcher: a small working command tree that parses, runs and suggests.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    // The messages a player reads (Minecraft's wording).
    public static final String UNKNOWN_COMMAND = "Unknown or incomplete command, see below for error";
    public static final String UNKNOWN_ARGUMENT = "Incorrect argument for command";
    public static final String EXPECTED_SEPARATOR = "Expected whitespace to end one argument, but found trailing data";

    private final CommandNode<S> root = new CommandNode<>("", null, null, null, s -> true);

    public CommandNode<S> getRoot() {
        return root;
    }

    // Adds the literal's tree under the root (merging with a root of the same name).
    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        // Returns the root's child of that name, looked up after adding; Brigadier returns the
        // freshly built node itself, even when it was merged into an existing one.
        return root.getChild(node.getName());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        StringReader reader = parse.getReader();
        if (reader.canRead()) {
            if (parse.getExceptions().size() == 1) throw parse.getExceptions().values().iterator().next();
            throw CommandSyntaxException.at(reader, parse.getContext().getNodes().isEmpty() ? UNKNOWN_COMMAND : UNKNOWN_ARGUMENT);
        }
        Command<S> command = parse.getContext().getCommand();
        if (command == null) throw CommandSyntaxException.at(reader, UNKNOWN_COMMAND);
        return command.run(parse.getContext());
    }

    public ParseResults<S> parse(String input, S source) {
        return parseNodes(root, new StringReader(input), new CommandContext<>(source, input));
    }

    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader original, CommandContext<S> soFar) {
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        List<ParseResults<S>> potentials = new ArrayList<>();
        for (CommandNode<S> child : node.relevant(original)) {
            if (!child.canUse(soFar.getSource())) continue;
            CommandContext<S> context = soFar.copy();
            StringReader reader = new StringReader(original);
            try {
                child.parse(reader, context);
                if (reader.canRead() && reader.peek() != ' ') throw CommandSyntaxException.at(reader, EXPECTED_SEPARATOR);
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                continue;
            }
            if (reader.canRead(2)) {
                reader.skip();
                potentials.add(parseNodes(child, reader, context));
            } else {
                potentials.add(new ParseResults<>(context, reader, Map.of()));
            }
        }
        if (potentials.isEmpty()) return new ParseResults<>(soFar, original, errors);
        // Prefer a parse that used all the input, then one without errors.
        potentials.sort(Comparator.<ParseResults<S>, Boolean>comparing(p -> p.getReader().canRead())
                .thenComparing(p -> !p.getExceptions().isEmpty()));
        return potentials.get(0);
    }

    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        return getCompletionSuggestions(parse, parse.getReader().getString().length());
    }

    // Suggestions for the word under the cursor, from the children of the node before it.
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse, int cursor) {
        CommandContext<S> context = parse.getContext();
        CommandNode<S> parent = root;
        int start = 0;
        for (CommandContext.ParsedNode<S> n : context.getNodes()) {
            if (cursor <= n.end()) {
                start = n.start();
                break;
            }
            parent = n.node();
            start = n.end() + 1;
        }
        String input = parse.getReader().getString().substring(0, cursor);
        List<Suggestion> all = new ArrayList<>();
        for (CommandNode<S> child : parent.getChildren()) {
            if (!child.canUse(context.getSource())) continue;
            try {
                all.addAll(child.listSuggestions(context, new SuggestionsBuilder(input, Math.min(start, cursor))).join().getList());
            } catch (CommandSyntaxException ignored) {
                // no suggestions from this child
            }
        }
        // Each child's suggestions are awaited at once with join and concatenated in child order;
        // Brigadier instead combines the futures without blocking and merges the results with
        // Suggestions.merge, which drops duplicates and sorts them.
        return CompletableFuture.completedFuture(new Suggestions(all));
    }
}
