/*
 * Builds AnnotationView instances for one advanced map control, working out their shared size and
 * background once, in the constructor. The configured annotation width and height are multiplied
 * by the app's resource scale, and a MapAnnotationDrawable is made from the theme background
 * colour and fixed dp paddings. create then wraps a given view with these settings and attaches
 * the shared click listener. The same drawable object is passed to every view it creates.
 */
package com.solrafen.snappii.ui.view.advanced.map;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.controls.AdvancedMapControl;
import com.solrafen.snappii.ui.SnappiiContext;
import com.solrafen.snappii.ui.view.SViewFactory;

import java.util.List;

public class AnnotationViewFactory {
    private Context context;
    private int annotationViewWidth;
    private int annotationViewHeight;
    private List annotationControls;
    private MapAnnotationDrawable annotationDrawable;
    private SViewFactory viewFactory;
    private AnnotationView.Listener listener;

    public AnnotationViewFactory(Context context, AdvancedMapControl control,
                                 Config config, SViewFactory viewFactory, AnnotationView.Listener listener) {

        // The context must be a SnappiiContext; the scale turns configured sizes into pixels, e.g.
        // a width of 201 at scale 1.5 gives (int) 301.5 = 301.
        double scale = ((SnappiiContext) context).getSnappiiResources().getScale();
        annotationViewHeight = (int) (control.getAnnotationHeight() * scale);
        annotationViewWidth = (int) (control.getAnnotationWidth() * scale);
        annotationControls = control.getAnnotationControls();
        this.viewFactory = viewFactory;
        this.listener = listener;
        this.context = context;

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // 10 dp sideways and 5 dp vertical padding converted to pixels for this screen, e.g. 20
        // and 10 at a density of 2.0.
        int leftRightPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, dm);
        int topBottomPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, dm);
        int backgroundColorInt = config.getAppTheme().getBackgroundColor();
        annotationDrawable = new MapAnnotationDrawable(backgroundColorInt, leftRightPadding, topBottomPadding);
    }

    /**
     * The view passed in must contain the map annotation layer that AnnotationView looks up.
     */
    public AnnotationView create(View view) {
        AnnotationView annotationView = new AnnotationView(annotationControls, viewFactory, view,
                                                           annotationDrawable, annotationViewWidth,
                                                           annotationViewHeight);
        annotationView.setListener(listener);

        return annotationView;
    }
}
