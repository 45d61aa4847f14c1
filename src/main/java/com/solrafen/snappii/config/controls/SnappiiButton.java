package com.solrafen.snappii.config.controls;

import com.google.gson.JsonElement;
import com.solrafen.snappii.config.UserTypeSettings;
import com.solrafen.snappii.config.themes.ButtonTheme;
import com.solrafen.snappii.ui.view.Constraint;

import java.util.Collections;
import java.util.List;

/**
 * The base control of the config: a button (text or image) that may open a wrapped control, and the
 * common settings every control carries. Tabs are SnappiiButtons too. Fields whose JSON form differs
 * from their Java form are transient, so controls that Gson reads whole (AdvancedLabel, MultiTab,
 * MultiplePhotoInput) take them from the parser instead.
 */
public class SnappiiButton implements PdfControl {

    private String controlId = "";
    private transient ControlType controlType = ControlType.BUTTON_TEXT;
    private transient String controlTypeConfig = "";
    private transient Control.ControlView controlView = Control.ControlView.BUTTON;
    private transient int controlViewType = 1;
    private SnappiiFrame frame;
    private SnappiiFrame pdfFrame;
    private String imageUrl = "";
    private String title = "";
    private transient String label = "";
    private String name = "";
    private transient String customFontName;
    private String customFontStyle;
    private transient String linkedControlId;
    private String tableInputId;
    private transient ButtonTheme theme;
    private transient AdSettings adSettings;
    private transient Formula enablingFormula;
    private transient Formula viewingFormula;
    private transient List<Constraint> constraints;
    private transient boolean sharingEnabled;
    private transient boolean autoMoveIfHidden;
    private transient UserTypeSettings allowedUserTypes = UserTypeSettings.ALL;
    private transient Control control;
    private transient List<Control> controls;
    private transient List<SnappiiPage> pages;

    public SnappiiButton() {
    }

    public SnappiiButton(String controlId) {
        this.controlId = controlId;
    }

    /**
     * Copies the common settings of another control, so a parsed button becomes the specific
     * control its type names.
     */
    public SnappiiButton(Control c) {
        controlId = c.getControlId();
        controlType = c.getControlType();
        controlTypeConfig = c.getControlTypeConfig();
        controlView = c.getControlView();
        controlViewType = c.getControlViewType();
        frame = c.getFrame();
        imageUrl = c.getImageUrl();
        title = c.getTitle();
        label = c.getLabel();
        name = c.getName();
        customFontName = c.getCustomFontName();
        customFontStyle = c.getCustomFontStyle();
        linkedControlId = c.getLinkedControlId();
        tableInputId = c.getTableInputId();
        theme = c.getTheme();
        adSettings = c.getAdSettings();
        enablingFormula = c.getEnablingFormula();
        viewingFormula = c.getViewingFormula();
        constraints = c.getConstraints();
        sharingEnabled = c.isSharingEnabled();
        autoMoveIfHidden = c.isAutoMoveIfHidden();
        allowedUserTypes = c.getAllowedUserTypes();
        control = c.getWrappedControl();
        controls = c.getControls();
        if (c instanceof SnappiiButton) {
            pages = ((SnappiiButton) c).pages;
            pdfFrame = ((SnappiiButton) c).getPdfFrame();
        } else {
            pages = c.getPages();
        }
    }

    @Override
    public AdSettings getAdSettings() {
        return adSettings;
    }

    public void setAdSettings(AdSettings adSettings) {
        this.adSettings = adSettings;
    }

    @Override
    public UserTypeSettings getAllowedUserTypes() {
        return allowedUserTypes;
    }

    public void setAllowedUserTypes(UserTypeSettings allowedUserTypes) {
        this.allowedUserTypes = allowedUserTypes;
    }

    @Override
    public List<Constraint> getConstraints() {
        return constraints;
    }

    public void setConstraints(List<Constraint> constraints) {
        this.constraints = constraints;
    }

