/*
 * Hosts a drawing editor around a SignView canvas, with a tool bar, a size slider, a colour
 * picker, undo/redo buttons and a selection overlay with a delete button. Touch events enter
 * through onTouchEvent. One finger is mapped through SignViewPositionMapper into canvas
 * coordinates and passed to SignView, and a second finger switches to pinch/pan handling in
 * onProgressZoom. The SignView.Listener installed in init calls back into this view to open a
 * floating TextEditView for the text tool, enable undo/redo and copy the selected object's size
 * and colour into the controls. Brush colour, stroke width and font size are held here, and their
 * setters push them to SignView, the labels and any open text editor.
 */
package com.solrafen.snappii.draw.view;

import afzkl.development.colorpickerview.dialog.ColorPickerDialog;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.MotionEventCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.solrafen.draw.R;
import com.solrafen.snappii.draw.ViewUtils;
import com.solrafen.snappii.draw.tools.TextTool;
import com.solrafen.snappii.draw.tools.interfaces.DrawTool;
import com.solrafen.snappii.draw.tools.interfaces.HasColor;
import com.solrafen.snappii.draw.tools.interfaces.SelectableTool;
import com.solrafen.snappii.draw.tools.interfaces.StrokeWidth;

import java.util.ArrayList;

public class DrawView extends FrameLayout implements View.OnClickListener {

    private static final String TAG = DrawView.class.getName();
    private final View signViewWrapper;
    private SignView signView;
    private View scrollView;
    private SeekBar sizeBar;
    private TextView brushSizeText;
    private TextView fontSizeText;
    private final View textSizeButton;
    private final View brushSizeButton;
    private ImageView colorButton;

    private final ImageView activeToolButton;
    private ImageView undoButton;
    private ImageView redoButton;
    private final ViewGroup drawTools;

    /**
     * Canvas source size copied from Options; -1 means unset, and init applies it to the
     * proportional layout only when both values are set.
     */
    private int srcWidth = -1;
    private int srcHeight = -1;
    private View blankLayout;
    /**
     * Starting brush values; init pushes them to SignView, the labels and the colour button
     * through the public setters.
     */
    private int strokeWidth = 10;
    private int fontSize = 10;
    private int brushColor = Color.BLACK;

    /**
     * Last positions of the two zoom fingers. Null means the next move only records a baseline and
     * does not scale or pan.
     */
    private Point firstPoint;
    private Point secondPoint;

    /**
     * Pan offset built up from finger drags. The scroll view's scroll is kept at the negated
     * offset, and each axis is limited to half the scaled canvas size.
     */
    private Point viewOffset = new Point(0, 0);
    private TextEditView textEditView;
    /**
     * Pointer ids taken from ACTION_DOWN and ACTION_POINTER_DOWN, used to find both fingers in
     * later move events.
     */
    private int firstPointerId;
    private int secondPointerId;
    /**
     * Pivot in canvas coordinates, fixed at the first applied workspace scale step of a gesture; a
     * pan resets it so the next pinch picks a new one.
     */
    private Point scalePivotPoint;
    /**
     * Workspace zoom factor, kept in the range 1 to 10 by onProgressZoom.
     */
    private double scale = 1;

    private SignViewPositionMapper signViewPositionMapper;
    private View selectionView;
    private View deleteButton;
    /**
     * Object reported by SignView's onObjectSelect. While set, pinches scale this object instead
     * of the workspace and two-finger drags are ignored.
     */
    private SelectableTool selectedElement;
    /**
     * True between a second finger going down and any finger lifting; while true, ACTION_MOVE goes
     * to onProgressZoom instead of drawing.
     */
    private boolean zoomingEnabled;

    private String imageUrl;
    /**
     * Holds ToolDescription entries; their order is the order of buttons in the tool bar.
     */
    private ArrayList tools;
    private ToolDescription defaultTool;
    /**
     * Text tool that started the open text editor. beforeStartDraw sets it and finishTextEditing
     * configures it, hands it to SignView and clears it.
     */
    private TextTool textTool;

    private final Options options;

