// Stand-in for Brigadier's CommandContext: the source, the parsed arguments and nodes, and the command to run.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Filled in place by withNode, where Brigadier uses a separate CommandContextBuilder.
 */
public class CommandContext<S> {
    public record ParsedNode<S>(CommandNode<S> node, int start, int end) {
    }

    private final S source;
    private final String input;
    private final Map<String, Object> arguments = new LinkedHashMap<>();
    private final List<ParsedNode<S>> nodes = new ArrayList<>();
    private Command<S> command;

    public CommandContext(S source, String input) {
        this.source = source;
        this.input = input;
    }

    public CommandContext<S> copy() {
        CommandContext<S> copy = new CommandContext<>(source, input);
        copy.arguments.putAll(arguments);
        copy.nodes.addAll(nodes);
        copy.command = command;
        return copy;
    }

    // Records a parsed node (and its argument value, if any); the node's command becomes the one to run.
    public void withNode(CommandNode<S> node, int start, int end, Object argument) {
        nodes.add(new ParsedNode<>(node, start, end));
        if (!node.isLiteral()) arguments.put(node.getName(), argument);
        command = node.getCommand();
    }

    public S getSource() {
        return source;
    }

    public Command<S> getCommand() {
        return command;
    }

    public List<ParsedNode<S>> getNodes() {
        return nodes;
    }

    public <V> V getArgument(String name, Class<V> type) {
        if (!arguments.containsKey(name)) throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        Object value = arguments.get(name);
        // int.class always fails here; Brigadier maps primitives to wrappers first.
        if (!type.isInstance(value)) {
            throw new IllegalArgumentException("Argument '" + name + "' is defined as " + value.getClass().getSimpleName() + ", not " + type);
        }
        return type.cast(value);
    }
}
