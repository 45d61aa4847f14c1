package com.solrafen.snappii.ui.view.chart;

import com.solrafen.snappii.ui.fragments.FormFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.view.ColumnChartView;
import lecho.lib.hellocharts.view.LineChartView;
import standin.server.StandInServer;
import testsupport.AppStart;
import testsupport.StandIn;

import static com.solrafen.snappii.ui.view.advanced.list.ListScreens.*;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ChartTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        AppStart.launch();
    }

    @After
    public void tearDown() {
        AppStart.close();
        server.stop();
    }

    @Test
    public void chartPointsAreTheRowsValues() {
        FormFragment media = AppStart.openTab(tabOf("tab-media"));
        ColumnChartView bars = AppStart.waitFor("the bar chart", () -> find(media.getView(), ColumnChartView.class));
        AppStart.waitFor("its columns to be the rows' prices", () -> {
            List<Float> values = new ArrayList<>();
            for (Column column : bars.getColumnChartData().getColumns()) {
                for (SubcolumnValue value : column.getValues()) {
                    values.add(value.getValue());
                }
            }
            return values.equals(Arrays.asList(120f, 80f, 45.5f)) ? values : null; // dummy columns until the rows arrive
        });
        // the column labels: the config's rates expression "{legend} {x}: {y}" filled from each row
        List<String> labels = new ArrayList<>();
        for (Column column : bars.getColumnChartData().getColumns()) {
            labels.add(new String(column.getValues().get(0).getLabelAsChars()));
        }
        assertEquals(Arrays.asList("Price Warehouse A: 120", "Price Office B: 80", "Price Store C: 45.5"), labels);

        AppStart.openTab(tabOf("tab-buttons"));
        tap("Chart");
        LineChartView line = AppStart.waitFor("the line chart", () -> find(AppStart.currentForm().getView(), LineChartView.class));
        AppStart.waitFor("its points to be the rows' prices", () -> {
            List<Float> values = new ArrayList<>();
            for (PointValue point : line.getLineChartData().getLines().isEmpty() ? new ArrayList<PointValue>()
                    : line.getLineChartData().getLines().get(0).getValues()) {
                values.add(point.getY());
            }
            return values.equals(Arrays.asList(120f, 80f, 45.5f)) ? values : null; // dummy points until the rows arrive
        });
    }
}
