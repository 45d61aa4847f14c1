/*
 * Builds an address form control from JSON settings. These settings are a placeholder, an
 * empty-list message, an input theme and the control ids of six child inputs: two address lines,
 * city, state, country and zip. After the superclass has parsed its part, parseFromJson reads
 * these keys and then finds each child whose id matches one of the six. It stamps that child with
 * a fixed data-source field id, so each child reads and writes one part of the address. The id
 * setters return the instance so calls can be chained.
 */
package com.solrafen.snappii.config.controls;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.FieldId;

public class AddressInput extends AbstractListInput implements HasFieldId {

    /**
     * Only set through setFieldId, never from JSON here, so it stays null until a caller assigns
     * it.
     */
    private FieldId fieldId;
    /**
     * The empty defaults keep these getters from returning null when the JSON leaves a key out.
     */
    private String placeholder = "";
    private String emptyMessage = "";
    private String lineOneCtrlId = "";
    private String lineTwoCtrlId = "";
    private String stateCtrlId = "";
    private String cityCtrlId = "";
    private String countryCtrlId = "";
    private String zipCtrlId = "";
    /**
     * This field has no default and no setter, so it stays null unless the JSON holds
     * "inputTheme".
     */
    private String inputThemeName;

    public AddressInput(Control parent) {
        super(parent);
    }

    /**
     * For each child, the ids are tested in a fixed order: line one, line two, city, state,
     * country, zip. The first match wins, so if two roles share an id, the earlier role takes the
     * child. For example, with cityCtrlId "c7", the child "c7" gets FieldId "City". A matching
     * child that is not a TextInput throws ClassCastException. Children that match no role are
     * left untouched.
     */
    private void setControlsDatasourceFields() {
        for(Control control : getControls()) {
            String id = control.getControlId();
            if(id.equals(getLineOneCtrlId())) {
                TextInput input = (TextInput) control;
                input.setFieldId(FieldId.fromString("Line1"));
            }
            else if(id.equals(getLineTwoCtrlId())) {
                TextInput input = (TextInput) control;
                input.setFieldId(FieldId.fromString("Line2"));
            }
            else if(id.equals(getCityCtrlId())) {
                TextInput input = (TextInput) control;
                input.setFieldId(FieldId.fromString("City"));
            }
            else if(id.equals(getStateCtrlId())) {
                TextInput input = (TextInput) control;
                input.setFieldId(FieldId.fromString("State"));
            }
            else if(id.equals(getCountryCtrlId())) {
                TextInput input = (TextInput) control;
                input.setFieldId(FieldId.fromString("Country"));
            }
            else if(id.equals(getZipCtrlId())) {
                TextInput input = (TextInput) control;
                input.setFieldId(FieldId.fromString("Zip"));
            } 
        }
    }

    public String getCityCtrlId() {
        return cityCtrlId;
    }

    public String getCountryCtrlId() {
        return countryCtrlId;
    }

    public String getEmptyMessage() {
        return emptyMessage;
    }

    @Override
    public FieldId getFieldId() {
        return this.fieldId;
    }

    @Override
    protected String getFormViewKey() {
        // This fixed key is the hook value that the AbstractListInput superclass asks for.
        return "addressView";
    }

    public String getInputThemeName() {
        return inputThemeName;
    }

    public String getLineOneCtrlId() {
        return lineOneCtrlId;
    }

    public String getLineTwoCtrlId() {
        return lineTwoCtrlId;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public String getStateCtrlId() {
        return stateCtrlId;
    }

    public String getZipCtrlId() {
        return zipCtrlId;
    }

    @Override
    public void parseFromJson(JsonObject json, Config config, Gson gson) {
        // The superclass parses first. The binding at the end relies on getControls() already
        // holding the children when it runs.
        super.parseFromJson(json, config, gson);

        // The JSON keys differ from the field names, for example "placeHolder" and "line1CtrlId".
        // A key that is missing leaves the current value unchanged.
        if(json.has("placeHolder")) {
            this.setPlaceholder(json.get("placeHolder").getAsString());
        }
        
        if(json.has("emptyListMessage")) {
            this.setEmptyMessage(json.get("emptyListMessage").getAsString());
        }
        
        if(json.has("line1CtrlId")) {
            this.setLineOneCtrlId(json.get("line1CtrlId").getAsString());
        }
        
        if(json.has("line2CtrlId")) {
            this.setLineTwoCtrlId(json.get("line2CtrlId").getAsString());
        }
        
        if(json.has("cityCtrlId")) {
            this.setCityCtrlId(json.get("cityCtrlId").getAsString());
        }
        
        if(json.has("stateCtrlId")) {
            this.setStateCtrlId(json.get("stateCtrlId").getAsString());
        }
        
        if(json.has("countryCtrlId")) {
            this.setCountryCtrlId(json.get("countryCtrlId").getAsString());
        }
        
        if(json.has("zipCtrlId")) {
            this.setZipCtrlId(json.get("zipCtrlId").getAsString());
        }

        if(json.has("inputTheme")) {
            this.inputThemeName = json.get("inputTheme").getAsString();
        }
        
        // This must run after every id is read. Run earlier, it would compare the children against
        // the empty defaults and bind nothing.
        setControlsDatasourceFields();
    }

    /**
     * This returns this so calls can be chained. setPlaceholder and setFieldId return void
     * instead.
     */
    public AddressInput setCityCtrlId(String cityCtrlId) {
        this.cityCtrlId = cityCtrlId;
        return this;
    }

    public AddressInput setCountryCtrlId(String countryCtrlId) {
        this.countryCtrlId = countryCtrlId;
        return this;
    }

    public AddressInput setEmptyMessage(String emptyMessage) {
        this.emptyMessage = emptyMessage;
        return this;
    }

    public void setFieldId(FieldId fieldId) {
        this.fieldId = fieldId;
    }

    public AddressInput setLineOneCtrlId(String lineOneCtrlId) {
        this.lineOneCtrlId = lineOneCtrlId;
        return this;
    }

    public AddressInput setLineTwoCtrlId(String lineTwoCtrlId) {
        this.lineTwoCtrlId = lineTwoCtrlId;
        return this;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public AddressInput setStateCtrlId(String stateCtrlId) {
        this.stateCtrlId = stateCtrlId;
        return this;
    }

    public AddressInput setZipCtrlId(String zipCtrlId) {
        this.zipCtrlId = zipCtrlId;
        return this;
    }
}
