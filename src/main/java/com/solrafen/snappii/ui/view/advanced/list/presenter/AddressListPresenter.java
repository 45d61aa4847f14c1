package com.solrafen.snappii.ui.view.advanced.list.presenter;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.AdvancedControl;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.ui.view.advanced.list.view.AdvancedControlView;
import com.solrafen.snappii.values.SAddressInputValue;
import com.solrafen.snappii.values.SFormValue;

import java.util.Map;

/**
 * The user's saved addresses: a tapped address goes back to the address input that opened the list
 */
public class AddressListPresenter extends AdvancedListPresenterImpl {

    public AddressListPresenter(AdvancedControl control, DatasourceItem parentDatasourceItem, DataSourceDataProvider dataProvider,
                                DataLoader dataLoader, NewSnappiiRequestor requestor, DataSourceInteractor dataSourceInteractor,
                                AdvancedControlView view) {
        super(control, parentDatasourceItem, dataProvider, dataLoader, requestor, dataSourceInteractor, view);
    }

    @Override
    protected SelectDataQuery createSelectQuery() {
        SelectDataQuery query = super.createSelectQuery();
        getControl().assignSearchFilter(query);
        return query;
    }

    @Override
    public void onItemClick(int position) {
        Map raw = getDataProvider().getItem(position).getRawValues();
        SAddressInputValue value = new SAddressInputValue(getControl().getControlId());
        value.setAddress(new SAddressInputValue.Address()
                .setline1((String) raw.get("Line1"))
                .setline2((String) raw.get("Line2"))
                .setCity((String) raw.get("City"))
                .setState((String) raw.get("State"))
                .setCountry((String) raw.get("Country"))
                .setZip((String) raw.get("Zip")));
        value.setEmpty(false);
        SFormValue result = new SFormValue(getControl().getControlId());
        result.addControlValue(value);
        SnappiiApplication.getFormManager().popForm(result, false);
    }
}
