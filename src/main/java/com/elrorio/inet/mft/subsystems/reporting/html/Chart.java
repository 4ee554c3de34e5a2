package com.elrorio.inet.mft.subsystems.reporting.html;

import com.elrorio.util.Assert;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The data of a chart: one or more series of values, each value under a key (a category or a date).
 */
public class Chart {

    private final String title;
    private final String categoryTitle;
    private final String valueTitle;
    private final String[] seriesNames;
    private final Map<Object, Number[]> values = new LinkedHashMap<Object, Number[]>();

    public Chart(String title, String categoryTitle, String valueTitle) {
        this(title, categoryTitle, valueTitle, new String[] {valueTitle});
    }

    public Chart(String title, String categoryTitle, String valueTitle, String[] seriesNames) {
        this.title = title;
        this.categoryTitle = categoryTitle;
        this.valueTitle = valueTitle;
        Assert.notNull(seriesNames);
        this.seriesNames = seriesNames;
    }

    public void addValue(Object key, Number value) {
        addValues(key, new Number[] {value});
    }

    public void addValues(Object key, Number[] values) {
        Assert.notNull(key);
        this.values.put(key, values);
    }

    public Collection<Object> getKeys() {
        return values.keySet();
    }

    public Number[] getValues(Object key) {
        return values.get(key);
    }

    public String getTitle() {
        return title;
    }

    public String getCategoryTitle() {
        return categoryTitle;
    }

    public String getValueTitle() {
        return valueTitle;
    }

    public String[] getSeriesNames() {
        return seriesNames;
    }

    /** A legend is shown when the chart has more than one series. */
    public boolean isLegendVisible() {
        return seriesNames.length > 1;
    }

    public boolean isGenerateTooltips() {
        return true;
    }

    public boolean isGenerateUrls() {
        return false;
    }
}
