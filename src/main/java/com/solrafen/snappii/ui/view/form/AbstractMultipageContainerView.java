package com.solrafen.snappii.ui.view.form;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.SnappiiPage;
import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.ui.adapters.BaseFormPageAdapter;
import com.solrafen.snappii.ui.listeners.UserInputListener;
import com.solrafen.snappii.ui.view.SButtonListener;
import com.solrafen.snappii.ui.view.SCanBeChanged;
import com.solrafen.snappii.ui.view.SClickable;
import com.solrafen.snappii.ui.view.SView;
import com.solrafen.snappii.ui.view.SViewFactory;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValue;

import java.util.List;

/**
 * A control of a form that shows pages of further controls in a pager of its own (the multi-tab control). Its
 * children's values are values of the form that holds it: they are shown from that form value, and what the user
 * enters goes to the form's listeners as if the children were on the form's page.
 */
public abstract class AbstractMultipageContainerView extends FrameLayout implements SView, SClickable, SCanBeChanged,
        ContainerDataObserver, BaseFormPageAdapter.Listener {
    private Control control;
    private String controlId;
    private double scale = 1;
    private SFormValue value;
    private ViewPager viewPager;
    private BaseFormPageAdapter pagerAdapter;
    private SViewListener sViewListener = SViewListener.DUMMY;
    private SButtonListener sButtonListener;
    private UserInputListener userInputListener;

    public AbstractMultipageContainerView(Context context) {
        super(context);
    }

    public void init(Control control, double scale) {
        this.control = control;
        this.controlId = control.getControlId();
        this.scale = scale;
    }

    public abstract BaseFormPageAdapter createPageAdapter(SViewFactory factory, SFormValue formValue);

    protected abstract ViewPager createViewPager();

    public Control getControl() {
        return control;
    }

    protected double getScale() {
        return scale;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public BaseFormPageAdapter getPagerAdapter() {
        return pagerAdapter;
    }

    /** Creates the pages for the value once; later values are shown by the views already made. */
    public void bindContent(SFormValue value) {
        this.value = value;
        if (pagerAdapter == null) {
            SViewFactory factory = new SViewFactory(getContext(), NewSnappiiRequestor.getSharedInstance());
            pagerAdapter = createPageAdapter(factory, value);
            viewPager = createViewPager();
            viewPager.setAdapter(pagerAdapter);
        } else {
            for (SView view : pagerAdapter.getAttachedViews()) {
                bindChild(view);
            }
        }
    }

    private SFormValue getParentValue() {
        return pagerAdapter != null ? pagerAdapter.getFormValue() : null;
    }

    private void bindChild(SView view) {
        SFormValue parentValue = getParentValue();
        SValue childValue = parentValue != null ? parentValue.getValueByControlId(view.getControlId()) : null;
        if (childValue != null) {
            view.setVisible(childValue.isVisible());
            view.setViewEnabled(childValue.isEnabled());
            childValue.setParentValue(parentValue);
            view.setValue(childValue);
        }
    }

    /** Enables or disables the values of the controls on a page that is shown or hidden. */
    protected void enableValueOnPage(SnappiiPage page, boolean enabled) {
        SFormValue parentValue = getParentValue();
        if (parentValue == null || page == null) {
            return;
        }
        for (Control c : page.getControls()) {
            SValue childValue = parentValue.getValueByControlId(c.getControlId());
            if (childValue != null) {
                childValue.setEnabled(enabled);
            }
        }
    }

    public SView getVisibleViewById(String controlId) {
        if (pagerAdapter == null) {
            return null;
        }
        for (SView view : pagerAdapter.getAttachedViews()) {
            if (controlId.equals(view.getControlId())) {
                return view;
            }
        }
        return null;
    }

    @Override
    public void onPageCreationStarted(BaseFormPageAdapter adapter, int position) {
    }

    @Override
    public void onPageCreated(BaseFormPageAdapter adapter, int position, FormLayout view) {
        List<SView> views = adapter.getViewsOnPage(position);
        for (SView child : views) {
            bindChild(child);
            child.setSViewListener(sViewListener);
            if (child instanceof SClickable) {
                ((SClickable) child).setSButtonClickListener(sButtonListener);
            }
            if (child instanceof SCanBeChanged) {
                ((SCanBeChanged) child).setUserInputListener(userInputListener);
            }
        }
        onPageCreated(adapter.getAllPage(), views);
    }

    protected void onPageCreated(List pages, List subviews) {
    }

    @Override
    public void onValueChanged(SValue value) {
        SView view = getVisibleViewById(value.getControlId());
        if (view != null) {
            view.setValue(value);
        }
    }

    @Override
    public void onEnableChanged(String controlId, boolean enabled) {
        SView view = getVisibleViewById(controlId);
        if (view != null) {
            view.setViewEnabled(enabled);
        }
    }

    @Override
    public void onVisibleChanged(String controlId, boolean visible) {
        SView view = getVisibleViewById(controlId);
        if (view != null) {
            view.setVisible(visible);
        }
    }

    @Override
    public String getControlId() {
        return controlId;
    }

    @Override
    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    @Override
    public SValue getValue() {
        return value;
    }

    @Override
    public void setValue(SValue value) {
        if (value instanceof SFormValue) {
            bindContent((SFormValue) value);
        }
    }

    @Override
    public boolean isViewEnabled() {
        return isEnabled();
    }

    @Override
    public void setViewEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    @Override
    public boolean isVisible() {
        return ViewUtils.isVisible(this);
    }

    @Override
    public void setVisible(boolean visible) {
        ViewUtils.setVisible(this, visible);
    }

    @Override
    public void setSViewListener(SViewListener listener) {
        sViewListener = listener != null ? listener : SViewListener.DUMMY;
        if (pagerAdapter != null) {
            for (SView view : pagerAdapter.getAttachedViews()) {
                view.setSViewListener(sViewListener);
            }
        }
    }

    @Override
    public void setSButtonClickListener(SButtonListener listener) {
        sButtonListener = listener;
        if (pagerAdapter != null) {
            for (SView view : pagerAdapter.getAttachedViews()) {
                if (view instanceof SClickable) {
                    ((SClickable) view).setSButtonClickListener(listener);
                }
            }
        }
    }

    @Override
    public void setUserInputListener(UserInputListener listener) {
        userInputListener = listener;
        if (pagerAdapter != null) {
            for (SView view : pagerAdapter.getAttachedViews()) {
                if (view instanceof SCanBeChanged) {
                    ((SCanBeChanged) view).setUserInputListener(listener);
                }
            }
        }
    }
}
