/*
 * Pairs a title with a value, both as text, for showing a single statistic.
 */
package com.solteto.meoraemp.beans;

public class StatBean {

    String title;
    String statsValue;


    /**
     * No-argument constructor leaves both fields null until the setters fill them.
     */
    public StatBean() {
    }

    public StatBean(String title, String statsValue) {
        this.title = title;
        this.statsValue = statsValue;
    }

    public String getStatsValue() {
        return statsValue;
    }

    public String getTitle() {
        return title;
    }

    public void setStatsValue(String statsValue) {
        this.statsValue = statsValue;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
