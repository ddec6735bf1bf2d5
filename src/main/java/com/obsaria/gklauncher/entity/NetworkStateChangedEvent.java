/*
 * Immutable event carrying whether the network is connected; the flag is fixed at construction and
 * only read afterwards.
 */
package com.obsaria.gklauncher.entity;

public class NetworkStateChangedEvent {

    private final boolean isConnected;

    public NetworkStateChangedEvent(final boolean isConnected) {
        this.isConnected = isConnected;
    }

    public boolean isConnected() {
        return isConnected;
    }
}
