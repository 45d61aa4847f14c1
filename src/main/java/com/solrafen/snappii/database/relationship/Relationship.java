/*
 * Holds one relationship between two data sources: a string id, a kind, parent and child data
 * source ids with their id and label fields, a name and an optional junction table id. Instances
 * come from a JSON object through ParceFromJson or from a Parcel through CREATOR. writeToParcel
 * writes the fields in the order that readFromParcel reads them, so the two must change together.
 * The kind travels as its string value in both JSON and Parcel and is mapped back by
 * Type.resolveType.
 */
package com.solrafen.snappii.database.relationship;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;

@SuppressWarnings({"UnusedDeclaration", "UnnecessaryUnboxing"})
public class Relationship implements Parcelable {

    // Relationship kinds, each tied to the string used for it in JSON and in Parcels.
    public enum Type {
        ONE_TO_ONE("OneToOne"), ONE_TO_MANY("OneToMany"), MANY_TO_MANY("ManyToMany");

        private String value;

        Type(String value) {
            this.value = value;
        }

        /**
         * Matches each constant's value by exact, case-sensitive equality. Any string that matches
         * none, including null, falls back to ONE_TO_ONE, so "oneToMany" yields ONE_TO_ONE rather
         * than an error.
         */
        public static Type resolveType(String type) {
            for (Type t : Type.values()) {
                if (t.value.equals(type)) {
                    return t;
                }
            }
            return ONE_TO_ONE;
        }
    }

    // JSON keys use "current" for the parent side and "related" for the child side, so currentDsId
    // becomes parentDataSourceId and relatedDsId becomes childDataSourceId. Every key except
    // junctionTableId must be present and non-null, since json.get returns null for a missing key
    // and the getAs call on it throws.
    public static Relationship ParceFromJson(JsonObject json) {
        Relationship relationship = new Relationship();
        relationship.setId(json.get("id").getAsString());
        relationship.setType(Type.resolveType(json.get("type").getAsString()));
        relationship.setName(json.get("name").getAsString());
        relationship.setParentDataSourceId(json.get("currentDsId").getAsInt());
        relationship.setParentIdField(json.get("currentIdField").getAsString());
        relationship.setParentLabelField(json.get("currentLabelField").getAsString());
        relationship.setChildDataSourceId(json.get("relatedDsId").getAsInt());
        relationship.setChildIdField(json.get("relatedIdField").getAsString());
        relationship.setChildLabelField(json.get("relatedLabelField").getAsString());
        // junctionTableId is optional: when the key is absent or holds JSON null, the field keeps
        // its default of 0.
        if (json.get("junctionTableId") != null && !json.get("junctionTableId").isJsonNull()) {
            relationship.setJunctionTableId(json.get("junctionTableId").getAsInt());
        }
        return relationship;
    }

    // Restores a Relationship from a Parcel by creating an empty instance and delegating to
    // readFromParcel.
    public static final Creator CREATOR = new Creator() {
        public Relationship createFromParcel(Parcel source) {
            Relationship relationship = new Relationship();
            relationship.readFromParcel(source);
            return relationship;
        }

        public Relationship[] newArray(int size) {
            return new Relationship[size];
        }
    };

    private String id = "";
    // Has no default and stays null until set. writeToParcel reads type.value, so it must be set
    // before the object is parceled.
    private Type type;
    private int parentDataSourceId;
    private String parentIdField = "";
    private int childDataSourceId;
    private String childIdField = "";
    private String parentLabelField = "";
    private String childLabelField = "";
    private String name = "";
    // Zero when the relationship has no junction table.
    private int junctionTableId;

    public Relationship() {

    }

    // Reads the fields in exactly the order writeToParcel writes them. Reordering either side
    // shifts every later value into the wrong field.
    public void readFromParcel(Parcel source) {
        id = source.readString();
        type = Type.resolveType(source.readString());
        parentDataSourceId = source.readInt();
        parentIdField = source.readString();
        childDataSourceId = source.readInt();
        childIdField = source.readString();
        parentLabelField = source.readString();
        childLabelField = source.readString();
        name = source.readString();
        junctionTableId = source.readInt();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        // The kind is written as its string value and turned back into a constant by resolveType
        // on read.
        dest.writeString(type.value);
        dest.writeInt(parentDataSourceId);
        dest.writeString(parentIdField);
        dest.writeInt(childDataSourceId);
        dest.writeString(childIdField);
        dest.writeString(parentLabelField);
        dest.writeString(childLabelField);
        dest.writeString(name);
        dest.writeInt(junctionTableId);
    }

    public int getChildDataSourceId() {
        return childDataSourceId;
    }

    public String getChildIdField() {
        return childIdField;
    }

    public String getChildLabelField() {
        return childLabelField;
    }

    public String getId() {
        return id;
    }

    public int getJunctionTableId() {
        return junctionTableId;
    }

    public String getName() {
        return name;
    }

    public int getParentDataSourceId() {
        return parentDataSourceId;
    }

    public String getParentIdField() {
        return parentIdField;
    }

    public String getParentLabelField() {
        return parentLabelField;
    }

    public Type getType() {
        return type;
    }

    public void setChildDataSourceId(int childId) {
        this.childDataSourceId = childId;
    }

    public void setChildIdField(String childIdField) {
        this.childIdField = childIdField;
    }

    public void setChildLabelField(String childLabelField) {
        this.childLabelField = childLabelField;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setJunctionTableId(int junctionTableId) {
        this.junctionTableId = junctionTableId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParentDataSourceId(int parentId) {
        this.parentDataSourceId = parentId;
    }

    public void setParentIdField(String parentIdField) {
        this.parentIdField = parentIdField;
    }

    public void setParentLabelField(String parentLabelField) {
        this.parentLabelField = parentLabelField;
    }

    public void setType(Type type) {
        this.type = type;
    }
}
