/*
 * Writes web service settings as an object made only of optional keys: command flags, the oAuth
 * mode and a nested select block. Each key is written only when it carries information, so a
 * service with nothing set serializes to {}.
 */
package com.solrafen.snappii.json.adapters.database;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.solrafen.snappii.database.DataSourceWebServiceSettings;

import java.io.IOException;
import java.util.HashMap;

class WebServiceSettingsTypeAdapter extends TypeAdapter<DataSourceWebServiceSettings> {

    @Override
    public void write(JsonWriter writer, DataSourceWebServiceSettings settings) throws IOException {
        writer.beginObject();
        // A command flag is written only as true; a disabled command gets no key at all rather
        // than false.
        if (settings.isHasAddCommand()) {
            writer.name("add").value(true);
        }
        if (settings.isHasUpdateCommand()) {
            writer.name("update").value(true);
        }
        if (settings.isHasDeleteCommand()) {
            writer.name("delete").value(true);
        }
        // The string literal is on the left so that a null mode does not throw; a mode of "none"
        // is left out of the output.
        if (!"none".equals(settings.getoAuthMode())) {
            writer.name("oAuthMode").value(settings.getoAuthMode());
        }

        // The select block needs both the select command and at least one request parameter. With
        // select enabled but no parameters, nothing about select is written.
        if (settings.isHasSelectCommand() && settings.getSelectRequestParams() != null && ! settings.getSelectRequestParams().isEmpty()) {
            writer.name("select");
            writer.beginObject();
            writer.name("requestParams");
            writer.beginObject();
            // The result has the shape
            // {"select":{"requestParams":{"params":[{"@name":"q","required":true}]}}}, with one
            // array entry for each parameter.
            writer.name("params");
            writer.beginArray();
            HashMap<String, DataSourceWebServiceSettings.WebServiceRequestParam> params = settings.getSelectRequestParams();
            // The map keys themselves are not written. Entries follow HashMap iteration order,
            // which need not match the order in which the parameters were added.
            for (String key : params.keySet()) {
                writer.beginObject();
                DataSourceWebServiceSettings.WebServiceRequestParam param = params.get(key);
                writer.name("@name").value(param.name);
                writer.name("required").value(param.required);
                writer.endObject();
            }
            writer.endArray();
            writer.endObject();
            writer.endObject();
        }

        writer.endObject();
    }

    @Override
    public DataSourceWebServiceSettings read(JsonReader reader) {
        return null;
    }
}
