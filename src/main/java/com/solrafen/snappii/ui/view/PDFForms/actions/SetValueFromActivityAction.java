/*
 * Base for field actions whose value comes from another Activity. It holds the context, the parent
 * control id and an ActivityStarter. Subclasses launch through that starter and receive the
 * returned data in setExternalValue.
 */
package com.solrafen.snappii.ui.view.PDFForms.actions;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;

import com.solrafen.snappii.ui.view.PDFForms.PdfField;

public abstract class SetValueFromActivityAction extends SetItemValueAction {

    private Context context;
    private String parentControlId;
    private ActivityStarter activityStarter;

    public SetValueFromActivityAction(Context context, String text, PdfField fieldOptions, String parentControlId) {
        super(text, fieldOptions);
        this.context = context;
        this.parentControlId = parentControlId;
        // The context must be an Activity, or the cast throws. By default, results return to that
        // Activity.
        activityStarter = activityStarter((Activity) context);
    }

    public static ActivityStarter activityStarter(final Activity activity) {
        return new ActivityStarter() {
            @Override
            public void startActivityForResult(Intent intent, int requestCode) {
                activity.startActivityForResult(intent, requestCode);
            }
        };
    }

    /**
     * Results of requests started through a Fragment are delivered to that Fragment's
     * onActivityResult instead of the Activity's.
     */
    public static ActivityStarter activityStarter(final Fragment fragment) {
        return new ActivityStarter() {
            @Override
            public void startActivityForResult(Intent intent, int requestCode) {
                fragment.startActivityForResult(intent, requestCode);
            }
        };
    }

    ActivityStarter getActivityStarter() {
        return activityStarter;
    }

    protected Context getContext() {
        return context;
    }

    protected String getParentControlId() {
        return parentControlId;
    }

    @Override
    public void run() {
        super.run();
    }

    /**
     * Replaces the default Activity-based starter. It must be called before run() for the change
     * to affect where results are delivered.
     */
    public void setActivityStarter(ActivityStarter activityStarter) {
        this.activityStarter = activityStarter;
    }

    /**
     * This is called with the data the launched activity returned. Each subclass casts it to the
     * type it expects.
     */
    public abstract void setExternalValue(Object value);

    public interface ActivityStarter {
        void startActivityForResult(Intent intent, int requestCode);
    }
}
