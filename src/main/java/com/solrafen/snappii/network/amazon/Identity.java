/*
 * Holds the Cognito identity id and token that Gson reads from the token reply.
 */
package com.solrafen.snappii.network.amazon;

import androidx.annotation.Keep;

@Keep
public class Identity {
    String identityId;
    String token;
}
