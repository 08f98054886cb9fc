package com.normezo.watch.companion.event;

/**
 * Posted when the app goes to the background.
 */
public class AppEnterBackgroundEvent {
}
