package com.solrafen.snappii.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.application.AppLoadRequest;
import com.solrafen.snappii.application.AppLoader;
import com.solrafen.snappii.application.AppLoaderFactoryImpl;

import com.solrafen.snappii.config.AdvancedSearchCondition;
import com.solrafen.snappii.config.WhereItem;
import com.solrafen.snappii.database.orm.LocalDataSourceHelper;
import com.solrafen.snappii.database.query.DataSourceSelectResult;
import com.solrafen.snappii.database.query.RemoveDataQuery;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.database.query.UpdateDataQuery;
import com.solrafen.snappii.interfaces.AsyncHandler;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.ui.view.DataPreloadManager;
import com.solrafen.snappii.utils.AggregateFunction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.server.StandInServer;
import testsupport.AppStart;
import testsupport.StandIn;

/** Data sources through DataSourceManager: local rows (SQLite), remote rows (the stand-in), offline writes. */
@RunWith(RobolectricTestRunner.class)
public class DataSourceManagerTest {
    private static final int SITES = 1, CART = -2, VISITS = -3;

    private StandInServer server;
    private DataSourceManager manager;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        // the app's loading as AppLoaderService.doLoad and SplashActivity.onAppLoaded do it (no screens needed here)
        Context context = RuntimeEnvironment.getApplication();
        AppLoader loader = new AppLoaderFactoryImpl().create(context, NewSnappiiRequestor.getSharedInstance(),
                new AppLoadRequest(context.getResources().getInteger(R.integer.app_db_id), 2));
        loader.load();
        SnappiiApplication.getInstance().setAppModule(loader.getAppModule());
        manager = DataSourceManager.getInstance();
    }

    @After
    public void tearDown() {
        if (DataPreloadManager.getInstance().isOffline()) {
            DataPreloadManager.getInstance().changeOfflineState();
        }
        server.stop();
    }

    @Test
    public void localRowsAddSelectSortPageUpdateRemoveAggregate() throws Exception {
        List<String> heard = new ArrayList<>();
        manager.registerInvalidateListener((id, reason, keys, values) -> heard.add(reason + " " + keys), CART);
        String pen = manager.add(CART, row("name", "Pen", "price", "9.5", "quantity", "2")).getSnappiiPrimaryKey();
        String lamp = manager.add(CART, row("name", "Lamp", "price", "12", "quantity", "1")).getSnappiiPrimaryKey();
        String desk = manager.add(CART, row("name", "Desk", "price", "120", "quantity", "1")).getSnappiiPrimaryKey();
        assertEquals("RECORD_ADDED [" + pen + "]", heard.get(0));

        // numbers compare by value, text ignores case; AND binds before OR, brackets group
        assertEquals(Arrays.asList("Lamp", "Desk"), names(manager.selectSync(select(CART, where("price", AdvancedSearchCondition.GREATER, "10", "AND")))));
        assertEquals(Arrays.asList("Pen", "Desk"), names(manager.selectSync(select(CART,
                where("name", AdvancedSearchCondition.EQUALS, "pen", "OR"), bracket(AdvancedSearchCondition.LEFT_BRACKET),
                where("price", AdvancedSearchCondition.GREATER_OR_EQUAL, "100", "AND"), where("quantity", AdvancedSearchCondition.EQUALS, "1", "AND"),
                bracket(AdvancedSearchCondition.RIGHT_BRACKET)))));

        SelectDataQuery search = select(CART);
        search.setSearchText("DES"); // any searchable field contains it
        assertEquals(Arrays.asList("Desk"), names(manager.selectSync(search)));

        SelectDataQuery page = select(CART, where("quantity", AdvancedSearchCondition.EQUALS, "1", "AND"));
        page.setSortOptions(Arrays.asList(sort("name", "DESC")));
        page.setPageSize(1);
        page.setStart(1);
        DataSourceSelectResult second = manager.selectSync(page);
        assertEquals(2, second.getTotal());
        assertEquals(Arrays.asList("Desk"), names(second));
        SelectDataQuery twoKeys = select(CART);
        twoKeys.setSortOptions(Arrays.asList(sort("quantity", "ASC"), sort("name", "ASC"))); // ties go to the next key
        assertEquals(Arrays.asList("Desk", "Lamp", "Pen"), names(manager.selectSync(twoKeys)));

        manager.update(CART, lamp, row("quantity", "3"));
        UpdateDataQuery update = new UpdateDataQuery();
        update.setDataSourceId(CART);
        update.setWhereItems(Arrays.asList(where("name", AdvancedSearchCondition.EQUALS, "Pen", "AND")));
        update.setNewValues(row("price", "10"));
        assertEquals(Arrays.asList(pen), manager.update(update).getAffectedPrimaryKeys());
        SelectDataQuery sum = select(CART, where("quantity", AdvancedSearchCondition.GREATER, "1", "AND"));
        sum.setAggregateFunction(AggregateFunction.fromString("SUM:price"));
        assertEquals(22.0, Double.parseDouble(manager.selectSync(sum).getItems().get(0).getRawValues().get("result")), 0);

        assertEquals(Arrays.asList(desk), manager.remove(CART, desk).getAffectedPrimaryKeys());
        RemoveDataQuery remove = new RemoveDataQuery();
        remove.setDataSourceId(CART);
        remove.setWhereItems(Arrays.asList(where("name", AdvancedSearchCondition.EQUALS, "Pen", "AND")));
        assertTrue(manager.removeSync(remove).isSuccess());
        assertEquals(Arrays.asList("Lamp"), names(manager.selectSync(select(CART))));
        assertEquals("RECORD_DELETED [" + pen + "]", heard.get(heard.size() - 1));

        LocalDataSourceHelper local = LocalDataSourceHelper.getHelper(RuntimeEnvironment.getApplication());
        int user = SnappiiApplication.getInstance().getUserInfo().getId();
        local.updateOrCreate(CART, user, "mug", row("name", "Mug", "price", "4", "quantity", "1"));
        local.updateOrCreate(CART, user, "mug", row("name", "Mug", "price", "5", "quantity", "1")); // the same key: its row changes
        assertEquals(Arrays.asList("Mug", "Lamp"), names(manager.selectSync(twoKeys)));
    }

    @Test
    public void remoteSelectWriteAndChildRowsOfARelationship() throws Exception {
        SelectDataQuery page = select(SITES, where("price", AdvancedSearchCondition.GREATER, "50", "AND"));
        page.setSortOptions(Arrays.asList(sort("name", "ASC")));
        page.setPageSize(1);
        page.setStart(1);
        DataSourceSelectResult second = manager.selectSync(page);
        assertEquals(2, second.getTotal());
        assertEquals(Arrays.asList("Warehouse A"), names(second));
        SelectDataQuery sum = select(SITES, where("status", AdvancedSearchCondition.EQUALS, "open", "AND"));
        sum.setAggregateFunction(AggregateFunction.fromString("SUM:price"));
        assertEquals(165.5, Double.parseDouble(manager.selectSync(sum).getItems().get(0).getRawValues().get("result")), 0);

        SelectDataQuery closed = select(SITES, where("status", AdvancedSearchCondition.EQUALS, "Closed", "AND"));
        assertEquals(Arrays.asList("Office B"), names(manager.selectSync(closed)));
        String depot = manager.add(SITES, row("name", "Depot D", "status", "Open", "price", "10")).getSnappiiPrimaryKey();
        manager.update(SITES, depot, row("status", "Closed"));
        assertEquals(Arrays.asList("Office B", "Depot D"), names(manager.selectSync(closed))); // the write dropped the cached answer
        assertEquals(Arrays.asList(depot), manager.remove(SITES, depot).getAffectedPrimaryKeys());

        // a local child source's rows of one remote parent row (one-to-many on site = name)
        manager.add(VISITS, row("site", "Office B", "visitor", "Ann"));
        manager.add(VISITS, row("site", "Store C", "visitor", "Bob"));
        DatasourceItem office = manager.selectSync(select(SITES, where("name", AdvancedSearchCondition.EQUALS, "Office B", "AND"))).getItems().get(0);
        DataSourceSelectResult visits = manager.selectSync(DataSourceUtils.composeChildDataSourceSelectQuery(office, VISITS));
        assertEquals(Arrays.asList("Ann"), values(visits, "visitor"));
    }

    @Test
    public void unknownSourceFails() throws Exception {
        try {
            manager.selectSync(select(99));
            fail();
        } catch (IOException e) {
            assertEquals("Unknown data source 99", e.getMessage());
        }
        RemoveDataQuery remove = new RemoveDataQuery();
        remove.setDataSourceId(99);
        assertFalse(manager.removeSync(remove).isSuccess());
        List<Exception> errors = new ArrayList<>();
        manager.select(select(99), new AsyncHandler<DataSourceSelectResult>() {
            @Override
            public void onSuccess(DataSourceSelectResult result) {
            }

            @Override
            public void onError(Exception e) {
                errors.add(e);
            }
        });
        assertTrue(AppStart.waitFor("the error on the main thread", () -> !errors.isEmpty()));
        assertTrue(errors.get(0) instanceof IOException);
    }

    @Test
    public void offlineWritesWaitUntilOnline() throws Exception {
        assertEquals(3, manager.selectSync(select(SITES)).getTotal()); // keeps the offline copy
        DataPreloadManager.getInstance().changeOfflineState();
        manager.add(SITES, row("name", "Depot D", "status", "Open", "price", "10"));
        SelectDataQuery open = select(SITES, where("status", AdvancedSearchCondition.EQUALS, "Open", "AND"));
        open.setSortOptions(Arrays.asList(sort("name", "ASC")));
        assertEquals(Arrays.asList("Depot D", "Store C", "Warehouse A"), names(manager.selectSync(open)));
        SelectDataQuery depot = select(SITES, where("name", AdvancedSearchCondition.EQUALS, "Depot D", "AND"));
        assertEquals(0, onServer(depot));

        DataPreloadManager.getInstance().changeOfflineState(); // back online: the queue is sent in the background
        AppStart.waitFor("the offline write on the server", () -> onServer(depot) > 0);
        depot.setAllowSelectFromCache(false);
        assertEquals(Arrays.asList("Depot D"), names(manager.selectSync(depot)));
    }

    @Test
    public void rowDeletedOnTheServerLeavesTheOfflineCopyAtTheNextPreload() throws Exception {
        assertEquals(3, manager.selectSync(select(SITES)).getTotal()); // keeps the offline copy
        RemoveDataQuery remove = new RemoveDataQuery(); // another device's delete
        remove.setDataSourceId(SITES);
        remove.setWhereItems(Arrays.asList(where("name", AdvancedSearchCondition.EQUALS, "Office B", "AND")));
        NewSnappiiRequestor.getSharedInstance().dataSourceRemove(remove);
        SelectDataQuery preload = select(SITES);
        preload.setAllowSelectFromCache(false);
        manager.selectSync(preload);

        DataPreloadManager.getInstance().changeOfflineState();
        List<String> offline = names(manager.selectSync(select(SITES)));
        assertTrue(offline.toString(), offline.contains("Warehouse A") && !offline.contains("Office B"));
    }

    private static int onServer(SelectDataQuery query) {
        try {
            return NewSnappiiRequestor.getSharedInstance().dataSourceSelect(query).getTotal();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static Map<String, String> row(String... keysAndValues) {
        Map<String, String> row = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            row.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return row;
    }

    private static WhereItem where(String fieldId, AdvancedSearchCondition condition, String value, String comparator) {
        DataField field = new DataField();
        field.setId(fieldId);
        return new WhereItem(field, condition, value, comparator);
    }

    private static WhereItem bracket(AdvancedSearchCondition bracket) {
        return new WhereItem(null, bracket, "", WhereItem.COMPARATOR_AND);
    }

    private static SortOption sort(String fieldId, String type) {
        SortOption option = new SortOption();
        option.setFieldId(fieldId);
        option.setSortType(type);
        option.setChecked(true);
        return option;
    }

    private static SelectDataQuery select(int dataSourceId, WhereItem... whereItems) {
        SelectDataQuery query = new SelectDataQuery();
        query.setDataSourceId(dataSourceId);
        query.setWhereItems(Arrays.asList(whereItems));
        return query;
    }

    private static List<String> names(DataSourceSelectResult result) {
        return values(result, "name");
    }

    private static List<String> values(DataSourceSelectResult result, String fieldId) {
        List<String> values = new ArrayList<>();
        for (DatasourceItem item : result.getItems()) {
            values.add(item.getRawValues().get(fieldId));
        }
        return values;
    }
}
