// Stand-in for Brigadier's Suggestions: sorted, distinct suggestions.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class Suggestions {
    private final List<Suggestion> list;

    /**
     * Brigadier's constructor keeps the list as given; dropping duplicates and the
     * case-insensitive sort happen only in its create.
     */
    public Suggestions(Collection<Suggestion> suggestions) {
        Map<String, Suggestion> distinct = new LinkedHashMap<>();
        for (Suggestion s : suggestions) distinct.putIfAbsent(s.start() + " " + s.text(), s);
        list = new ArrayList<>(distinct.values());
        list.sort(Comparator.comparing(Suggestion::text, String.CASE_INSENSITIVE_ORDER));
    }

    public static CompletableFuture<Suggestions> empty() {
        return CompletableFuture.completedFuture(new Suggestions(List.of()));
    }

    public List<Suggestion> getList() {
        return list;
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }
}
