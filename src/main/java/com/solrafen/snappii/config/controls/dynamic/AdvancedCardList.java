/*
 * Supplies a full-screen AdvancedControl for a card input, where each cell shows a card number
 * label beside a square brand image. The constructor calls init, which registers the add and
 * update forms and sets a frame and constraints that fill the parent. Cell controls do not exist
 * until generateCellControls runs, and the card wrapper calls it before returning its container.
 * Most interface members return fixed values such as null, false or 0, and the filter and sort
 * setters discard their input, so search, filtering and sharing stay inactive.
 */
package com.solrafen.snappii.config.controls.dynamic;

import com.google.common.base.Optional;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.FieldId;
import com.solrafen.snappii.config.UserTypeSettings;
import com.solrafen.snappii.config.controls.AdSettings;
import com.solrafen.snappii.config.controls.AdvancedControl;
import com.solrafen.snappii.config.controls.CardInput;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.ControlType;
import com.solrafen.snappii.config.controls.Formula;
import com.solrafen.snappii.config.controls.Image;
import com.solrafen.snappii.config.controls.Label;
import com.solrafen.snappii.config.controls.SnappiiButton;
import com.solrafen.snappii.config.controls.SnappiiFrame;
import com.solrafen.snappii.config.themes.ButtonTheme;
import com.solrafen.snappii.database.DataField;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.ui.view.Constraint;
import com.solrafen.snappii.utils.DataSourceEnums;
import com.solrafen.snappii.utils.ParsingUtils;
import com.solrafen.snappii.utils.ServerSearchConditions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdvancedCardList implements AdvancedControl, DynamicControl {

    /**
     * getSortOptions returns this object's serverSortOptions list directly; nothing here adds to
     * it.
     */
    private ParsingUtils.ServerSortConditions serverSortOptions = new ParsingUtils.ServerSortConditions();
    /**
     * Returned by getServerSearchOptions and left in its default state.
     */
    private ServerSearchConditions serverSearchOptions = new ServerSearchConditions();
    private CardInput cardInput;
    /**
     * Stays null until generateCellControls runs; each run replaces it with a new list.
     */
    private List cellControls;
    private SnappiiFrame frame;
    /**
     * First copied from the card input, then replaced in init by four constraints that fill the
     * parent, so the input's list is no longer held after construction.
     */
    private List constraints;

    public AdvancedCardList(CardInput cardInput, Config config) {
        // Must be set before init, because init builds form ids through getControlId, which reads
        // cardInput.
        this.cardInput = cardInput;
        constraints = cardInput.getConstraints();
        init(config);
    }

    @Override
    public void assignSearchFilter(SelectDataQuery query) {
    }

    @Override
    public void clearFilterValues() {

    }

    /**
     * Both controls are registered in the config map under ids prefixed by this list's id. For a
     * canvas width of 320 and a cell height of 40, the number label's frame is top 3, left 5,
     * width 320 - 40 - 15 = 265, height 34.
     */
    void generateCellControls(Config config) {
        cellControls = new ArrayList<>();
        String startControlId = getControlId();

        int horizontalMargin = 5;

        int textColor = config.getAppTheme().getForegroundColor();
        float fontSize = config.getInitTextSize();
        int fullViewWidth = (int) config.getCanvasSettings().getWidth();
        // Cell height 40 minus 6 gives 34, which leaves 3 above the label (its top offset) and 3
        // below.
        int numbersHeight = getCellViewHeight() - 6;

        SnappiiButton snappiiButton = new SnappiiButton();
        snappiiButton.setControlId(startControlId + "_card_number_label");
        snappiiButton.setFrame(
                new SnappiiFrame(3, horizontalMargin, fullViewWidth - getCellViewHeight() - 15,
                        numbersHeight));

        List<Constraint> constraint = new ArrayList<>();
        constraint.add(new Constraint(Constraint.ConstraintType.LEFT, "parent",
                Constraint.BindedProperty.LEFT, horizontalMargin, 1.0));
        constraint.add(new Constraint(Constraint.ConstraintType.TOP, "parent",
                Constraint.BindedProperty.TOP, 3, 1.0));
        // The constraint width is the parent's width minus both margins (-10), while the frame
        // width also subtracts the image and a gap.
        constraint.add((new Constraint(Constraint.ConstraintType.WIDTH, "parent", Constraint.BindedProperty.WIDTH, -horizontalMargin * 2, 1.0)));
        constraint.add(new Constraint(Constraint.ConstraintType.HEIGHT, null, null, numbersHeight, 1.0));
        snappiiButton.setConstraints(constraint);
        Label labelControlNumber = new Label(snappiiButton);
        labelControlNumber.setTextAlignment("left");
        labelControlNumber.setVerticalAlign("middle");
        labelControlNumber.setFontSize(fontSize);
        labelControlNumber.setColor(textColor);
        labelControlNumber.setTextFieldId(FieldId.fromString("Number"));
        config.addControlToControlMap(labelControlNumber);
        cellControls.add(labelControlNumber);

        snappiiButton = new SnappiiButton();
        snappiiButton.setControlId(startControlId + "_card_brand");
        // A square image with sides equal to the cell height, whose frame left is 5 + 320 - 40 -
        // 15 = 270 for the same example numbers.
        snappiiButton.setFrame(new SnappiiFrame(0, horizontalMargin + fullViewWidth - getCellViewHeight() - 15, getCellViewHeight(), getCellViewHeight()));
        constraint = new ArrayList<>();
        constraint.add(new Constraint(Constraint.ConstraintType.RIGHT, "parent", Constraint.BindedProperty.RIGHT, horizontalMargin + fullViewWidth - getCellViewHeight() - 15, 1.0));
        constraint.add(new Constraint(Constraint.ConstraintType.TOP, "parent",
                Constraint.BindedProperty.TOP, 0, 1.0));
        constraint.add(new Constraint(Constraint.ConstraintType.WIDTH, null, null, getCellViewHeight(), 1.0));
        constraint.add(new Constraint(Constraint.ConstraintType.HEIGHT, null, null, getCellViewHeight(), 1.0));
        snappiiButton.setConstraints(constraint);
        Image imageControl = new Image(snappiiButton);
        // Shows the record's Brand field, while the label above shows its Number field.
        imageControl.setImageFieldId(FieldId.fromString("Brand"));
        config.addControlToControlMap(imageControl);
        cellControls.add(imageControl);
    }

    @Override
    public AdSettings getAdSettings() {
        return null;
    }

    @Override
    public String getAddFormControlId() {
        return getControlId() + "_add";
    }

    @Override
    public List getAdvancedSearchWhereItems() {
        return null;
    }

    @Override
    public UserTypeSettings getAllowedUserTypes() {
        return null;
    }

    @Override
    public List getCellControls() {
        return cellControls;
    }

    @Override
    public int getCellViewHeight() {
        return 40;
    }

    @Override
    public int getCellViewWidth() {
        return 0;
    }

    @Override
    public int getCheckboxPosition() {
        return 1;
    }

    @Override
    public List getClientSortOptions() {
        return null;
    }

    @Override
    public List getConstraints() {
        return constraints;
    }

    @Override
    public Control getControl(Config config) { return this; }

    @Override
    public Control getControlByControlId(String controlId) {
        return null;
    }

    @Override
    public String getControlId() {
        return cardInput.getControlId() + "_card_list";
    }

    @Override
    public com.solrafen.snappii.config.controls.ControlType getControlType() {
        return ControlType.FULL_SCREEN;
    }

    @Override
    public String getControlTypeConfig() {
        return null;
    }

    @Override
    public Control.ControlView getControlView() {
        return null;
    }

    @Override
    public int getControlViewType() {
        return 1;
    }

    @Override
    public List getControls() {
        return null;
    }

    @Override
    public String getCustomFontName() {
        return null;
    }

    @Override
    public String getCustomFontStyle() {
        return null;
    }

    @Override
    public int getDataSourceId() {
        return -6;
    }

    @Override
    public String getDetailViewControlId() {
        return null;
    }

    @Override
    public List getDetailViewControls() {
        return null;
    }

    @Override
    public String getDetailViewTitle() {
        return null;
    }

    @Override
    public String getEmailAddress() {
        return null;
    }

    @Override
    public String getEmailButtonTitle() {
        return null;
    }

    @Override
    public int getEmailFormat() {
        return 0;
    }

    @Override
    public Optional getEmailFormatForSharingFromApp() {
        return null;
    }

    @Override
    public String getEmailSuccessMessage() {
        return null;
    }

    @Override
    public String getEmptyDataMessage() {
        return cardInput.getPlaceholder();
    }

    @Override
    public Formula getEnablingFormula() {
        return null;
    }

    @Override
    public HashMap getFilterValues(String filterName) {
        return null;
    }

    @Override
    public List getFilterVariables() {
        return null;
    }

    @Override
    public SnappiiFrame getFrame() {
        return frame;
    }

    @Override
    public String getImageUrl() {
        return null;
    }

    @Override
    public String getIncludeUserInfoToShare() {
        return null;
    }

    @Override
    public String getLabel() {
        return cardInput.getLabel();
    }

    @Override
    public String getLinkedControlId() {
        return null;
    }

    @Override
    public String getLocalizedFieldName(DataField field) {
        return null;
    }

    @Override
    public String getMessage() {
        return null;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public List getPages() {
        return new ArrayList();
    }

    @Override
    public int getPdfReportTemplateId() {
        return 0;
    }

    @Override
    public String getReportFileName() {
        return null;
    }

    @Override
    public ServerSearchConditions getServerSearchOptions() {
        return serverSearchOptions;
    }

    @Override
    public List getShareOptions() {
        return null;
    }

    @Override
    public String getSharingBinding() {
        return null;
    }

    @Override
    public SelectDataQuery getSimpleSearchQuery(String searchText, SelectDataQuery inputQuery) {
        return null;
    }

    @Override
    public List getSortOptions() {
        return serverSortOptions.serverSortOptions;
    }

    @Override
    public String getSubject() {
        return null;
    }

    @Override
    public String getTableInputId() {
        return null;
    }

    @Override
    public ButtonTheme getTheme() { return null; }

    @Override
    public String getTitle() {
        return cardInput.getTitle();
    }

    @Override
    public String getUpdateFormControlId() {
        return getControlId() + "_update";
    }

    @Override
    public String getViewMode() {
        return null;
    }

    @Override
    public Formula getViewingFormula() {
        return null;
    }

    @Override
    public Control getWrappedControl() { return null; }

    @Override
    public boolean hasPdfReportTemplate() {
        return false;
    }

    /**
     * Keys are the list id plus "_add" or "_update", for example "cards_card_list_add" when the
     * card input id is "cards"; both forms get this list and the card input.
     */
    public void init(Config config) {
        String controlId = getAddFormControlId();
        DynamicControl dynamicalAdd = new ListInputAddEditForm(this, cardInput, DataSourceEnums.SubmissionType.ADD, controlId);
        config.addDynamicControl(controlId, dynamicalAdd);
        controlId = getUpdateFormControlId();
        DynamicControl dynamicalUpdate = new ListInputAddEditForm(this, cardInput, DataSourceEnums.SubmissionType.UPDATE, controlId);
        config.addDynamicControl(controlId, dynamicalUpdate);

        // The frame starts at the origin, and the four constraints tie left and top to the parent
        // with offset 0 and make width and height equal to the parent's.
        frame = new SnappiiFrame(0, 0, -1, -1);
        constraints = new ArrayList<>();
        Constraint newConstraint = new Constraint(Constraint.ConstraintType.LEFT, "parent",
                Constraint.BindedProperty.LEFT, 0, 1.0);
        constraints.add(
                newConstraint);
        newConstraint = new Constraint(Constraint.ConstraintType.TOP, "parent",
                Constraint.BindedProperty.TOP, 0, 1.0);
        constraints.add(
                newConstraint);
        newConstraint = new Constraint(Constraint.ConstraintType.WIDTH, "parent",
                Constraint.BindedProperty.WIDTH, 0, 1.0);
        constraints.add(
                newConstraint);
        newConstraint = new Constraint(Constraint.ConstraintType.HEIGHT, "parent",
                Constraint.BindedProperty.HEIGHT, 0, 1.0);
        constraints.add(
                newConstraint);
    }

    @Override
    public boolean isAllowChangeToOwner() {
        return false;
    }

    @Override
    public boolean isAlwaysApplyServerSortOptions() {
        return false;
    }

    @Override
    public boolean isAutoMoveIfHidden() {
        return false;
    }

    @Override
    public boolean isControlContainer() {
        return false;
    }

    @Override
    public boolean isFilterReady(String filterName) {
        return false;
    }

    @Override
    public boolean isSearchable() {
        return false;
    }

    @Override
    public boolean isSharingEnabled() {
        return false;
    }

    @Override
    public boolean isShowAdvancedSearchButton() {
        return false;
    }

    @Override
    public boolean isShowHeaderPanel() {
        return false;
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
    public boolean isShowSimpleSearch() {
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

    @Override
    public void setAdvancedSearchWhereItems(List whereItems) {

    }

    @Override
    public void setClientSortOptions(List options) {

    }

    @Override
    public void setFilterValues(HashMap values, String filterName) {

    }
}