    /**
     * Finds a control by id among this control's own controls and pages, one level deep.
     */
    @Override
    public Control getControlByControlId(String controlId) {
        if (controls != null) {
            for (Control c : controls) {
                if (controlId.equals(c.getControlId())) {
                    return c;
                }
            }
        }
        List<SnappiiPage> pageList = getPages();
        if (pageList != null) {
            for (SnappiiPage page : pageList) {
                if (page.getControls() == null) {
                    continue;
                }
                for (Control c : page.getControls()) {
                    if (controlId.equals(c.getControlId())) {
                        return c;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public String getControlId() {
        return controlId;
    }

    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    public void setControlIdFromJson(JsonElement controlId) {
        if (controlId != null && !controlId.isJsonNull()) {
            this.controlId = controlId.getAsString();
        }
    }

    @Override
    public ControlType getControlType() {
        return controlType;
    }

    public void setControlType(ControlType controlType) {
        this.controlType = controlType;
    }

    @Override
    public String getControlTypeConfig() {
        return controlTypeConfig;
    }

    public void setControlTypeConfig(String controlTypeConfig) {
        this.controlTypeConfig = controlTypeConfig;
    }

    @Override
    @Deprecated
    public Control.ControlView getControlView() {
        return controlView;
    }

    public void setControlView(Control.ControlView controlView) {
        this.controlView = controlView;
    }

    @Override
    public int getControlViewType() {
        return controlViewType;
    }

    public void setControlViewType(int controlViewType) {
        this.controlViewType = controlViewType;
    }

    @Override
    public List<Control> getControls() {
        return controls;
    }

    public void setControls(List<Control> controls) {
        this.controls = controls;
    }

    @Override
    public String getCustomFontName() {
        return customFontName;
    }

    public void setCustomFontName(String customFontName) {
        this.customFontName = customFontName;
    }

    @Override
    public String getCustomFontStyle() {
        return customFontStyle;
    }

    @Override
    public Formula getEnablingFormula() {
        return enablingFormula;
    }

    public void setEnablingFormula(Formula enablingFormula) {
        this.enablingFormula = enablingFormula;
    }

    @Override
    public SnappiiFrame getFrame() {
        return frame;
    }

    public void setFrame(SnappiiFrame frame) {
        this.frame = frame;
    }

    @Override
    public SnappiiFrame getPdfFrame() {
        return pdfFrame;
    }

    public void setPdfFrame(SnappiiFrame pdfFrame) {
        this.pdfFrame = pdfFrame;
    }

    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public String getLinkedControlId() {
        return linkedControlId;
    }

    public void setLinkedControlId(String linkedControlId) {
        this.linkedControlId = linkedControlId;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * A button pushed as a form shows the control it wraps, alone on its page.
     */
    @Override
    public List<SnappiiPage> getPages() {
        if (pages == null && control != null) {
            return Collections.singletonList(new SnappiiPage(getTitle(), Collections.singletonList(control)));
        }
        return pages;
    }

    public void setPages(List<SnappiiPage> pages) {
        this.pages = pages;
    }

    @Override
    public String getTableInputId() {
        return tableInputId;
    }

    public void setTableInputId(String tableInputId) {
        this.tableInputId = tableInputId;
    }

    @Override
    public ButtonTheme getTheme() {
        return theme;
    }

    public void setTheme(ButtonTheme theme) {
        this.theme = theme;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public Formula getViewingFormula() {
        return viewingFormula;
    }

    public void setViewingFormula(Formula viewingFormula) {
        this.viewingFormula = viewingFormula;
    }

    /**
     * The control this button opens, if any.
     */
    @Override
    public Control getWrappedControl() {
        return control;
    }

    public void setControl(Control control) {
        this.control = control;
    }

    @Override
    public boolean isAutoMoveIfHidden() {
        return autoMoveIfHidden;
    }

    public void setAutoMoveIfHidden(boolean autoMoveIfHidden) {
        this.autoMoveIfHidden = autoMoveIfHidden;
    }

    /**
     * A button that wraps another control opens it; callers then work on the wrapped control.
     */
    @Override
    public boolean isControlContainer() {
        return control != null;
    }

    /**
     * Whether the table input this button selects rows for also lets the user add rows; a button
     * that opens a table selection answers for it.
     */
    public boolean isAllowCreateNewRows() {
        return !(control instanceof SnappiiButton) || ((SnappiiButton) control).isAllowCreateNewRows();
    }

    @Override
    public boolean isSharingEnabled() {
        return sharingEnabled;
    }

    public void setSharingEnabled(boolean sharingEnabled) {
        this.sharingEnabled = sharingEnabled;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{controlId='" + controlId + "', title='" + title + "'}";
    }
}
