/*
 * Package-level builder for the app-info command from an app ID and a user ID.
 */
package com.solrafen.snappii.application.live;

import com.solrafen.snappii.network.commands.GetAppInfoCommand;

public class GetAppInfoBuilder extends GetAppInfoCommand.BaseGetAppInfoBuilder {

    public GetAppInfoBuilder(long appId, int userId) {
        super(appId, userId);
    }
}