    /**
     * Looks up the child views from the inflated layout, then runs initTools, initToolsBar and
     * init in that order: the tool bar is built from the list initTools creates, and init selects
     * the defaultTool chosen there.
     */
    public DrawView(Context context, Options options) {
        super(context);
        this.options = options;
        this.srcWidth = options.width;
        this.srcHeight = options.height;

        View rootView = LayoutInflater.from(context).inflate(R.layout.draw_layout, this, true);
        signViewWrapper = rootView.findViewById(R.id.sign_view_wrapper);
        signView = rootView.findViewById(R.id.sign_view);
        scrollView = (View) signView.getParent();
        sizeBar = rootView.findViewById(R.id.size_bar);
        brushSizeText = rootView.findViewById(R.id.size_text);
        fontSizeText = rootView.findViewById(R.id.text_size_text);
        textSizeButton = rootView.findViewById(R.id.text_size_button);
        brushSizeButton = rootView.findViewById(R.id.brush_size_button);

        fontSizeText = rootView.findViewById(R.id.text_size_text);
        colorButton = rootView.findViewById(R.id.color_button);
        activeToolButton = rootView.findViewById(R.id.active_tool_button);
        undoButton = rootView.findViewById(R.id.undo_button);
        redoButton = rootView.findViewById(R.id.redo_button);
        drawTools = rootView.findViewById(R.id.draw_tools);
        initTools();
        initToolsBar();
        init();
    }

