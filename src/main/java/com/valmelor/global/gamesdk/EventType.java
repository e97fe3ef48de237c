/*
 * Custom analytics event names; each constant carries the string that getEventName hands to the
 * reporter.
 */
package com.valmelor.global.gamesdk;

/**
 * Custom events the game can report through GameSdk.reportCustomEvent.
 */
public enum EventType {
    TUTORIAL_COMPLETION("af_tutorial_completion");

    private final String eventName;

    EventType(String eventName) {
        this.eventName = eventName;
    }

    public String getEventName() {
        return eventName;
    }
}
