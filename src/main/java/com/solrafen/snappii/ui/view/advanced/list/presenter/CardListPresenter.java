package com.solrafen.snappii.ui.view.advanced.list.presenter;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.AdvancedControl;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.ui.view.advanced.list.view.AdvancedControlView;
import com.solrafen.snappii.values.SCardInputValue;
import com.solrafen.snappii.values.SFormValue;

import java.util.Map;

/**
 * The user's saved cards: a tapped card (the processor's saved card, which its row stands for) goes back to the card
 * input that opened the list
 */
public class CardListPresenter extends AdvancedListPresenterImpl {

    public CardListPresenter(AdvancedControl control, DatasourceItem parentDatasourceItem, DataSourceDataProvider dataProvider,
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
        DatasourceItem item = getDataProvider().getItem(position);
        Map raw = item.getRawValues();
        SCardInputValue.CreditCard card = new SCardInputValue.CreditCard();
        card.setCardId(item.getPrimaryKey()); // the saved card at the card processor
        card.setNumber((String) raw.get("Number"));
        card.setExpMonth((String) raw.get("ExpMonth"));
        card.setExpYear((String) raw.get("ExpYear"));
        card.setCardholderName((String) raw.get("CardholderName"));
        SCardInputValue value = new SCardInputValue(getControl().getControlId());
        value.setCreditCard(card);
        SFormValue result = new SFormValue(getControl().getControlId());
        result.addControlValue(value);
        SnappiiApplication.getFormManager().popForm(result, false);
    }
}