    /**
     * Fades a view in or out. On show, the view becomes VISIBLE when the animation starts so the
     * fade-in can be seen. On hide, it becomes GONE only when the animation ends so the fade-out
     * plays first.
     */
    private void animateViewVisibility(final View view, boolean show) {
        if (show) {
            view.animate().alpha(1).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    view.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).start();
        } else {
            view.animate().alpha(0f).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).start();
        }
    }

    private int diffX(Point p1, Point p2) {
        return p2.x - p1.x;
    }

    private int diffY(Point p1, Point p2) {
        return p2.y - p1.y;
    }

    /**
     * Euclidean distance between two points, or 0 if either is null. The order of the arguments
     * does not matter because the differences are squared; for example, (0,0) and (3,4) give 5.
     */
    private double distance(Point p1, Point p2) {
        if (p1 == null || p2 == null) {
            return 0;
        }
        int diffX = diffX(p2, p1);
        int diffY = diffY(p2, p1);
        return Math.sqrt((double) (diffX * diffX + diffY * diffY));
    }

    /**
     * Toggles the shared slider and rebinds it to stroke width with a range of 0 to 100. The old
     * listener is detached before setProgress, so moving the slider to the current width cannot
     * reach the font-size listener left by editFontSize.
     */
    private void editBrushSize() {
        toggleSizeBar();
        sizeBar.setOnSeekBarChangeListener(null);
        sizeBar.setMax(100);
        sizeBar.setProgress(strokeWidth);
        sizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setStrokeWidth(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Same as editBrushSize but bound to font size. Detaching first stops the preset progress from
     * being written into the stroke width by the previous listener.
     */
    private void editFontSize() {
        toggleSizeBar();
        sizeBar.setOnSeekBarChangeListener(null);
        sizeBar.setMax(100);
        sizeBar.setProgress(fontSize);

        sizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setFontSize(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Commits the open text editor. Its final position is its screen X/Y plus the editor's own
     * dX/dY offsets, mapped into canvas coordinates. The text, the current font size and the brush
     * colour are applied to textTool, which is then given to SignView. This relies on textTool
     * being set whenever textEditView is, as beforeStartDraw does. Both references are cleared, so
     * a second call does nothing.
     */
    private void finishTextEditing() {
        if (textEditView != null) {
            int finalX = (int) (textEditView.getX() + textEditView.dX());
            int finalY = (int) (textEditView.getY() + textEditView.dY());
            String text = textEditView.getText();
            removeView(textEditView);
            ViewUtils.hideKeyboard(textEditView);
            textEditView = null;

            final Point pos = signViewPositionMapper.toSignView(new Point(finalX, finalY));
            textTool.setText(text);
            textTool.setTextSize(fontSize);
            textTool.setColor(brushColor);
            signView.addText(pos, textTool);
            textTool = null;
        }
    }

    /**
     * Rebuilds the colour button icon. LightingColorFilter multiplies the palette's RGB by the
     * colour and ignores alpha, so the colour's alpha is applied separately with setAlpha. In
     * LayerDrawable the first layer is drawn at the bottom, so the tinted palette is drawn over
     * the outline.
     */
    private void fireColorChanged(int color) {
        Drawable palette = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_palette, null);
        Drawable overlay = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_palette_outline, null);
        if (palette != null) {
            palette.setColorFilter(new LightingColorFilter(color, 0xFF000000));
            palette.setAlpha(Color.alpha(color));
        }
        LayerDrawable drawable = new LayerDrawable(new Drawable[]{overlay, palette});
        colorButton.setImageDrawable(drawable);
    }

    /**
     * Halves each coordinate before adding, so odd values lose precision: x values 3 and 5 give 1
     * + 2 = 3, not 4.
     */
    private static Point getMiddle(Point pStart, Point pEnd) {
        return new Point(pStart.x / 2 + pEnd.x / 2, pStart.y / 2 + pEnd.y / 2);
    }

    /**
     * Returns the child index just above signViewWrapper, so the text editor is drawn over the
     * canvas but under children that come later. If the wrapper is not a child, it returns the end
     * of the list.
     */
    private int getTextEditViewPosition() {
        int childrenCount = getChildCount();
        int position = childrenCount - 1;
        for (int i = 0; i <= position; i++) {
            if (getChildAt(i) == signViewWrapper) {
                // Place right above the sign view wrapper
                return i + 1;
            }
        }
        return childrenCount;
    }

    private void hideEditOverlay() {
        updateEditOverlay(null);
    }

    /**
     * The mapper is created first because the listener callbacks and finishTextEditing use it.
     * selectTool runs before the click listeners exist and calls hideEditOverlay, which creates
     * the overlay views.
     */
    private void init() {
        signViewPositionMapper = new SignViewPositionMapper();
        signViewPositionMapper.setDrawView(this);
        updateFontSizeLabel(fontSize);
        updateBrushSizeLabel(strokeWidth);
        selectTool(defaultTool);
        setUndoEnabled(false);
        setRedoEnabled(false);
        signView.setBorderColor(options.foregroundColor);
        signView.setListener(new SignView.Listener() {
            @Override
            public boolean beforeStartDraw(DrawTool tool, Point startPos) {
                showToolBar(false);
                showSizeBar(false);
                if (tool instanceof TextTool) {
                    textTool = (TextTool) tool;
                    if (textEditView != null) {
                        finishTextEditing();
                        return true;
                    }
                    textEditView = new TextEditView(getContext());
                    textEditView.setListener(new TextEditView.Listener() {
                        @Override
                        public void onFinishEdit(TextEditView textEditView) {
                            finishTextEditing();
                        }
                    });
                    textEditView.setTextSize(textTool.getTextSize());
                    textEditView.setTextColor(textTool.getColor());
                    // The editor is added at the index just above the canvas wrapper and placed at
                    // the tap position mapped back to screen coordinates.
                    addView(textEditView, getTextEditViewPosition(), new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    final Point pos = signViewPositionMapper.fromSignView(startPos);
                    textEditView.setX(pos.x);
                    textEditView.setY(pos.y);
                    // The cast requires this view to be created with an Activity as its context.
                    ViewUtils.showKeyboard((Activity) getContext(), textEditView.focusThis());
                    return true;
                }
                return false;
            }

            @Override
            public void historyChanged(boolean allowUndo, boolean allowRedo) {
                setUndoEnabled(allowUndo);
                setRedoEnabled(allowRedo);
            }

            @Override
            public void onObjectMoved(SelectableTool tool) {
                updateEditOverlay(tool);
            }

            // selectedElement is stored first because the setters below call
            // updateEditOverlay(selectedElement). If an object is both a TextTool and a
            // StrokeWidth, the later stroke check wins and the brush-size button is shown.
            @Override
            public void onObjectSelect(SelectableTool tool) {
                selectedElement = tool;
                if (tool instanceof TextTool) {
                    setFontSize(((TextTool) tool).getTextSize());
                    switchSizeToolTextOrStroke(true);
                }
                if (tool instanceof StrokeWidth) {
                    setStrokeWidth((int) ((StrokeWidth) tool).getStrokeWidth());
                    switchSizeToolTextOrStroke(false);
                }
                if (tool instanceof HasColor) {
                    setBrushColor(((HasColor) tool).getColor());
                }
                updateEditOverlay(tool);
            }
        });
        blankLayout = findViewById(R.id.blank_layout);
        blankLayout.setBackgroundColor(options.backgroundColor);
        signView.setBackgroundColor(Color.WHITE);
        signView.setPageColor(options.pageColor);

        activeToolButton.setOnClickListener(this);
        colorButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        textSizeButton.setOnClickListener(this);
        brushSizeButton.setOnClickListener(this);

        // The cast requires signView's layout params to be ProportionalScaleLayout.LayoutParams,
        // so its parent must be that layout.
        if (srcWidth != -1 && srcHeight != -1) {
            ProportionalScaleLayout.LayoutParams layoutParams = (ProportionalScaleLayout.LayoutParams) signView.getLayoutParams();
            layoutParams.srcWidth = srcWidth;
            layoutParams.srcHeight = srcHeight;
            signView.setLayoutParams(layoutParams);
        }
        // Clears any bitmap on the canvas before loadImage may schedule a new one.
        signView.setBitmap(null);
        loadImage(imageUrl);
        setStrokeWidth(strokeWidth);
        setFontSize(fontSize);
        setBrushColor(brushColor);
    }

    /**
     * Builds the tool list; the first argument is the tool id passed to SignView.setTool. A
     * requested options.tool of -1, or an id that is not in the list, falls back to the first
     * entry, the pan icon. Id 7 pairs with the text icon, which selectTool uses to show the
     * font-size button.
     */
    private void initTools() {
        tools = new ArrayList();
        tools.add(new ToolDescription(8, R.drawable.ic_pan_tool_black_24dp));
        tools.add(new ToolDescription(0, R.drawable.ic_gesture));
        tools.add(new ToolDescription(1, R.drawable.ic_line));
        tools.add(new ToolDescription(4, R.drawable.ic_arrow));
        tools.add(new ToolDescription(5, R.drawable.ic_arrow2));
        tools.add(new ToolDescription(6, R.drawable.ic_elipse));
        tools.add(new ToolDescription(2, R.drawable.ic_rect));
        tools.add(new ToolDescription(7, R.drawable.ic_text));
        if (options.tool != -1) {
            for (Object o : tools) {
                ToolDescription t = (ToolDescription) o;
                if (t.toolId == options.tool) {
                    defaultTool = t;
                    break;
                }
            }
        }
        if (defaultTool == null) {
            defaultTool = (ToolDescription) tools.get(0);
        }
    }

    /**
     * Adds one square button per tool, with size and margins from dimension resources. Each click
     * listener captures its own final tool, so a button always selects the entry it was built for.
     */
    private void initToolsBar() {
        ViewGroup toolsLayout = drawTools.findViewById(R.id.draw_tools_container);
        for (Object o : tools) {
            final ToolDescription tool = (ToolDescription) o;
            final ImageView toolButton = (ImageView) View.inflate(getContext(), R.layout.draw_tool_button, null);
            setToolIcon(toolButton, tool.toolIcon);
            toolButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectTool(tool);
                }
            });
            int iconSizeResourceId = R.dimen.icon_size;
            int iconMarginResourceId = R.dimen.icon_margin;
            int iconSize = getResources().getDimensionPixelSize(iconSizeResourceId);
            int iconMargin = getResources().getDimensionPixelSize(iconMarginResourceId);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iconSize, iconSize);
            lp.setMargins(iconMargin, iconMargin, iconMargin, iconMargin);
            toolsLayout.addView(toolButton, lp);
        }
    }

    /**
     * Does nothing for a null or empty URL. Otherwise the load is queued with signView.post, so it
     * runs later on the UI thread rather than inside this call.
     */
    private void loadImage(String url) {
        if (!TextUtils.isEmpty(url)) {
            ImageLoading imageLoading = new ImageLoading(getContext(), url, signView);
            signView.post(imageLoading);
        }
    }

    /**
     * Handles a two-finger move. It compares how much the finger spacing changed (pinch) with how
     * far the midpoint moved (drag). For example, spacing growing from 100 to 120 while the
     * midpoint moves 5 gives pinch 20 > drag 5, so it scales by 120/100 = 1.2; otherwise it pans.
     * The baseline points are replaced on every call, so each step is relative to the previous
     * event.
     */
    private void onProgressZoom(MotionEvent event) {
        int pointer1Id = event.findPointerIndex(firstPointerId);
        int pointer2Id = event.findPointerIndex(secondPointerId);
        if (pointer2Id == -1 || pointer1Id == -1) {
            // Both tracked pointers must be present
            return;
        }
        Point newP1 = new Point((int) event.getX(pointer1Id), (int) event.getY(pointer1Id));
        Point newP2 = new Point((int) event.getX(pointer2Id), (int) event.getY(pointer2Id));
        // The first move after the second finger goes down only stores a baseline, since there is
        // no previous spacing to compare.
        if (firstPoint == null || secondPoint == null) {
            firstPoint = newP1;
            secondPoint = newP2;
            return;
        }
        Point oldPCenter = getMiddle(firstPoint, secondPoint);
        Point newPCenter = getMiddle(newP1, newP2);
        double prevDist = distance(firstPoint, secondPoint);
        double currentDist = distance(newP1, newP2);
        firstPoint = newP1;
        secondPoint = newP2;
        double pinch = Math.abs(currentDist - prevDist);
        double drag = distance(oldPCenter, newPCenter);
        Rect myRect = new Rect(0, 0, signView.getWidth(), signView.getHeight());
        if (pinch > drag) {
            // Scaling
            final double scaleProgress = currentDist / prevDist;
            if (selectedElement != null) {
                // Scale selected element
                signView.elementScaleProgress((float) scaleProgress);
                updateEditOverlay(selectedElement);
                return;
            } else {
                // Scaling workspace
                double newScale = Math.max(1, Math.min(10, scale * scaleProgress));
                if (Math.abs(newScale - scale) <= 0.02) {
                    // Ignore tiny scale changes
                    return;
                }
                signViewPositionMapper.setScale(newScale);
                scale = newScale;
                // The pivot is set once per gesture from the finger midpoint in canvas
                // coordinates. If it falls outside the canvas it stays null: the scale value is
                // still updated but the view's scale is not applied until a later event gives a
                // pivot inside.
                if (scalePivotPoint == null) {
                    scalePivotPoint = new Point(newPCenter);
                    scalePivotPoint = signViewPositionMapper.toSignView(scalePivotPoint);
                    if (!myRect.contains(scalePivotPoint.x, scalePivotPoint.y)) {
                        scalePivotPoint = null;
                    }
                }
                if (scalePivotPoint != null) {
                    signView.setPivotX(scalePivotPoint.x);
                    signView.setPivotY(scalePivotPoint.y);
                    signView.setScaleX((float) scale);
                    signView.setScaleY((float) scale);
                }
            }
        } else if (selectedElement == null){
            scalePivotPoint = null;
            // Maps the canvas bounds through the current view matrix plus the pan offset, so the
            // width and height used as limits are the scaled size.
            Matrix scrollMatrix = new Matrix(signView.getMatrix());
            scrollMatrix.postTranslate(viewOffset.x, viewOffset.y);
            RectF scrollRect = new RectF(myRect);
            scrollMatrix.mapRect(scrollRect);

            int diffX = diffX(oldPCenter, newPCenter);
            int diffY = diffY(oldPCenter, newPCenter);
            int newX = viewOffset.x + diffX;

            // If the new offset would pass half the scaled width, the offset is set to ±half using
            // the old offset's sign, and the scroll is not changed. For example, with a scaled
            // width of 1000 the limit is 500, so an offset of 490 plus a drag of 20 becomes 500.
            if (Math.abs(newX) > (int) (scrollRect.width() / 2)) {
                int width = (int) (scrollRect.width() / 2);
                int sign = Integer.signum(viewOffset.x);
                viewOffset.x = sign * width;
            } else {
                viewOffset.x += diffX;
                // Scroll is the negated offset, so dragging right by d moves the content right by
                // d.
                scrollView.setScrollX(-viewOffset.x);
            }
            // The vertical axis follows the same limit-or-scroll rule as the horizontal one.
            int newY = viewOffset.y + diffY;
            if (Math.abs(newY) > (int) (scrollRect.height() / 2)) {
                int height = (int) (scrollRect.height() / 2);
                int sign = Integer.signum(viewOffset.y);
                viewOffset.y = sign * height;
            } else {
                viewOffset.y += diffY;
                scrollView.setScrollY(-viewOffset.y);
            }
        }
    }

    private void onStartZoom() {
        zoomingEnabled = true;
    }

    /**
     * Runs when any finger lifts. It clears the baseline and the second pointer id, and ends
     * scaling of a selected object, so later moves go back to drawing.
     */
    private void onStopZoom() {
        firstPoint = null;
        secondPoint = null;
        secondPointerId = -1;
        zoomingEnabled = false;
        if (selectedElement != null) {
            signView.elementScaleFinish();
        }
    }

    private void redo() {
        hideEditOverlay();
        signView.redo();
    }

    /**
     * Switches the tool and updates the active-tool icon. It shows the font-size button only for
     * tool 7, drops any selection, commits any open text and hides the overlay.
     */
    private void selectTool(ToolDescription tool) {
        showToolBar(false);
        setToolIcon(activeToolButton, tool.toolIcon);
        signView.setTool(tool.toolId);
        switchSizeToolTextOrStroke(tool.toolId == 7);
        selectedElement = null;
        finishTextEditing();
        hideEditOverlay();
    }

    private void setRedoEnabled(boolean enabled) {
        redoButton.setEnabled(enabled);
        redoButton.setAlpha(enabled ? 1f : 0.5f);
    }

    private void setToolIcon(ImageView toolButton, int toolIcon) {
        toolButton.setImageDrawable(getResources().getDrawable(toolIcon, null));
    }

    private void setUndoEnabled(boolean enabled) {
        undoButton.setEnabled(enabled);
        undoButton.setAlpha(enabled ? 1f : 0.5f);
    }

    /**
     * The picker starts from SignView's current colour. Only OK applies the choice through
     * setBrushColor; Cancel changes nothing.
     */
    private void showColorDialog() {
        final int color = signView.getColor();
        final ColorPickerDialog dialog = new ColorPickerDialog(getContext(), color);
        dialog.setAlphaSliderVisible(true);
        dialog.setTitle(Utils.getLocalString("pickColorTitle", "Pick a color"));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, Utils.getLocalString("okButton", "OK"),

                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface inf, int which) {
                        setBrushColor(dialog.getColor());
                    }
                });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, Utils.getLocalString("cancelButton", "Cancel"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        dialog.show();
    }

    /**
     * Showing the size bar hides the tool bar and the reverse. Hiding one never calls the other,
     * so the two methods cannot call each other endlessly.
     */
    private void showSizeBar(boolean show) {
        if (show) {
            showToolBar(false);
        }
        animateViewVisibility(sizeBar, show);
    }

    private void showToolBar(boolean show) {
        if (show) {
            showSizeBar(false);
        }
        animateViewVisibility(drawTools, show);
    }

    /**
     * Shows exactly one of the font-size and brush-size buttons.
     */
    private void switchSizeToolTextOrStroke(boolean text) {
        animateViewVisibility(textSizeButton, text);
        animateViewVisibility(brushSizeButton, !text);
    }

    /**
     * Visibility changes only when a fade starts or ends, so during a fade-out the bar still
     * reports VISIBLE and a toggle tries to hide it again.
     */
    private void toggleSizeBar() {
        boolean toShow = sizeBar.getVisibility() != VISIBLE;
        showSizeBar(toShow);
    }

    private void toggleToolBar() {
        boolean toShow = drawTools.getVisibility() != VISIBLE;
        showToolBar(toShow);
    }

    private void undo() {
        hideEditOverlay();
        signView.undo();
    }

    @SuppressLint("SetTextI18n")
    private void updateBrushSizeLabel(int value) {
        brushSizeText.setText(value + " px");
    }

    /**
     * Creates the selection frame and delete button once and adds them as the last children, so
     * they are drawn above the canvas. Later calls only move them or hide them.
     */
    private void updateEditOverlay(SelectableTool tool) {
        // Selection view
        if (selectionView == null) {
            selectionView = new View(getContext());
            selectionView.setBackgroundDrawable(getResources().getDrawable(R.drawable.selection));
            addView(selectionView);
        }

        // Delete button
        if (deleteButton == null) {
            deleteButton = new View(getContext());
            deleteButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_delete));
            int buttonSize = getResources().getDimensionPixelSize(R.dimen.delete_button_size);
            addView(deleteButton, new LayoutParams(buttonSize, buttonSize));
            deleteButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletes the current selection through SignView, then clears the selection
                    // and hides the overlay.
                    if (selectedElement != null) {
                        signView.deleteTool(selectedElement);
                        selectedElement = null;
                        hideEditOverlay();
                    }
                }
            });
        }

        // Hides the overlay when there is no tool, the tool is not selected, or it is hidden.
        if (tool == null || !tool.isSelected() || tool.isHidden()) {
            deleteButton.setVisibility(GONE);
            selectionView.setVisibility(GONE);
            return;
        }

        deleteButton.setVisibility(VISIBLE);
        selectionView.setVisibility(VISIBLE);

        // The selection rect is mapped from canvas to screen coordinates. The delete button is
        // centred on the rect's top-right corner, and the frame is sized and placed to cover the
        // rect.
        Rect screenRect = signViewPositionMapper.fromSignView(tool.getSelectionRect());
        deleteButton.setX(screenRect.right - deleteButton.getWidth() / 2);
        deleteButton.setY(screenRect.top - deleteButton.getHeight() / 2);
        ViewGroup.LayoutParams lp = selectionView.getLayoutParams();
        lp.height = screenRect.height();
        lp.width = Math.abs(screenRect.left - screenRect.right);
        layout(screenRect.left, screenRect.top, screenRect.right, screenRect.bottom);
        selectionView.setLayoutParams(lp);
        selectionView.setX(screenRect.left);
        selectionView.setY(screenRect.top);
    }

    @SuppressLint("SetTextI18n")
    private void updateFontSizeLabel(int value) {
        fontSizeText.setText(value + " pt");
    }

    public void clear() {
        signView.clear();
    }

    /**
     * Commits any open text first so it is included in the returned bitmap.
     */
    public Bitmap getBitmap() {
        if (textEditView != null) {
            finishTextEditing();
        }
        return signView.getBitmap();
    }

    public int getBrushColor() {
        return brushColor;
    }

    public View getScrollView() {
        return scrollView;
    }

    public SignView getSignView() {
        return signView;
    }

    public float getStrokeWidth() {
        return signView.getStrokeWidth();
    }

    public boolean hasChanges() {
        return signView.getHasChanges();
    }

    /**
     * Always hides the overlay and both bars. It returns true only when the press was used to
     * commit open text, so the caller can ignore the back press in that case.
     */
    public boolean onBackPressed() {
        hideEditOverlay();
        showSizeBar(false);
        showToolBar(false);
        if (textEditView != null) {
            finishTextEditing();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.color_button) {
            showColorDialog();
        } else if (vId == R.id.undo_button) {
            undo();
        } else if (vId == R.id.redo_button) {
            redo();
        } else if (vId == R.id.active_tool_button) {
            toggleToolBar();
        } else if (vId == R.id.brush_size_button) {
            editBrushSize();
        } else if (vId == R.id.text_size_button) {
            editFontSize();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent pEv) {
        final int index = MotionEventCompat.getActionIndex(pEv);
        final int pointerId = pEv.getPointerId(index);
        final int masked = MotionEventCompat.getActionMasked(pEv);
        final int x = (int) pEv.getX(index);
        final int y = (int) pEv.getY(index);
        switch (masked) {
            case MotionEvent.ACTION_DOWN:
                zoomingEnabled = false;
                firstPointerId = pointerId;
                final Point pos = signViewPositionMapper.toSignView(new Point(x, y));
                signView.drawStart(pos);
                break;
            case MotionEvent.ACTION_MOVE:
                if (zoomingEnabled) {
                    onProgressZoom(pEv);
                } else {
                    signView.onDrawProgress(pEv, signViewPositionMapper);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onStopZoom();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                secondPointerId = pointerId;
                firstPoint = null;
                secondPoint = null;
                onStartZoom();
                if (selectedElement == null) {
                    signView.clearTool();
                }
                break;
            case MotionEvent.ACTION_UP:
                signView.drawStop();
        }
        return true;
    }

    /**
     * Applies the colour to the open text editor, the SignView brush and the colour button icon;
     * it is not checked or clamped.
     */
    public void setBrushColor(int brushColor) {
        this.brushColor = brushColor;
        if (textEditView != null) {
            textEditView.setTextColor(brushColor);
        }
        signView.setColor(brushColor);
        fireColorChanged(brushColor);
    }

    /**
     * Updates the label, SignView and any open text editor, then redraws the overlay for the
     * current selection.
     */
    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
        updateFontSizeLabel(fontSize);
        signView.setFontSize(fontSize);
        if (textEditView != null) {
            textEditView.setTextSize(fontSize);
        }
        updateEditOverlay(selectedElement);
    }

    /**
     * Stores the URL and starts loading at once; a null or empty value loads nothing.
     */
    public void setImageUrl(String value) {
        imageUrl = value;
        loadImage(value);
    }

    /**
     * Updates the label and SignView, then redraws the overlay for the current selection.
     */
    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        updateBrushSizeLabel(strokeWidth);
        signView.setStrokeWidth(strokeWidth);
        updateEditOverlay(selectedElement);
    }

    /**
     * Converts points between this view's screen coordinates and SignView's own coordinates. The
     * conversion uses the canvas's view matrix, the scroll view's scroll, and half the size
     * difference between the canvas and the scroll view. setDrawView must be called before any
     * conversion.
     */
    public static class SignViewPositionMapper {


        private DrawView drawView;
        private double scale = 1;

        /**
         * Screen to canvas: the inverse of the canvas matrix, with the scroll and the centring
         * shift applied to the point first (preTranslate). Because both sizes are ints, the
         * division already truncates before floor. For example, a 1000 px canvas in an 800 px
         * scroll view gives a shift of 100.
         */
        private Matrix getMapMatrix() {
            Matrix matrix = new Matrix();
            View signView = drawView.getSignView();
            signView.getMatrix().invert(matrix);
            View scrollView = drawView.getScrollView();
            matrix.preTranslate(scrollView.getScrollX(), scrollView.getScrollY());
            int shiftX = (int) Math.floor((signView.getWidth() - scrollView.getWidth()) / 2);
            int shiftY = (int) Math.floor((signView.getHeight() - scrollView.getHeight()) / 2);
            matrix.preTranslate(shiftX, shiftY);
            return matrix;
        }

        /**
         * Canvas to screen: the exact reverse of getMapMatrix. It applies the canvas matrix, then
         * removes the scroll and the centring shift.
         */
        private Matrix getUnmapMatrix() {
            View signView = drawView.getSignView();
            Matrix matrix = new Matrix(signView.getMatrix());
            View scrollView = drawView.getScrollView();
            matrix.postTranslate(-scrollView.getScrollX(), -scrollView.getScrollY());
            int shiftX = (int) Math.floor((signView.getWidth() - scrollView.getWidth()) / 2);
            int shiftY = (int) Math.floor((signView.getHeight() - scrollView.getHeight()) / 2);
            matrix.postTranslate(-shiftX, -shiftY);
            return matrix;
        }

        public Point fromSignView(Point point) {
            Matrix matrix = getUnmapMatrix();
            float[] mappedPoints = new float[]{
                    point.x,
                    point.y,
            };
            matrix.mapPoints(mappedPoints);
            return new Point((int) mappedPoints[0], (int) mappedPoints[1]);
        }

        /**
         * mapRect returns the axis-aligned bounds of the mapped rect, and the corners are
         * truncated to whole pixels.
         */
        public Rect fromSignView(RectF rect) {
            RectF mapped = new RectF();
            Matrix matrix = getUnmapMatrix();
            matrix.mapRect(mapped, rect);
            return new Rect((int) mapped.left, (int) mapped.top, (int) mapped.right, (int) mapped.bottom);
        }

        public void setDrawView(DrawView drawView) {
            this.drawView = drawView;
        }

        public void setScale(double scale) {
            this.scale = scale;
        }

        /**
         * Mapped coordinates are truncated toward zero when turned back into a Point.
         */
        public Point toSignView(Point point) {
            Matrix matrix = getMapMatrix();
            float[] mappedPoints = new float[]{point.x, point.y};
            matrix.mapPoints(mappedPoints);
            return new Point((int) mappedPoints[0], (int) mappedPoints[1]);
        }
    }
    /**
     * Shows a progress dialog, then loads the URL as a bitmap with Glide and sets it on the
     * canvas. The listener only dismisses the dialog, and on failure also shows a toast and logs
     * the error. Returning false leaves the result unhandled, so Glide still delivers the bitmap
     * to the target.
     */
    private static class ImageLoading implements Runnable, RequestListener<Bitmap> {
        private final SignView signView;
        private final Context context;
        private String imageSourceUrl;
        private ProgressDialog progressDialog;

        public ImageLoading(Context context, String imageSourceUrl, SignView signView) {
            super();
            this.signView = signView;
            this.context = context;
            this.imageSourceUrl = imageSourceUrl;
        }

        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            Toast toast = Toast.makeText(context, "Image loading error", Toast.LENGTH_LONG);
            toast.show();
            Log.e(TAG, e != null ? e.getMessage() : "Unknown error while loading image");
            return false;
        }

        @Override
        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            return false;
        }

        @Override
        public void run() {
            if (!TextUtils.isEmpty(imageSourceUrl)) {
                progressDialog = new ProgressDialog(context);
                progressDialog.show();
                Glide.with(context).asBitmap().load(imageSourceUrl).listener(this).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition transition) {
                        signView.setBitmap(resource);
                    }
                });
            }
        }
    }

    /**
     * Settings read in the constructor and init. A width or height of -1 leaves the canvas size
     * unset, and a tool of -1 selects the first tool.
     */
    public static class Options {
        public int backgroundColor;
        public int pageColor;
        public int tool;
        public int foregroundColor;
        public int width;
        public int height;
    }

    /**
     * Ignores the key and always returns the default text.
     */
    private static abstract class Utils {
        public static String getLocalString(String key, String defaultValue) {
            return defaultValue;
        }
    }
}
