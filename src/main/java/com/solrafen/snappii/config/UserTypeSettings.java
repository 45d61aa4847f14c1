/*
 * Decides whether a user type may access something by checking it, ignoring case, against a list
 * of allowed types. The list can come from a JSON array. ALL is a shared instance that allows
 * every type.
 */
package com.solrafen.snappii.config;

import com.google.gson.JsonArray;

public class UserTypeSettings {

    /**
     * Overrides the check, so its null list is never read.
     */
    public static final UserTypeSettings ALL = new UserTypeSettings() {

        @Override
        public boolean isTypeAllowed(String userType) {
            return true;
        }
    };

    private String[] allowedUserTypes;


    /**
     * isTypeAllowed loops over the list, so an instance made this way needs an override such as
     * ALL's.
     */
    public UserTypeSettings() {
        this.allowedUserTypes = null;
    }

    public UserTypeSettings(String[] allowedUserTypes) {
        this.allowedUserTypes = allowedUserTypes;
    }

    /**
     * Reads every element with getAsString. An empty array gives settings that allow no type.
     */
    public static UserTypeSettings GetSettingsFromJson(JsonArray pjValues) {

        String[] arr = new String[pjValues.size()];
        for (int i = 0; i < pjValues.size(); i++) {
            arr[i] = pjValues.get(i).getAsString();
        }

        return new UserTypeSettings(arr);
    }

    /**
     * Matching ignores case: ["Admin"] allows "admin". A null userType matches nothing, because
     * equalsIgnoreCase(null) is false.
     */
    public boolean isTypeAllowed(String userType) {
        boolean allowed = false;
        for (String type : allowedUserTypes) {
            if (type.equalsIgnoreCase(userType)) {
                allowed = true;
                break;
            }
        }

        return allowed;
    }
}
