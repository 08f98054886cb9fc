package com.normezo.watch.companion.event;

/**
 * Posted when the app comes to the foreground.
 */
public class AppEnterForegroundEvent {
}
