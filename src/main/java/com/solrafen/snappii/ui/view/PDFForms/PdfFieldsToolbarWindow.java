/*
 * Shows a popup menu of MenuAction items with a triangular pointer aimed at a chosen screen point.
 * setActions fills the item container with one inflated row per action, and a tap on a row closes
 * the popup and then runs its action. showAtLocation decides whether the balloon sits above or
 * below the point and shows the arrow panel on the side that faces it. It then clamps the window
 * inside the screen width and offsets the arrow so it stays over the point. The context must be an
 * Activity, because the screen width is read from its window manager.
 */
package com.solrafen.snappii.ui.view.PDFForms;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.ui.view.PDFForms.actions.MenuAction;
import com.solrafen.snappii.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

final class PdfFieldsToolbarWindow extends PopupWindow {
    /**
     * Arrow strip shown only when the popup opens below the point; its background becomes an
     * upward triangle.
     */
    private ViewGroup topPanel;
    /**
     * Arrow strip shown only when the popup opens above the point; its background becomes a
     * downward triangle.
     */
    private ViewGroup bottomPanel;
    private ViewGroup itemsContainer;
    private Context context;
    /**
     * Copy of the list given to setActions, so later changes to the caller's list do not affect
     * the items shown.
     */
    private List actions;

    public PdfFieldsToolbarWindow(Context context) {
        super(context);
        init(context);
        this.context = context;
    }

    /**
     * Builds a filled 20×20 px triangle in the toolbar background colour. With top=true the apex
     * is at the bottom centre (10,20), so it points down from a popup above the point; with false
     * the apex is at (10,0) and points up. It reads this.context, so it only works after the
     * constructor has assigned that field.
     */
    private Drawable getBalloonDrawable(boolean top) {
        Path p = new Path();
        if (top) {
            p.moveTo(0, 0);
            p.lineTo(20, 0);
            p.lineTo(10, 20);
            p.lineTo(0, 0);
        } else {
            p.moveTo(0, 20);
            p.lineTo(20, 20);
            p.lineTo(10, 0);
            p.lineTo(0, 20);
        }
        PathShape pathShape = new PathShape(p, 20, 20);
        ShapeDrawable drawable = new ShapeDrawable(pathShape);
        drawable.setIntrinsicHeight(20);
        drawable.setIntrinsicWidth(20);
        drawable.getPaint().setColor(context.getResources().getColor(R.color
                .pdf_fields_toolbar_background));
        drawable.getPaint().setStyle(Paint.Style.FILL);
        return drawable;
    }

    /**
     * Casts context to Activity, so a window built with any other Context fails here with
     * ClassCastException once showAtLocation runs.
     */
    private int getScreenWidth() {
        DisplayMetrics timeMetrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(timeMetrics);
        return timeMetrics.widthPixels;
    }

    /**
     * Uses the parameter rather than the field, because the constructor assigns the field only
     * after init returns.
     */
    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context
                .LAYOUT_INFLATER_SERVICE);
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.pdf_fields_toolbar, null);
        setContentView(root);
        setWindowLayoutMode(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        topPanel = root.findViewById(R.id.top_panel);
        bottomPanel = root.findViewById(R.id.bottom_panel);
        itemsContainer = root.findViewById(R.id.items_container);
        ViewGroup itemsWrapper = root.findViewById(R.id.items_container_wrapper);

        // A transparent window background keeps a rectangle from being painted behind the panels
        // and arrow, so only the layout's own backgrounds show.
        setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    public void setActions(List actions) {
        this.actions = new ArrayList<MenuAction>(actions);
        itemsContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(context);
        int backgroundResId = ViewUtils.getSelectableBackgroundResId(context);
        for (final MenuAction action : (List<MenuAction>) this.actions) {
            ViewGroup item = (ViewGroup) inflater.inflate(R.layout.pdf_toolbar_field_layout,
                    itemsContainer, false);
            ImageView icon = item.findViewById(R.id.field_icon);
            TextView title = item.findViewById(R.id.field_title);
            // Zero means the action has no icon, and the ImageView keeps whatever the layout gives
            // it.
            if (action.getIcon() != 0) {
                icon.setImageResource(action.getIcon());
            }
            title.setText(action.toString());
            title.setTextColor(context.getResources().getColor(android.R.color.white));
            icon.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.setGravity(Gravity.CENTER_VERTICAL | Gravity.FILL_HORIZONTAL);
            item.setLayoutParams(params);
            item.setBackgroundResource(backgroundResId);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The action runs 300 ms after the tap and only after dismiss(), so the popup
                    // is already closed when the action starts; each tap posts its own delayed
                    // run.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                            action.run();
                        }
                    }, 300);
                }
            });
            itemsContainer.addView(item);
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getContentView
                ().getLayoutParams();
        int [] xy = new int[2];
        parent.getLocationOnScreen(xy);

        // measure(0, 0) uses UNSPECIFIED specs, which gives the content's natural size with
        // whichever panels the layout or the previous show left visible.
        getContentView().measure(0, 0);
        // Example: parent top at screen y 200 and content 300 px tall. With y=600, 600-300=300 ≥
        // 200, so it opens above; with y=400, 100 < 200, so it opens below.
        boolean showTop = (y - getContentView().getMeasuredHeight() >= xy[1]);
        Drawable arrow = getBalloonDrawable(showTop);
        ViewGroup arrowPanel = showTop ? bottomPanel : topPanel;
        ViewGroup hidePanel = showTop ? topPanel : bottomPanel;

        arrowPanel.setVisibility(View.VISIBLE);
        hidePanel.setVisibility(View.GONE);
        ViewUtils.setBackgroundDrawable(arrowPanel, arrow);
        // Measured again because hiding one panel changes both the height used for the upward
        // shift and the width used for centring.
        getContentView().measure(0, 0);
        if(showTop) {
            // Moves the window's top edge up by its height, so its bottom edge, where the arrow
            // is, sits at y.
            y -= getContentView().getMeasuredHeight();
        }
        int width = getContentView().getMeasuredWidth();
        int ws = getScreenWidth();
        // Centres the window on x, then clamps it to the screen. Example: width 300 on a 1080 px
        // screen. x=100 gives x1=-50, which is clamped to 0; x=1000 gives 850, and since 850+300 >
        // 1080 it moves to 780.
        int x1 = x - width / 2;
        if(x1 < 0) x1 = 0;
        if(x1 + width > ws) x1 = ws - width;

        LinearLayout.LayoutParams paramsp = new LinearLayout.LayoutParams
                (arrow.getIntrinsicWidth(), arrow.getIntrinsicHeight());
        // The arrow's left margin is the distance from the window's left edge to x, so the arrow's
        // left edge lines up with x; in the examples above that is 100 and 220.
        paramsp.leftMargin = x - x1;
        arrowPanel.setLayoutParams(paramsp);
        super.showAtLocation(parent, gravity, x1, y);
    }
}
