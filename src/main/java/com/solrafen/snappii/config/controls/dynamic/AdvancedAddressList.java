/*
 * Builds a full-screen list control for an address input, with six stacked text labels per cell
 * bound to the Line1, Line2, City, State, Country and Zip fields. Every label is registered in the
 * shared Config control map, and the add and update forms are registered under ids derived from
 * the address input's id. getControl runs init only on its first call, tracked by isInit. Search
 * queries are narrowed by putting a filter on the current user's id ahead of the existing
 * conditions. Add, delete and update are always granted, while refresh, share, search and sort are
 * all turned off.
 */
package com.solrafen.snappii.config.controls.dynamic;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.AdvancedSearchCondition;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.FieldId;
import com.solrafen.snappii.config.WhereItem;
import com.solrafen.snappii.config.controls.AddressInput;
import com.solrafen.snappii.config.controls.AdvancedListControl;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.ControlType;
import com.solrafen.snappii.config.controls.Label;
import com.solrafen.snappii.config.controls.SnappiiButton;
import com.solrafen.snappii.config.controls.SnappiiFrame;
import com.solrafen.snappii.database.DataField;
import com.solrafen.snappii.database.DataSource;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.ui.view.Constraint;
import com.solrafen.snappii.utils.DataSourceEnums;

import java.util.ArrayList;
import java.util.List;

public class AdvancedAddressList extends AdvancedListControl implements DynamicControl {

    /**
     * Set after getControl's first call to init, so later getControl calls return this without
     * rebuilding labels or registering the forms again.
     */
    private boolean isInit = false;

    /**
     * Source of the add and update form ids and of the empty-data message; the same object is also
     * handed to the superclass.
     */
    private AddressInput addressInput;

    public AdvancedAddressList(AddressInput addressInput) {
        super(addressInput);
        this.addressInput = addressInput;
    }

