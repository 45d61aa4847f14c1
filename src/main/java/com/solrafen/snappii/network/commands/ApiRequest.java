package com.solrafen.snappii.network.commands;

import java.util.Map;

/**
 * A command of the app's server: the request processor URL it goes to (null for the commands that
 * NewSnappiiRequestor sends to the processor itself), its parameters ("cmd" names the command)
 * and the class its JSON answer is read into.
 */
public interface ApiRequest<T> {

    String getUrl();

    Map<String, Object> getParams();

    Class<T> getResponseClass();
}
