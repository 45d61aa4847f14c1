package snappii.store2phone.com.permissiondispatcher;

import java.util.List;

/**
 * The outcome of asking for several permissions at once.
 */
public class PermissionsReport {
    private final List<PermissionResult> results;

    public PermissionsReport(List<PermissionResult> results) {
        this.results = results;
    }

    public boolean isAllPermissionsContainsInManifest() {
        for (PermissionResult result : results) {
            if (!result.isContainsInManifest()) {
                return false;
            }
        }
        return true;
    }

    public boolean isAllPermissionsGranted() {
        for (PermissionResult result : results) {
            if (!result.isGranted()) {
                return false;
            }
        }
        return true;
    }
}