    /**
     * Creates and returns the list of labels that represent address.
     *
     * @return  list of labels for views creating.
     */
    private List generateCellControls(int horizontalMargin, int labelHeight, float fontSize,
                                      int labelTextColor) {
        // Every label follows the same steps: a placeholder button framed at the running top
        // offset, wrapped into a Label, constrained below the previous label, registered in the
        // config map and appended, so list order matches vertical order from Line1 to Zip.
        Config config = SnappiiApplication.getConfig();
        List listControls = new ArrayList();

        String startControlId = getControlId();
        // Label width is the canvas width less both margins, for example 320 - 7 * 2 = 306.
        int fullViewWidth =
                (int) (config.getCanvasSettings().getWidth() - horizontalMargin * 2);

        int top = 0;
        // Negative offset for the WIDTH constraint, so each label is the parent's width minus both
        // margins, for example -14 when the margin is 7.
        int horizontalSizeDiff = -horizontalMargin * 2;

        //Line1
        String prevControlId = "parent";
        SnappiiButton control = new SnappiiButton();
        // All ids share the list's control id as prefix and differ only by suffix, which keeps the
        // six map entries distinct.
        control.setControlId(startControlId + "_line1_label");
        int left = horizontalMargin;
        int width = fullViewWidth;
        int height = labelHeight;
        control.setFrame(new SnappiiFrame(top, left, width, height));
        Label labelControl = generateLabelControl(control, fontSize, labelTextColor, config,
                control.getControlId(), "address line 1", FieldId.fromString("Line1"));
        setStandardConstraints(labelControl, prevControlId, horizontalMargin,
                horizontalSizeDiff, labelHeight);
        prevControlId = labelControl.getControlId();
        config.addControlToControlMap(labelControl);
        listControls.add(labelControl);

        //line2
        top += labelHeight;
        // The frame top has already moved down by one label height, so with a height of 28 the
        // rows start at 0, 28, 56, 84, 112 and 140.
        control = new SnappiiButton();
        control.setControlId(startControlId + "_line2_label");
        left = horizontalMargin;
        width = fullViewWidth;
        height = labelHeight;
        control.setFrame(new SnappiiFrame(top, left, width, height));
        labelControl = generateLabelControl(control, fontSize, labelTextColor, config,
                control.getControlId(), "address line 2", FieldId.fromString("Line2"));
        setStandardConstraints(labelControl, prevControlId, horizontalMargin,
                horizontalSizeDiff, labelHeight);
        prevControlId = labelControl.getControlId();
        config.addControlToControlMap(labelControl);
        listControls.add(labelControl);

        //City
        top += labelHeight;
        control = new SnappiiButton();
        control.setControlId(startControlId + "_city_label");
        left = horizontalMargin;
        width = fullViewWidth;
        height = labelHeight;
        control.setFrame(new SnappiiFrame(top, left, width, height));
        labelControl = generateLabelControl(control, fontSize, labelTextColor, config,
                control.getControlId(), "city", FieldId.fromString("City"));
        setStandardConstraints(labelControl, prevControlId, horizontalMargin,
                horizontalSizeDiff, labelHeight);
        prevControlId = labelControl.getControlId();
        config.addControlToControlMap(labelControl);
        listControls.add(labelControl);

        //State
        top += labelHeight;
        control = new SnappiiButton();
        control.setControlId(startControlId + "_state_label");
        left = horizontalMargin;
        width = fullViewWidth;
        height = labelHeight;
        control.setFrame(new SnappiiFrame(top, left, width, height));
        labelControl = generateLabelControl(control, fontSize, labelTextColor, config,
                control.getControlId(), "state", FieldId.fromString("State"));
        setStandardConstraints(labelControl, prevControlId, horizontalMargin,
                horizontalSizeDiff, labelHeight);
        prevControlId = labelControl.getControlId();
        config.addControlToControlMap(labelControl);
        listControls.add(labelControl);

        //Country
        top += labelHeight;
        control = new SnappiiButton();
        control.setControlId(startControlId + "_country_label");
        left = horizontalMargin;
        width = fullViewWidth;
        height = labelHeight;
        control.setFrame(new SnappiiFrame(top, left, width, height));
        labelControl = generateLabelControl(control, fontSize, labelTextColor, config,
                control.getControlId(), "country", FieldId.fromString("Country"));
        setStandardConstraints(labelControl, prevControlId, horizontalMargin,
                horizontalSizeDiff, labelHeight);
        prevControlId = labelControl.getControlId();
        config.addControlToControlMap(labelControl);
        listControls.add(labelControl);

        //Zip
        top += labelHeight;
        control = new SnappiiButton();
        control.setControlId(startControlId + "_zip_label");
        left = horizontalMargin;
        width = fullViewWidth;
        height = labelHeight;
        control.setFrame(new SnappiiFrame(top, left, width, height));
        labelControl = generateLabelControl(control, fontSize, labelTextColor, config,
                control.getControlId(), "zip code", FieldId.fromString("Zip"));
        setStandardConstraints(labelControl, prevControlId, horizontalMargin,
                horizontalSizeDiff, labelHeight);
        // Zip is the last row, so prevControlId is not advanced here.
        config.addControlToControlMap(labelControl);
        listControls.add(labelControl);

        // Six labels in all; init multiplies this count by the label height to get the cell
        // height.
        return listControls;
    }

    /**
     * Callers pass the id they already set on the button, so the first assignment leaves it
     * unchanged; the title is fixed placeholder text, and the text field id names the record field
     * the label shows.
     */
    private Label generateLabelControl(SnappiiButton snappiiButton, float fontSize,
                                        int textColor, Config config, String labelId, String title,
                                        FieldId textFieldId) {
        snappiiButton.setControlId(labelId);

        Label labelControl = new Label(snappiiButton);
        labelControl.setText(title);
        labelControl.setTextAlignment("left");
        labelControl.setVerticalAlign("middle");
        labelControl.setFontSize(fontSize);
        labelControl.setColor(textColor);
        labelControl.setTextFieldId(textFieldId);

        return labelControl;
    }

    /**
     * Four constraints, each with multiplier 1.0: left edge at the margin from the parent's left,
     * top tied to the previous control, width equal to the parent's plus horizontalSizeDiff, and a
     * fixed height.
     */
    private void setStandardConstraints(Label label, String prevControlId, int horizontalMargin,
                                        int horizontalSizeDiff, int height) {
        List<Constraint> constraintList = new ArrayList<>();
        Constraint newConstraint =
                new Constraint(Constraint.ConstraintType.LEFT, "parent",
                        Constraint.BindedProperty.LEFT, horizontalMargin, 1.0);
        constraintList.add(newConstraint);
        // For "parent" the label's top is tied to the parent's top; otherwise it is tied to the
        // previous label's bottom with no gap, which stacks the rows.
        newConstraint =
                new Constraint(Constraint.ConstraintType.TOP, prevControlId,
                        prevControlId.equals("parent") ? Constraint.BindedProperty.TOP : Constraint.BindedProperty.BOTTOM,
                        0, 1.0);
        constraintList.add(newConstraint);
        newConstraint =
                new Constraint(Constraint.ConstraintType.WIDTH, "parent",
                        Constraint.BindedProperty.WIDTH, horizontalSizeDiff, 1.0);
        constraintList.add(newConstraint);
        newConstraint =
                new Constraint(Constraint.ConstraintType.HEIGHT, null,
                        null, height, 1.0);
        constraintList.add(newConstraint);
        label.setConstraints(constraintList);
    }

