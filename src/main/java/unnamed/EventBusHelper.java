/*
 * Keeps a list of subscriber objects. post copies that list under the lock and delivers outside
 * it, so a handler can register or unregister without upsetting the loop or blocking other
 * threads. Handler methods are found by reflection on every post, walking from the subscriber's
 * class up to Object. An exception from one handler is printed and the remaining handlers still
 * run.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * In-process events. post(event) calls, on the posting thread, every @EventSubscribe method of the
 * registered objects whose single parameter type accepts the event.
 */
public class EventBusHelper {

    private static final EventBusHelper instance = new EventBusHelper();

    private final List<Object> subscribers = new ArrayList<>();

    public static EventBusHelper getInstance() {
        return instance;
    }

    public synchronized void register(Object subscriber) {
        // Registering an object equal to one already in the list keeps a single entry, so it is
        // not called twice for one event.
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(Object event) {
        List<Object> targets;
        synchronized (this) {
            targets = new ArrayList<>(subscribers);
        }
        for (Object subscriber : targets) {
            for (Method method : findMethods(subscriber.getClass())) {
                // isInstance matches subclasses, so a handler for a supertype receives every
                // subtype; a null event matches no handler.
                if (method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(subscriber, event);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.getCause().printStackTrace();
                    }
                }
            }
        }
    }

    // Annotated one-parameter methods of the class and its superclasses; an override counts once,
    // and a call on it runs the subclass's body.
    private static List<Method> findMethods(Class<?> type) {
        List<Method> methods = new ArrayList<>();
        // Subclasses are visited first, so the subclass method is kept and a superclass method
        // with the same name and parameter types is skipped.
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.isAnnotationPresent(EventSubscribe.class) && method.getParameterTypes().length == 1
                        && !overridden(methods, method)) {
                    // Needed so private and package-level handlers can be invoked.
                    method.setAccessible(true);
                    methods.add(method);
                }
            }
        }
        return methods;
    }

    private static boolean overridden(List<Method> found, Method method) {
        for (Method m : found) {
            if (m.getName().equals(method.getName()) && Arrays.equals(m.getParameterTypes(), method.getParameterTypes())) {
                return true;
            }
        }
        return false;
    }
}
