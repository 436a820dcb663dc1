/*
 * Holds enums; a TopicDisplayMode constant's name is sent to the server as the topics call's mode.
 */
package com.wellaren.context;

public final class AppEnums {
    /** Which topics of a user are listed: the ones the user started, or the ones the user replied to. */
    public enum TopicDisplayMode {
        StartedBy,
        RepliedBy
    }
}