    @Override
    public void assignSearchFilter(SelectDataQuery query) {
        super.assignSearchFilter(query);
        Config config = SnappiiApplication.getConfig();
        DataSource dataSource = config.getDataSourceById(query.getDataSourceId());
        if (dataSource != null) {
            List<WhereItem> whereItems = new ArrayList<>();
            DataField field = dataSource.getFieldById("snappii_userid");
            WhereItem item =
                    new WhereItem(field, AdvancedSearchCondition.EQUALS,
                            String.valueOf(SnappiiApplication.getInstance().getUserInfo().getID()),
                            "AND");
            whereItems.add(item);
            // Existing items are copied after the new one and the whole list is set back, so the
            // query's old list is replaced rather than changed in place.
            whereItems.addAll(query.getWhereItems());
            query.setWhereItems(whereItems);
        }
    }

    @Override
    public String getAddFormControlId() {
        return addressInput.getControlId() + "_add";
    }

    @Override
    public Control getControl(Config config) {
        if (!isInit) {
            init(config);
            isInit = true;
        }
        return this;
    }

    @Override
    public com.solrafen.snappii.config.controls.ControlType getControlType() {
        return ControlType.FULL_SCREEN;
    }

    @Override
    public int getDataSourceId() {
        return -4;
    }

    @Override
    public String getEmptyDataMessage() {
        return addressInput.getEmptyMessage();
    }

    @Override
    public String getUpdateFormControlId() {
        return addressInput.getControlId() + "_update";
    }

    /**
     * Sizes come from the initial text size, for example 14 gives a margin of round(7) = 7, a
     * label height of round(28) = 28 and a cell height of 6 * 28 = 168.
     */
    public void init(Config config) {
        int themeTextColor = config.getAppTheme().getForegroundColor();
        float cellCharHeight = config.getInitTextSize();
        int labelsHorizontalMargin = Math.round(cellCharHeight / 2);
        int labelHeight = Math.round((2 * cellCharHeight));

        List listControls =
                generateCellControls(labelsHorizontalMargin, labelHeight, cellCharHeight,
                        themeTextColor);
        // Must come before setCellViewHeight, which reads the count back through getCellControls.
        setCellControls(listControls);

        setCellViewHeight(getCellControls().size() * labelHeight);

        String controlId = getAddFormControlId();
        // The add and update forms both receive this list and the address input, and are
        // registered under keys from getAddFormControlId and getUpdateFormControlId.
        DynamicControl dynamicalAdd = new ListInputAddEditForm(this, addressInput,
                DataSourceEnums.SubmissionType.ADD, controlId);
        config.addDynamicControl(controlId, dynamicalAdd);

        controlId = getUpdateFormControlId();
        DynamicControl dynamicalUpdate = new ListInputAddEditForm(this, addressInput,
                DataSourceEnums.SubmissionType.UPDATE, controlId);
        config.addDynamicControl(controlId, dynamicalUpdate);

        // Stored on the superclass as well, though getEmptyDataMessage here reads the input
        // directly.
        setEmptyDataMessage(addressInput.getEmptyMessage());
    }

    @Override
    public boolean isShowRefreshButton() {
        return false;
    }

    @Override
    public boolean isShowShareButton() {
        return false;
    }

    @Override
    public boolean isSearchable() {
        return false;
    }

    @Override
    public boolean isSortable() {
        return false;
    }

    @Override
    public boolean isUserHasAddPermission() {
        return true;
    }

    @Override
    public boolean isUserHasDeletePermission() {
        return true;
    }

    @Override
    public boolean isUserHasUpdatePermission() {
        return true;
    }
}
