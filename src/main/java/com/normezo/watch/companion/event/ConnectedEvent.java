/*
 * Event object carrying one address string in a public mutable field.
 */
package com.normezo.watch.companion.event;

public class ConnectedEvent {
    public String address;

    public ConnectedEvent(String address) {
        this.address = address;
    }
}
