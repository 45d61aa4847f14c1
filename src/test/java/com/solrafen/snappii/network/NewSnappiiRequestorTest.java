package com.solrafen.snappii.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solrafen.snappii.config.AdvancedSearchCondition;
import com.solrafen.snappii.config.WhereItem;
import com.solrafen.snappii.database.DataField;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.SortOption;
import com.solrafen.snappii.database.query.AddDataQuery;
import com.solrafen.snappii.database.query.DataSourceSelectResult;
import com.solrafen.snappii.database.query.RemoveDataQuery;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.database.query.UpdateDataQuery;
import com.solrafen.snappii.network.exceptions.SnappiiApiErrorCode;
import com.solrafen.snappii.network.exceptions.SnappiiApiException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.server.StandInServer;
import testsupport.AppStart;
import testsupport.StandIn;

/** The app's request-processor client against the server stand-in: data-source rows, and an error answer. */
@RunWith(RobolectricTestRunner.class)
public class NewSnappiiRequestorTest {
    private static final int SITES = 1;

    private StandInServer server;
    private NewSnappiiRequestor requestor;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        AppStart.launch(); // the app loads its config (data sources, processor URL) from the stand-in
        requestor = NewSnappiiRequestor.getSharedInstance();
    }

    @After
    public void tearDown() {
        AppStart.close();
        server.stop();
    }

    private static List<WhereItem> where(String fieldId, AdvancedSearchCondition condition, String value) {
        DataField field = new DataField();
        field.setId(fieldId);
        List<WhereItem> items = new ArrayList<>();
        items.add(new WhereItem(field, condition, value, WhereItem.COMPARATOR_AND));
        return items;
    }

    private DataSourceSelectResult select(List<WhereItem> where) throws Exception {
        SelectDataQuery query = new SelectDataQuery();
        query.setDataSourceId(SITES);
        query.setWhereItems(where);
        return requestor.dataSourceSelect(query);
    }

    private static String value(DatasourceItem item, String fieldId) {
        return item.getValues().get(fieldId).toString();
    }

    @Test
    public void addUpdateRemoveRow() throws Exception {
        Map<String, String> values = new HashMap<>();
        values.put("name", "Depot D");
        values.put("status", "Open");
        values.put("price", "99");
        String key = requestor.dataSourceAdd(AddDataQuery.create(SITES, values)).getSnappiiPrimaryKey();
        assertTrue(key.length() > 0);

        List<WhereItem> byKey = where(DataField.SNAPPII_PRIMARY_KEY_FILED_ID, AdvancedSearchCondition.EQUALS, key);
        UpdateDataQuery update = new UpdateDataQuery();
        update.setDataSourceId(SITES);
        update.setWhereItems(byKey);
        update.setNewValues(Collections.singletonMap("price", "150"));
        assertEquals(Collections.singletonList(key), requestor.dataSourceUpdate(update).getAffectedPrimaryKeys());

        DataSourceSelectResult found = select(where("name", AdvancedSearchCondition.EQUALS, "depot d"));
        assertEquals(1, found.getTotal());
        assertEquals(key, found.getItems().get(0).getPrimaryKey());
        assertEquals("150", value(found.getItems().get(0), "price"));
        assertEquals("Open", value(found.getItems().get(0), "status"));

        RemoveDataQuery remove = new RemoveDataQuery();
        remove.setDataSourceId(SITES);
        remove.setWhereItems(byKey);
        assertEquals(Collections.singletonList(key), requestor.dataSourceRemove(remove).getAffectedPrimaryKeys());
        assertTrue(select(byKey).getItems().get(0).isSnappiiIsDeleted()); // flagged, as the offline copies read it
    }

    @Test
    public void selectFiltersSortsAndPages() throws Exception {
        SelectDataQuery query = new SelectDataQuery();
        query.setDataSourceId(SITES);
        query.setWhereItems(where("status", AdvancedSearchCondition.EQUALS, "Open"));
        SortOption byPrice = new SortOption();
        byPrice.setFieldId("price");
        byPrice.setSortType("DESC");
        byPrice.setChecked(true);
        query.setSortOptions(Collections.singletonList(byPrice));
        query.setPageSize(1);
        query.setStart(1);
        DataSourceSelectResult page = requestor.dataSourceSelect(query);
        // open sites: Warehouse A (120), Store C (45.5); the second page of one row holds the cheaper
        assertEquals(2, page.getTotal());
        assertEquals(1, page.getItems().size());
        assertEquals("Store C", value(page.getItems().get(0), "name"));
    }

    @Test
    public void errorAnswerBecomesApiException() throws Exception {
        try {
            requestor.getReportLink("no-such-report");
            fail();
        } catch (SnappiiApiException e) {
            assertEquals(SnappiiApiErrorCode.NOT_FOUND, e.getSnappiiApiErrorCode());
            assertTrue(e.getMessage(), e.getMessage().contains("no-such-report"));
        }
    }
}
