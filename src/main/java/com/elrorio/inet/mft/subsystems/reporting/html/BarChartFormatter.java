package com.elrorio.inet.mft.subsystems.reporting.html;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.DefaultCategoryDataset;

/**
 * Draws a chart as vertical bars, a bar a series for each key.
 */
public class BarChartFormatter extends AbstractChartFormatter {

    public BarChartFormatter(ImageType imageType) {
        super(imageType);
    }

    @Override
    protected JFreeChart createChart(Chart chart) {
        DefaultCategoryDataset dataset = new DefaultCategoryDataset();
        String[] seriesNames = chart.getSeriesNames();
        for (Object key : chart.getKeys()) {
            Number[] values = chart.getValues(key);
            for (int i = 0; i < values.length; i++) {
                dataset.addValue(values[i], seriesNames[i], key.toString());
            }
        }
        return ChartFactory.createBarChart(chart.getTitle(), chart.getCategoryTitle(), chart.getValueTitle(),
            dataset, PlotOrientation.VERTICAL, chart.isLegendVisible(), chart.isGenerateTooltips(),
            chart.isGenerateUrls());
    }
}
