// Stand-in for Forge's LazyOptional: a lazily resolved value that can be invalidated.
package net.minecraftforge.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public final class LazyOptional<T> {
    private static final LazyOptional<Void> EMPTY = new LazyOptional<>(null);

    private final Supplier<T> supplier;
    private T value;
    private boolean resolved;
    private boolean valid = true;
    private final List<Consumer<LazyOptional<T>>> listeners = new ArrayList<>();

    private LazyOptional(Supplier<T> supplier) {
        this.supplier = supplier;
    }

    public static <T> LazyOptional<T> of(Supplier<T> supplier) {
        return supplier == null ? empty() : new LazyOptional<>(supplier);
    }

    @SuppressWarnings("unchecked")
    public static <T> LazyOptional<T> empty() {
        return (LazyOptional<T>) EMPTY;
    }

    @SuppressWarnings("unchecked")
    public <X> LazyOptional<X> cast() {
        return (LazyOptional<X>) this;
    }

    private T get() {
        if (!valid || supplier == null) {
            return null;
        }
        if (!resolved) {
            // A supplier that returns null reads as empty here, where Forge throws
            // IllegalStateException.
            value = supplier.get();
            resolved = true;
        }
        return value;
    }

    public boolean isPresent() {
        return get() != null;
    }

    public void ifPresent(Consumer<? super T> consumer) {
        T v = get();
        if (v != null) {
            consumer.accept(v);
        }
    }

    /**
     * Calls mapper at once and returns a LazyOptional, while Forge's map returns an Optional.
     */
    public <U> LazyOptional<U> map(Function<? super T, ? extends U> mapper) {
        T v = get();
        U mapped = v == null ? null : mapper.apply(v);
        return mapped == null ? empty() : of(() -> mapped);
    }

    public T orElse(T other) {
        T v = get();
        return v != null ? v : other;
    }

    /** Makes this optional empty for good and tells its listeners. */
    public void invalidate() {
        if (valid && supplier != null) {
            valid = false;
            listeners.forEach(l -> l.accept(this));
            listeners.clear();
        }
    }
}
