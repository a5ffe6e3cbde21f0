// Stand-in for Minecraft 1.20.1's Commands (net.minecraft.commands): the server's dispatcher and how a typed command runs.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import org.slf4j.Logger;

public class Commands {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final CommandDispatcher<CommandSourceStack> dispatcher;

    public Commands() {
        this(new CommandDispatcher<>());
    }

    // Over an existing dispatcher (e.g. the server's).
    public Commands(CommandDispatcher<CommandSourceStack> dispatcher) {
        this.dispatcher = dispatcher;
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    // literal
    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    // argument
    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    // Runs a typed command (a leading '/' is dropped). A syntax error is reported to the source as
    // Minecraft does: the message, then the input up to the error and "<--[HERE]". Returns the result, 0 on failure.
    public int performPrefixedCommand(CommandSourceStack source, String command) {
        String input = command.startsWith("/") ? command.substring(1) : command;
        try {
            return dispatcher.execute(input, source);
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_(e.getRawMessage()));
            if (e.getInput() != null && e.getCursor() >= 0) {
                int c = Math.min(e.getInput().length(), e.getCursor());
                MutableComponent line = Component.m_237119_().m_130940_(ChatFormatting.GRAY);
                if (c > 10) line.m_7220_(Component.m_237113_("..."));
                line.m_7220_(Component.m_237113_(e.getInput().substring(Math.max(0, c - 10), c)));
                if (c < e.getInput().length()) {
                    line.m_7220_(Component.m_237113_(e.getInput().substring(c)).m_130944_(ChatFormatting.RED, ChatFormatting.UNDERLINE));
                }
                line.m_7220_(Component.m_237113_("<--[HERE]").m_130944_(ChatFormatting.RED, ChatFormatting.ITALIC));
                source.m_81352_(line);
            }
        } catch (RuntimeException e) {
            LOGGER.error("Command exception: /{}", input, e);
            source.m_81352_(Component.m_237113_("An unexpected error occurred trying to execute that command"));
        }
        return 0;
    }
}
