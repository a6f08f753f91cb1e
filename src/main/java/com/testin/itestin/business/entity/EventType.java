/*
 * Maps event names, as written in their camel-case form, to enum constants, falling back to
 * unknown for any name that has no constant.
 */
package com.testin.itestin.business.entity;

public enum EventType {
    startapp("startApp"), stopapp("stopApp"), startagent("startAgent"), stopagent("stopAgent"),
    connectagent("connectAgent"), tap("tap"), doubletap("doubleTap"), input("input"),
    dragfromtoforduration("dragFromToForDuration"), touchandhold("touchAndHold"), screenshot("screenshot"),
    gettree("getTree"), gohomescreen("goHomescreen"), enttest("endTest"), monkeytest("monkeyTest"),
    stopproxy("stopProxy"), unknown("unknown");

    private final String type;
    private EventType(String type) {
        this.type = type;
    }

    public String getEventType() {
        return this.type;
    }
    
    /**
     * The match is case-sensitive and uses the camel-case string, not the constant name:
     * "startApp" gives startapp, while "startapp" or null gives unknown.
     */
    public static EventType parseType(String eventTypeStr) {
        for (EventType type : EventType.values()) {
            if (type.getEventType().equals(eventTypeStr)) {
                return type;
            }
        }
        return EventType.unknown;
    }
}
