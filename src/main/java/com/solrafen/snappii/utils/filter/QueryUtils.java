package com.solrafen.snappii.utils.filter;

import com.solrafen.snappii.config.controls.TableSelectionControl;
import com.solrafen.snappii.database.query.DataQueryWithWhere;
import com.solrafen.snappii.database.query.SelectDataQuery;

public abstract class QueryUtils {

    /**
     * The select of a table-selection control's rows, with its search conditions filled from the
     * form values kept under key.
     */
    public static DataQueryWithWhere createQueryForControl(TableSelectionControl control, String key) {
        SelectDataQuery query = new SelectDataQuery();
        query.setDataSourceId(control.getDataSourceId());
        return control.getServerSearchOptions().assignToQuery(key, query);
    }
}
