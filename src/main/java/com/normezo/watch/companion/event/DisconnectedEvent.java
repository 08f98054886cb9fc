/*
 * Event object carrying one address string in a public mutable field.
 */
package com.normezo.watch.companion.event;

public class DisconnectedEvent {
    public String address;

    public DisconnectedEvent(String address) {
        this.address = address;
    }
}
