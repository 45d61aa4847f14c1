package com.solrafen.snappii.ui.view.advanced.list;

import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.ui.fragments.FormFragment;
import com.solrafen.snappii.ui.view.advanced.list.view.SBaseListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testsupport.AppStart;

/** What the tests of the list, calendar, chart and map screens read from and do on the shown views. */
public final class ListScreens {

    private ListScreens() {
    }

    public static <T extends View> T find(View root, Class<T> type) {
        List<T> found = all(root, type);
        return found.isEmpty() ? null : found.get(0);
    }

    public static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(root)) {
            out.add(type.cast(root));
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(all(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return out;
    }

    /** The texts that show under the view, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        if (root.getVisibility() == View.VISIBLE) {
            if (root instanceof TextView && ((TextView) root).getText().length() > 0) {
                out.add(((TextView) root).getText().toString());
            }
            if (root instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                    out.addAll(texts(((ViewGroup) root).getChildAt(i)));
                }
            }
        }
        return out;
    }

    /** The first text of each row that the list shows. */
    public static List<String> rows(SBaseListView list) {
        RecyclerView recycler = find(list, RecyclerView.class);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            List<String> t = texts(recycler.getChildAt(i));
            out.add(t.isEmpty() ? "" : t.get(0));
        }
        return out;
    }

    public static View row(SBaseListView list, int i) {
        return find(list, RecyclerView.class).getChildAt(i);
    }

    /** The id of the tab button that shows a control (a full-screen tab control keeps the config's tab id). */
    public static String tabOf(String controlId) {
        for (Object tab : SnappiiApplication.getConfig().getTabs()) {
            Control c = (Control) tab;
            if (controlId.equals(c.getControlId())
                    || c.getWrappedControl() != null && controlId.equals(c.getWrappedControl().getControlId())) {
                return c.getControlId();
            }
        }
        throw new AssertionError("no tab " + controlId);
    }

    /** Opens a tab and waits for its list (or calendar) to show the number of rows. */
    public static <T extends SBaseListView> T openList(String tabId, Class<T> type, int rows) {
        FormFragment form = AppStart.openTab(tabOf(tabId));
        T list = AppStart.waitFor("the list", () -> find(form.getView(), type));
        AppStart.waitFor(rows + " rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows
                && (rows == 0 || rows(list).size() == rows));
        return list;
    }

    /** Waits for the shown form to show these texts. */
    public static FormFragment formShowing(String... texts) {
        return AppStart.waitFor("a form showing " + Arrays.toString(texts), () -> {
            FormFragment form = AppStart.currentForm();
            return form != null && texts(form.getView()).containsAll(Arrays.asList(texts)) ? form : null;
        });
    }

    /** Chooses an item of the action bar's menu by its title. */
    public static void menu(String title) {
        Menu menu = find(AppStart.current().getWindow().getDecorView(), Toolbar.class).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
                AppStart.idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** Taps the view of the shown form that shows this text (a button's title). */
    public static void tap(String text) {
        View view = AppStart.waitFor("a view showing " + text, () -> withText(AppStart.currentForm().getView(), text));
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppStart.idle();
    }

    private static View withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
