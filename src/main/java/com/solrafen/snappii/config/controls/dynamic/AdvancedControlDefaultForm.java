/*
 * Builds a one-page, full-screen entry form for an AdvancedControl. It does this by generating a
 * label and an input control for each field of the control's data source that is not hidden and
 * has no relationship. getControl(config) must run first: it fills the control list once, and
 * getPages and getControlByControlId read that list. Until then a page carries a null control list
 * and every lookup returns null. Each generated control is registered in the config's control map
 * under an id built from this form's id and the field id, so later generations reuse it. The
 * form's single action is built lazily from the advanced control and the submission type.
 */
package com.solrafen.snappii.config.controls.dynamic;

import android.widget.ImageView;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.AdvancedControlAction;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.FieldId;
import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.config.controls.AdvancedControl;
import com.solrafen.snappii.config.controls.AudioInput;
import com.solrafen.snappii.config.controls.BooleanInput;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.ControlType;
import com.solrafen.snappii.config.controls.DataType;
import com.solrafen.snappii.config.controls.DatetimeInput;
import com.solrafen.snappii.config.controls.Label;
import com.solrafen.snappii.config.controls.LocationInput;
import com.solrafen.snappii.config.controls.MultiplePhotoInput;
import com.solrafen.snappii.config.controls.PhotoInput;
import com.solrafen.snappii.config.controls.SnappiiButton;
import com.solrafen.snappii.config.controls.SnappiiFrame;
import com.solrafen.snappii.config.controls.SnappiiPage;
import com.solrafen.snappii.config.controls.TextInput;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.config.controls.UniversalFormControl;
import com.solrafen.snappii.config.controls.VideoInput;
import com.solrafen.snappii.config.themes.ButtonTheme;
import com.solrafen.snappii.database.DataField;
import com.solrafen.snappii.database.DataSource;
import com.solrafen.snappii.database.relationship.RelationshipUtils;
import com.solrafen.snappii.ui.view.Constraint;
import com.solrafen.snappii.utils.DataSourceEnums;
import com.solrafen.snappii.utils.DateTimeUtils;
import com.solrafen.snappii.utils.ServerSearchConditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AdvancedControlDefaultForm extends BaseDynamicUniversalForm implements DynamicControl {

    /**
     * Copied from the advanced control in the constructor and returned unchanged as this form's
     * own layout constraints.
     */
    private List<Constraint> constraints;

    /**
     * Transient, so Java serialization drops it. It must come from the parameterized constructor
     * before getControl, getActions or getDataSourceAction run, because all three read it.
     */
    private transient AdvancedControl advancedControl;

    /**
     * Only ADD selects the add action; any other value, null included, selects UPDATE.
     */
    private DataSourceEnums.SubmissionType submissionType;

    /**
     * Serves as the prefix for every generated label and input id, so two forms with different ids
     * never share generated controls.
     */
    private String controlId;

    /**
     * Cached after the first getActions or getDataSourceAction call, so both return the same
     * instance.
     */
    private FormAction action;

    private SnappiiFrame frame;

    /**
     * Canvas width is reduced by this amount, and the same amount is added below each generated
     * input when advancing the running top.
     */
    private static final int OFFSET = 10;
    /**
     * Gap added after each label's height when advancing the running top, so a label occupies 16 +
     * 1 = 17 units.
     */
    private static final int LABEL_OFFSET = 1;
    /**
     * Frame height used for boolean, date/time and text inputs; location, image, audio, video and
     * photoset inputs use 104 instead.
     */
    private static final int FIELD_HEIGHT = 26;
    private static final int LABEL_HEIGHT = 16;

    /**
     * Null until getControl(config) generates it; each field adds a label followed by its input,
     * in field-map order.
     */
    private List<Control> controls;

    /**
     * Leaves every field null, frame included, because init() is not called here.
     */
    public AdvancedControlDefaultForm() {
    }

    /**
     * Keeps the advanced control, submission type and id and takes the control's constraints, but
     * generates no child controls until getControl is called.
     */
    public AdvancedControlDefaultForm(AdvancedControl advancedControl, DataSourceEnums.SubmissionType submissionType, String controlId) {
        this.advancedControl = advancedControl;
        this.submissionType = submissionType;
        this.controlId = controlId;
        this.constraints = advancedControl.getConstraints();
        init();
    }

    /**
     * The frame is zero-sized; placement comes from the constraints rather than from this frame.
     */
    private void init() {
        frame = new SnappiiFrame(0, 0, 0, 0);
    }

    @Override
    public List<SnappiiPage> getPages() {
        // A new page and list wrapper are created on each call; the list is the shared controls
        // field itself, or null before getControl.
        return Collections.singletonList(new SnappiiPage(getTitle(), controls));
    }

    @Override
    public List<Constraint> getConstraints() {
        return constraints;
    }

    @Override
    public int getControlViewType() {
        // The detail wrapper in this package returns 2 here.
        return 1;
    }

    @Override
    public ControlType getControlType() {
        return ControlType.FULL_SCREEN;
    }

    @Override
    public ServerSearchConditions getUpdateActionServerFilter() {
        return null;
    }

    @Override
    public int getSubmitButtonType() {
        return UniversalFormControl.SUBMIT_BUTTON_SAVE;
    }

    @Override
    public Control getControl(Config config) {
        // Generation runs only once per instance; later calls with a different config return the
        // controls built from the first config.
        if (controls == null) {
            controls = generateControls(config);
        }
        return this;
    }

    @Override
    public List<FormAction> getActions() {
        if (action == null) {
            initDataSourceAction();
        }
        // Always a one-element list, built on the first call if needed.
        return Collections.singletonList(action);
    }

    /**
     * Example: submissionType ADD gives the ADD action; EDIT-like or null values give UPDATE.
     */
    private void initDataSourceAction() {
        action = AdvancedControlAction.from(advancedControl, submissionType == DataSourceEnums.SubmissionType.ADD
                ? AdvancedControlAction.ADD : AdvancedControlAction.UPDATE);
    }

    @Override
    public FormAction getDataSourceAction() {
        if (action == null) {
            initDataSourceAction();
        }
        return action;
    }

    @Override
    public String getControlId() {
        return controlId;
    }

    @Override
    public SnappiiFrame getFrame() {
        return frame;
    }

    @Override
    public UniversalForm.ActionAfterSubmit getActionAfterSubmit() {
        return UniversalForm.ActionAfterSubmit.CLOSE;
    }

    @Override
    public boolean isShowClearButton() {
        return true;
    }

    @Override
    public boolean isShowSubmitButton() {
        return true;
    }

    @Override
    public ButtonTheme getTheme() {
        return null;
    }

    /**
     * Searches only the generated label and input controls. The passed id must not be null while
     * the list is non-empty, since equals is called on it.
     */
    @Override
    public Control getControlByControlId(String controlId) {
        if (controls == null) {
            return null;
        }
        // Locks on the list object, so concurrent lookups on this form run one at a time.
        synchronized (controls) {
            Control foundControl = null;
            for (Control control : controls) {
                // The first control whose id matches ends the loop; later duplicates are never
                // returned.
                if (controlId.equals(control.getControlId())) {
                    foundControl = control;
                }
                if (foundControl != null) {
                    break;
                }

            }
            return foundControl;
        }
    }

    /**
     * Walks the data source fields in map order and emits a label and an input per eligible field,
     * stacked vertically. Two values track the position as it goes: a running top value for
     * frames, and the id of the previous control for the TOP constraint chain. Controls that
     * already exist in the config are reused, and for reused controls neither value is advanced.
     */
    private List<Control> generateControls(Config config) {
        List<Control> controls = new ArrayList<>();
        // The data source must exist in the config; a missing id makes getFields fail here.
        DataSource dataSource = config.getDataSourceById(getDataSourceId());
        Map<String, DataField> fields = dataSource.getFields();
        // The sentinel "parent" makes the first label attach to the parent's top edge with offset
        // 5 rather than below a sibling.
        String lastControlId = "parent";
        double top = 5;
        // Example: a canvas width of 320.0 gives 310, matching the WIDTH constraints of parent
        // width minus 10.
        int width = (int) (config.getCanvasSettings().getWidth() - OFFSET);
        // Fields listed as taking part in a relationship get no generated control.
        List<String> nonEligibleFields = RelationshipUtils.getFieldsWithRelations(dataSource);

        for (Map.Entry<String, DataField> entry : fields.entrySet()) {
            DataField dataField = entry.getValue();
            if (dataField.isHidden() || nonEligibleFields.contains(dataField.getId())) {
                continue;
            }
            // Example: form id "f1" and field id "7" give "f1-7-label" and "f1-7-input".
            String labelControlBase = getControlId() + '-' + dataField.getId();

            String labelControlId = labelControlBase + "-label";

            // A control registered under this id must be a SnappiiButton or the cast throws; when
            // one exists it is reused and top stays unchanged.
            SnappiiButton label = (SnappiiButton) config.getControlById(labelControlId);

            if (label == null) {
                SnappiiButton button = new SnappiiButton();
                button.setControlId(labelControlId);

                // The frame takes the current running top, 5, the reduced width and the label
                // height.
                SnappiiFrame labelFrame = new SnappiiFrame(top, 5, width, LABEL_HEIGHT);

                // Example: the first label starts at top 5, which then moves to 22.
                top += LABEL_HEIGHT + LABEL_OFFSET;

                button.setFrame(labelFrame);
                List<Constraint> labelConstraints = new ArrayList<>();
                Constraint labelConstraint;
                labelConstraint = new Constraint(Constraint.ConstraintType.LEFT, "parent", Constraint.BindedProperty.LEFT, 5, 1);
                labelConstraints.add(labelConstraint);

                // The first label pins to the parent's top with gap 5. Later labels pin to the
                // bottom of the previous control with gap 8.
                Constraint.BindedProperty bindedProperty = lastControlId.equals("parent")
                        ? Constraint.BindedProperty.TOP : Constraint.BindedProperty.BOTTOM;
                int offset = lastControlId.equals("parent") ? 5 : 8;

                labelConstraint = new Constraint(Constraint.ConstraintType.TOP, lastControlId, bindedProperty, offset, 1);
                labelConstraints.add(labelConstraint);

                labelConstraint = new Constraint(Constraint.ConstraintType.WIDTH, "parent", Constraint.BindedProperty.WIDTH, -OFFSET, 1);
                labelConstraints.add(labelConstraint);


                // The label height follows its content; the frame height of 16 is only the initial
                // value.
                labelConstraint = new Constraint(Constraint.ConstraintType.HEIGHT, "content", null, 0, 1);
                labelConstraints.add(labelConstraint);

                button.setConstraints(labelConstraints);

                // The label is built on the configured button, which supplies its id, frame and
                // constraints, and text styling is added on top.
                Label textLabel = new Label(button);
                textLabel.setText(dataField.getName());
                textLabel.setTextAlignment("left");
                textLabel.setFontSize(config.getInitTextSize());
                textLabel.setColor(SnappiiApplication.getAppTheme().getForegroundColor());

                // Registering the label lets a later generation against the same config find it
                // instead of building a duplicate.
                config.addControlToControlMap(textLabel);
                label = textLabel;
            }
            controls.add(label);

            // From here lastControlId is the current label's id. The "parent" checks in the input
            // branches below therefore always pick BOTTOM and an offset of 13.
            lastControlId = labelControlId;
            String inputControlId = labelControlBase + "-input";

            SnappiiButton formInput = (SnappiiButton) config.getControlById(inputControlId);
            // A new input is built only when none is registered under the input id. Each branch
            // sets its own height and constraints, then the shared code after the branches places,
            // names and registers the control.
            if (formInput == null) {
                double height;

                String type = dataField.getFieldType();
                // Location, image, audio, video and photoset inputs get a fixed height constraint
                // of 104. Boolean, date/time and text inputs size to their content.
                if ("location".equals(type)) {
                    LocationInput locationInput = new LocationInput();
                    formInput = locationInput;
                    height = 104;

                    List<Constraint> constraints = new ArrayList<>();
                    Constraint constraint;
                    constraint = new Constraint(Constraint.ConstraintType.LEFT, "parent", Constraint.BindedProperty.LEFT, 5, 1);
                    constraints.add(constraint);

                    Constraint.BindedProperty topBindedProperty = lastControlId.equals("parent")
                            ? Constraint.BindedProperty.TOP : Constraint.BindedProperty.BOTTOM;
                    int topOffset = lastControlId.equals("parent") ? 5 : 13;

                    // Pins 13 below the bottom of the label just added.
                    constraint = new Constraint(Constraint.ConstraintType.TOP, lastControlId, topBindedProperty, topOffset, 1);
                    constraints.add(constraint);

                    constraint = new Constraint(Constraint.ConstraintType.WIDTH, "parent", Constraint.BindedProperty.WIDTH, -OFFSET, 1);
                    constraints.add(constraint);

                    constraint = new Constraint(Constraint.ConstraintType.HEIGHT, null, null, (int) height, 1);
                    constraints.add(constraint);

                    formInput.setConstraints(constraints);

                    locationInput.setImageScaleType(ImageView.ScaleType.FIT_CENTER);

                    // The location input receives its field through setLocationFieldId rather than
                    // setFieldId, unlike the other branches.
                    locationInput.setLocationFieldId(FieldId.fromDataField(dataField));

                } else if ("boolean".equals(type)) {
                    BooleanInput booleanInput = new BooleanInput();

                    height = FIELD_HEIGHT;

                    List<Constraint> constraints = new ArrayList<>();
                    Constraint constraint;

                    constraint = new Constraint(Constraint.ConstraintType.LEFT, "parent", Constraint.BindedProperty.LEFT, 5, 1);
                    constraints.add(constraint);

                    Constraint.BindedProperty topBindedProperty = lastControlId.equals("parent")
                            ? Constraint.BindedProperty.TOP : Constraint.BindedProperty.BOTTOM;
                    int topOffset = lastControlId.equals("parent") ? 5 : 13;

                    // Uses labelControlId directly; here it holds the same value as lastControlId.
                    constraint = new Constraint(Constraint.ConstraintType.TOP, labelControlId, topBindedProperty, topOffset, 1);
                    constraints.add(constraint);

                    constraint = new Constraint(Constraint.ConstraintType.WIDTH, "parent", Constraint.BindedProperty.WIDTH, -OFFSET, 1);
                    constraints.add(constraint);

                    constraint = new Constraint(Constraint.ConstraintType.HEIGHT, "content", null, 0, 1);
                    constraints.add(constraint);

                    booleanInput.setConstraints(constraints);

                    booleanInput.setFieldId(FieldId.fromDataField(dataField));
                    // The switch shows ON and OFF and stores the strings "true" and "false".
                    booleanInput.setYesLabel("ON");
                    booleanInput.setNoLabel("OFF");

                    booleanInput.setYesValue("true");
                    booleanInput.setNoValue("false");

                    formInput = booleanInput;

                } else if ("image".equals(type)) {
                    PhotoInput photoInput = new PhotoInput();
                    height = 104;

                    formInput = photoInput;

                    List<Constraint> constraints = new ArrayList<>();
                    Constraint constraint;
                    constraint = new Constraint(Constraint.ConstraintType.LEFT, "parent", Constraint.BindedProperty.LEFT, 5, 1);
                    constraints.add(constraint);

                    Constraint.BindedProperty topBindedProperty = lastControlId.equals("parent")
                            ? Constraint.BindedProperty.TOP : Constraint.BindedProperty.BOTTOM;
                    int topOffset = lastControlId.equals("parent") ? 5 : 13;

                    constraint = new Constraint(Constraint.ConstraintType.TOP, lastControlId, topBindedProperty, topOffset, 1);
                    constraints.add(constraint);

                    constraint = new Constraint(Constraint.ConstraintType.WIDTH, "parent", Constraint.BindedProperty.WIDTH, -OFFSET, 1);
                    constraints.add(constraint);

                    constraint = new Constraint(Constraint.ConstraintType.HEIGHT, null, null, (int) height, 1);
                    constraints.add(constraint);

                    formInput.setConstraints(constraints);

                    photoInput.setImageScaleType(ImageView.ScaleType.FIT_CENTER);

                    // The field id ties this input to the data field it edits; every branch sets
                    // it from the same data field.
                    photoInput.setFieldId(FieldId.fromDataField(dataField));

                    photoInput.setAllowedActions(3);

                    photoInput.setAllowMemos(true);

                } else if ("audio".equals(type)) {
                    AudioInput audioInput = new AudioInput();
                    height = 104;

                    formInput = audioInput;

                    List<Constraint> constraints = new ArrayList<>();
                    Constraint constraint;
                    constraint = new Constraint(Constraint.ConstraintType.LEFT, "parent", Constraint.BindedProperty.LEFT, 5, 1);
                    constraints.add(constraint);

                    Constraint.BindedProperty topBindedProperty = lastControlId.equals("parent")
                            ? Constraint.BindedProperty.TOP : Constraint.BindedProperty.BOTTOM;
                    int topOffset = lastControlId.equals("parent") ? 5 : 13;

                    constraint = new Constraint(Constraint.ConstraintType.TOP, lastControlId, topBindedProperty, topOffset, 1);
                    constraints.add(constraint);

                    constraint = new Constraint(Constraint.ConstraintType.WIDTH, "parent", Constraint.BindedProperty.WIDTH, -OFFSET, 1);
                    constraints.add(constraint);

                    constraint = new Constraint(Constraint.ConstraintType.HEIGHT, null, null, (int) height, 1);
                    constraints.add(constraint);

                    formInput.setConstraints(constraints);

                    audioInput.setFieldId(FieldId.fromDataField(dataField));

                } else if ("video".equals(type)) {
                    VideoInput videoInput = new VideoInput();
                    height = 104;

                    formInput = videoInput;

                    List<Constraint> constraints = new ArrayList<>();
                    Constraint constraint;
                    constraint = new Constraint(Constraint.ConstraintType.LEFT, "parent", Constraint.BindedProperty.LEFT, 5, 1);
                    constraints.add(constraint);

                    Constraint.BindedProperty topBindedProperty = lastControlId.equals("parent")
                            ? Constraint.BindedProperty.TOP : Constraint.BindedProperty.BOTTOM;
                    int topOffset = lastControlId.equals("parent") ? 5 : 13;

                    constraint = new Constraint(Constraint.ConstraintType.TOP, lastControlId, topBindedProperty, topOffset, 1);
                    constraints.add(constraint);

                    constraint = new Constraint(Constraint.ConstraintType.WIDTH, "parent", Constraint.BindedProperty.WIDTH, -OFFSET, 1);
                    constraints.add(constraint);

                    constraint = new Constraint(Constraint.ConstraintType.HEIGHT, null, null, (int) height, 1);
                    constraints.add(constraint);

                    formInput.setConstraints(constraints);

                    videoInput.setImageScaleType(ImageView.ScaleType.FIT_CENTER);

                    videoInput.setFieldId(FieldId.fromDataField(dataField));

                } else if (DateTimeUtils.isDateDataField(type)) {
                    DatetimeInput datetimeInput = new DatetimeInput();
                    height = FIELD_HEIGHT;

                    formInput = datetimeInput;

                    List<Constraint> constraints = new ArrayList<>();
                    Constraint constraint;

                    constraint = new Constraint(Constraint.ConstraintType.LEFT, "parent", Constraint.BindedProperty.LEFT, 5, 1);
                    constraints.add(constraint);

                    Constraint.BindedProperty topBindedProperty = lastControlId.equals("parent")
                            ? Constraint.BindedProperty.TOP : Constraint.BindedProperty.BOTTOM;
                    int topOffset = lastControlId.equals("parent") ? 5 : 13;

                    constraint = new Constraint(Constraint.ConstraintType.TOP, labelControlId, topBindedProperty, topOffset, 1);
                    constraints.add(constraint);

                    constraint = new Constraint(Constraint.ConstraintType.WIDTH, "parent", Constraint.BindedProperty.WIDTH, -OFFSET, 1);
                    constraints.add(constraint);

                    constraint = new Constraint(Constraint.ConstraintType.HEIGHT, "content", null, 0, 1);
                    constraints.add(constraint);

                    formInput.setConstraints(constraints);

                    datetimeInput.setFormat(DateTimeUtils.convertDataFieldTypeToDateType(type));

                    datetimeInput.setFieldId(FieldId.fromDataField(dataField));

                } else if ("photoset".equals(type)) {
                    MultiplePhotoInput multiplePhotoInput = new MultiplePhotoInput();
                    height = 104;

                    formInput = multiplePhotoInput;

                    List<Constraint> constraints = new ArrayList<>();
                    Constraint constraint;

                    constraint = new Constraint(Constraint.ConstraintType.LEFT, "parent", Constraint.BindedProperty.LEFT, 5, 1);
                    constraints.add(constraint);

                    Constraint.BindedProperty topBindedProperty = lastControlId.equals("parent")
                            ? Constraint.BindedProperty.TOP : Constraint.BindedProperty.BOTTOM;
                    int topOffset = lastControlId.equals("parent") ? 5 : 13;

                    constraint = new Constraint(Constraint.ConstraintType.TOP, labelControlId, topBindedProperty, topOffset, 1);
                    constraints.add(constraint);

                    constraint = new Constraint(Constraint.ConstraintType.WIDTH, "parent", Constraint.BindedProperty.WIDTH, -OFFSET, 1);
                    constraints.add(constraint);

                    constraint = new Constraint(Constraint.ConstraintType.HEIGHT, null, null, (int) height, 1);
                    constraints.add(constraint);

                    formInput.setConstraints(constraints);

                    multiplePhotoInput.setFieldId(FieldId.fromDataField(dataField));

                    multiplePhotoInput.setAllowedActions(3);
                    multiplePhotoInput.setPermissions(14);

                    multiplePhotoInput.setAllowMemos(true);

                } else {
                    TextInput textInput = new TextInput();
                    height = FIELD_HEIGHT;

                    formInput = textInput;

                    List<Constraint> constraints = new ArrayList<>();
                    Constraint constraint;
                    constraint = new Constraint(Constraint.ConstraintType.LEFT, "parent", Constraint.BindedProperty.LEFT, 5, 1);
                    constraints.add(constraint);

                    Constraint.BindedProperty topBindedProperty = lastControlId.equals("parent")
                            ? Constraint.BindedProperty.TOP : Constraint.BindedProperty.BOTTOM;
                    int topOffset = lastControlId.equals("parent") ? 5 : 13;

                    constraint = new Constraint(Constraint.ConstraintType.TOP, labelControlId, topBindedProperty, topOffset, 1);
                    constraints.add(constraint);

                    constraint = new Constraint(Constraint.ConstraintType.WIDTH, "parent", Constraint.BindedProperty.WIDTH, -OFFSET, 1);
                    constraints.add(constraint);

                    constraint = new Constraint(Constraint.ConstraintType.HEIGHT, "content", null, 0, 1);
                    constraints.add(constraint);

                    textInput.setConstraints(constraints);

                    textInput.setFieldId(FieldId.fromDataField(dataField));
                    textInput.setDefaultValue("");
                    // Only "numeric" switches the text input to number entry; other types keep the
                    // default data type.
                    if ("numeric".equals(type)) {
                        textInput.setDataType(DataType.NUMBER);
                    }
                }
                // The frame uses the same running top and width scheme as the labels, with the
                // height chosen by the branch.
                formInput.setFrame(new SnappiiFrame(top, 5, width, height));

                // Example: a text field whose label sits at 5 gets its input at 22, and top then
                // moves to 58; a 104-high input would move it to 136 instead.
                top += height + OFFSET;

                // The id is assigned after the branch, so it is the same for every input type.
                formInput.setControlId(inputControlId);

                config.addControlToControlMap(formInput);

                // Only a newly built input becomes the anchor for the next label. If the input was
                // reused, the next label pins below this field's label instead.
                lastControlId = inputControlId;
            }

            // Reused and new inputs are both added, so each eligible field always yields exactly
            // two entries.
            controls.add(formInput);
        }

        return controls;
    }

    /**
     * Reads the id from the advanced control; this fails if that control was not set through the
     * constructor.
     */
    private int getDataSourceId() {
        return advancedControl.getDataSourceId();
    }
}
