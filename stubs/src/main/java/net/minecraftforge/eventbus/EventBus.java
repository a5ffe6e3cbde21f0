// Stand-in for Forge's EventBus: dispatches by event type, priority, cancel and generic type.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.GenericEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private record Listener(Class<?> type, Class<?> generic, EventPriority priority, boolean receiveCanceled,
                            Consumer<Event> call) {
    }

    private final List<Listener> listeners = new ArrayList<>();

    @Override
    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> owner = statics ? (Class<?>) target : target.getClass();
        for (Method m : owner.getMethods()) {
            SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
            // An annotated method without exactly one Event parameter is skipped silently here,
            // where Forge's bus throws IllegalArgumentException.
            if (sub == null || Modifier.isStatic(m.getModifiers()) != statics || m.getParameterCount() != 1
                    || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                continue;
            }
            Class<?> generic = null;
            Type param = m.getGenericParameterTypes()[0];
            if (param instanceof ParameterizedType p && p.getActualTypeArguments()[0] instanceof Class<?> c) {
                generic = c;
            }
            Object receiver = statics ? null : target;
            m.setAccessible(true);
            add(new Listener(m.getParameterTypes()[0], generic, sub.priority(), sub.receiveCanceled(), e -> {
                try {
                    m.invoke(receiver, e);
                } catch (InvocationTargetException ex) {
                    if (ex.getCause() instanceof RuntimeException r) {
                        throw r;
                    }
                    if (ex.getCause() instanceof Error err) {
                        throw err;
                    }
                    throw new RuntimeException(ex.getCause());
                } catch (IllegalAccessException ex) {
                    throw new RuntimeException(ex);
                }
            }));
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> type,
                                              Consumer<T> listener) {
        add(new Listener(type, null, priority, receiveCanceled, e -> listener.accept((T) e)));
    }

    /** Kept in priority order, registration order within a priority, so posting needs no sort. */
    private synchronized void add(Listener l) {
        int at = listeners.size();
        while (at > 0 && listeners.get(at - 1).priority.compareTo(l.priority) > 0) {
            at--;
        }
        listeners.add(at, l);
    }

    @Override
    public boolean post(Event event) {
        List<Listener> all;
        synchronized (this) {
            all = List.copyOf(listeners);
        }
        for (Listener l : all) {
            if (l.type.isInstance(event) && (l.generic == null
                    || event instanceof GenericEvent<?> g && g.getGenericType() == l.generic)
                    && (!event.isCanceled() || l.receiveCanceled)) {
                l.call.accept(event);
            }
        }
        // Any canceled event reports true here, while Forge returns true only for events that are
        // both cancelable and canceled.
        return event.isCanceled();
    }
}
