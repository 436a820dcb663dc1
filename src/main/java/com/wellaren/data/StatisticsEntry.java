/*
 * A plain holder that ForumStore fills from one JSON object.
 */
package com.wellaren.data;

/** One labelled value of a statistics card. */
public final class StatisticsEntry {
    public String label;
    public String value;
}
