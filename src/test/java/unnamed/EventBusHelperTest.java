/*
 * Registers a Child and a Base on the shared EventBusHelper, posts an Integer, a String, a plain
 * Object and a Double, then checks what each object received. The expected lists show four rules:
 * dispatch goes by parameter type, Child's unannotated override of onNumber still runs, neither
 * unmarked methods nor unmatched types are called, and nothing arrives after unregister.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class EventBusHelperTest {

    static class Base {
        final List<Object> got = new ArrayList<>();

        @EventSubscribe
        public void onNumber(Number n) {
            got.add(n);
        }
    }

    static class Child extends Base {
        @Override
        public void onNumber(Number n) {
            got.add("child " + n);
        }

        @EventSubscribe
        public void onText(String s) {
            got.add(s);
        }

        public void notMarked(String s) {
            got.add("unmarked " + s);
        }
    }

    @Test
    public void deliversByParameterTypeOnlyToRegisteredObjects() {
        EventBusHelper bus = EventBusHelper.getInstance();
        Child child = new Child();
        Base other = new Base();
        bus.register(child);
        bus.register(other);
        try {
            bus.post(5);
            bus.post("hi");
            bus.post(new Object());
            bus.unregister(other);
            bus.post(2.5);
        } finally {
            bus.unregister(child);
            bus.unregister(other);
        }
        assertEquals(java.util.Arrays.<Object>asList("child 5", "hi", "child 2.5"), child.got);
        assertEquals(java.util.Arrays.<Object>asList(5), other.got);
    }
}
