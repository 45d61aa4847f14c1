/*
 * Supplies the custom adapters for the data source model when it is registered with a Gson
 * builder. create checks the requested raw type against each model class with isAssignableFrom, so
 * subclasses match as well, and returns a new adapter for the first match. For any other type it
 * returns null, which tells Gson to try its other factories and built-in adapters.
 */
package com.solrafen.snappii.json.adapters.database;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.solrafen.snappii.database.DataField;
import com.solrafen.snappii.database.DataSource;
import com.solrafen.snappii.database.DataSourceBindingSettings;
import com.solrafen.snappii.database.DataSourceCommonSettings;
import com.solrafen.snappii.database.DataSourceExternalDbSettings;
import com.solrafen.snappii.database.DataSourceWebServiceSettings;
import com.solrafen.snappii.database.relationship.Relationship;

public class DataSourceTypeAdapterFactory implements TypeAdapterFactory {

    @Override
    public TypeAdapter create(Gson gson, TypeToken typeToken) {
        Class<?> rawType = typeToken.getRawType();
        // The order of these checks matters only for a class that is assignable to several of the
        // listed types; such a class gets the adapter of the earliest check.
        if (DataSource.class.isAssignableFrom(rawType)) {
            // Only this adapter receives the Gson, because it hands its nested objects back to
            // Gson, which then calls create again for their types.
            return new DataSourceTypeAdapter(gson);
        } else if (DataField.class.isAssignableFrom(rawType)) {
            return new DataFieldTypeAdapter();
        } else if (DataSourceCommonSettings.class.isAssignableFrom(rawType)) {
            return new CommonSettingsTypeAdapter();
        } else if (Relationship.class.isAssignableFrom(rawType)) {
            return new RelationshipTypeAdapter();
        } else if (DataSourceBindingSettings.class.isAssignableFrom(rawType)) {
            return new BindingSettingsTypeAdapter();
        } else if (DataSourceWebServiceSettings.class.isAssignableFrom(rawType)) {
            return new WebServiceSettingsTypeAdapter();
        } else if (DataSourceExternalDbSettings.class.isAssignableFrom(rawType)) {
            return new ExternalDbSettingsTypeAdapter();
        }
        return null;
    }
}
