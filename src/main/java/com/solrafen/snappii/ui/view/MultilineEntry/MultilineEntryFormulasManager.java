/*
 * Recalculates formulas for table row forms against the row controls plus any extra formula forms.
 * All work is scheduled through one handler backed by the thread pool scheduler singleton. Each
 * form gets a fresh ControlValueFormulasManager that is told not to recalculate the parent.
 */
package com.solrafen.snappii.ui.view.MultilineEntry;

import com.solrafen.snappii.formulas.ControlValueFormulasManager;
import com.solrafen.snappii.formulas.tasks.FormulasHandler;
import com.solrafen.snappii.formulas.tasks.FormulasThreadPoolScheduler;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.STableInputValue;

import java.util.ArrayList;
import java.util.List;

class MultilineEntryFormulasManager {

    private final FormulasHandler formulasHandler;
    private final List controls;

    public MultilineEntryFormulasManager(List formulaForms, List controlList) {
        // Copies controlList so later changes to the caller's list don't reach it; a null or empty
        // formulaForms adds nothing.
        controls = new ArrayList(controlList);
        if (formulaForms != null) {
            if (!formulaForms.isEmpty()) {
                controls.addAll(formulaForms);
            }
        }

        formulasHandler = new FormulasHandler(FormulasThreadPoolScheduler.getInstance());
    }

    public void recalculate(SFormValue recalculateForm) {
        ControlValueFormulasManager manager = new ControlValueFormulasManager(controls, recalculateForm, formulasHandler);
        manager.setNotRecalculateParent(true);
        manager.recalculateAll();
    }

    public void recalculateAll(List tableRows) {
        // Rows are handled one after another, each through its own manager.
        for (Object obj : tableRows) {
            SFormValue form = ((STableInputValue.TableRow) obj).getRow();
            recalculate(form);
        }
    }
}
