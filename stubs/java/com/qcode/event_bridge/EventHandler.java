/*
 * Stand-in for the qcode event bridge's EventHandler (not served by any registry):
 * the callback that answers a named event with a Bundle.
 */
package com.qcode.event_bridge;

import android.os.Bundle;

public interface EventHandler {
    Bundle handleEvent(String action, Bundle parameters);
}
