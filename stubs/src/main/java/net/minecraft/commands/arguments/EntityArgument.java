// Stand-in for Minecraft 1.20.1's EntityArgument (net.minecraft.commands.arguments): a player named by name, UUID, @s or @p.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.server.level.ServerPlayer;

public class EntityArgument implements ArgumentType<String> {
    private EntityArgument() {
    }

    // player(): one player
    public static EntityArgument m_91466_() {
        return new EntityArgument();
    }

    // getPlayer: resolves the selector among the server's online players
    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        String selector = context.getArgument(name, String.class);
        CommandSourceStack source = context.getSource();
        ServerPlayer found;
        // @p gives the source's own player here, not the player nearest the source's position as
        // in Minecraft.
        if (selector.equals("@s") || selector.equals("@p")) {
            found = source.getPlayer();
        } else if (selector.length() == 36 && selector.indexOf('-') > 0) {
            found = source.m_81377_().m_6846_().m_11259_(UUID.fromString(selector));
        } else {
            found = source.m_81377_().m_6846_().m_11255_(selector);
        }
        if (found == null) throw new CommandSyntaxException("No player was found");
        return found;
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        String text = reader.getString().substring(start, reader.getCursor());
        if (text.startsWith("@")) {
            if (text.equals("@s") || text.equals("@p")) return text;
            reader.setCursor(start);
            throw CommandSyntaxException.at(reader, "Unknown selector type '" + text + "'");
        }
        boolean uuid = false;
        try {
            uuid = text.length() == 36 && UUID.fromString(text) != null;
        } catch (IllegalArgumentException ignored) {
            // a name
        }
        if (text.isEmpty() || !uuid && text.length() > 16) {
            reader.setCursor(start);
            throw CommandSyntaxException.at(reader, "Invalid name or UUID");
        }
        return text;
    }

    // Online player names, and @s / @p.
    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        Stream<String> names = Stream.of("@p", "@s");
        if (context.getSource() instanceof CommandSourceStack source && source.m_81377_() != null) {
            names = Stream.concat(names, source.m_81377_().m_6846_().m_11314_().stream().map(p -> p.m_36316_().getName()));
        }
        return SharedSuggestionProvider.m_82981_(names, builder);
    }
}
