package com.solrafen.snappii.database;

import com.solrafen.snappii.config.FormAction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The form actions of a queued submission, stored serialized with its FormSubmitTaskRecord.
 */
public class Actions implements Serializable {

    private static final long serialVersionUID = -3206018906339426871L;

    private ArrayList<FormAction> list = new ArrayList<>();

    public List<FormAction> getList() {
        return list;
    }
}
