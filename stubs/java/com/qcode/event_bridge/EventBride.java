/*
 * Stand-in for the qcode event bridge (not served by any registry): it holds the handler that the
 * app registers, for the host that calls it.
 */
package com.qcode.event_bridge;

public class EventBride {
    private static EventHandler sHandler;

    public static void setEventHandler(EventHandler handler) {
        sHandler = handler;
    }
}
