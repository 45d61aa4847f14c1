package com.solrafen.snappii.application.configloader;

import androidx.annotation.Keep;

/**
 * One branch (development or production) of a customized app as the server describes it; the
 * app reads nothing from it yet.
 */
@Keep
public class AppVariant {
}
