package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * closed: the message connection has been closed (set by its client).
 */
public class LoginState {
    public static final AtomicBoolean closed = new AtomicBoolean(false);
}
