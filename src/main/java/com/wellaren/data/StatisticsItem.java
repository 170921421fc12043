/*
 * Holds one label and value pair for a statistics row, both as display text.
 */
package com.wellaren.data;

/**
 * One row of the statistics card: a figure's label and its formatted value.
 */
public final class StatisticsItem {
    public String label;
    public String value;
}
