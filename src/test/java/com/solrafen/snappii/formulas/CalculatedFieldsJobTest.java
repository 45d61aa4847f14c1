package com.solrafen.snappii.formulas;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import com.solrafen.snappii.ui.view.SCountInputView;
import com.solrafen.snappii.ui.view.SEditTextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;
import testsupport.AppStart;
import testsupport.StandIn;
import static testsupport.AppStart.find;

/** Job: calculated fields follow what the user enters, on the served config's Inspection form. */
@RunWith(RobolectricTestRunner.class)
public class CalculatedFieldsJobTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        AppStart.close();
        server.stop();
    }

    @Test
    public void totalAndSummaryFollowTheInputs() {
        AppStart.launch();
        View form = AppStart.currentForm().getView();
        ((SEditTextView) find(form, "ins-name")).setText("Depot");
        ((SEditTextView) find(form, "ins-price")).setText("12.50");
        View count = find(form, "ins-count");
        List<View> buttons = new ArrayList<>();
        collectClickableFor(form, count, buttons);
        View plus = buttons.get(buttons.size() - 1);
        for (int i = 0; i < 3; i++) {
            plus.performClick();
            AppStart.idle();
        }
        assertEquals("3", ((SCountInputView) count).getValue().getTextValue());
        AppStart.waitFor("Total 37.5", () -> "37.5".equals(text(form, "ins-total")));
        AppStart.waitFor("Summary", () -> "Depot: 37.5".equals(text(form, "ins-summary")));
    }

    private static String text(View form, String controlId) {
        AppStart.idle();
        return ((SEditTextView) find(form, controlId)).getText().toString();
    }

    /** The count input's minus and plus buttons (in this order): the views it listens to for clicks. */
    private static void collectClickableFor(View view, View listener, List<View> into) {
        if (view != listener && shadowOf(view).getOnClickListener() == listener) {
            into.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectClickableFor(((ViewGroup) view).getChildAt(i), listener, into);
            }
        }
    }
}
