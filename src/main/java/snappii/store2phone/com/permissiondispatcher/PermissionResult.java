package snappii.store2phone.com.permissiondispatcher;

/**
 * The outcome of asking for one permission.
 */
public class PermissionResult {
    private final boolean granted;
    private final boolean containsInManifest;

    public PermissionResult(boolean granted, boolean containsInManifest) {
        this.granted = granted;
        this.containsInManifest = containsInManifest;
    }

    public boolean isContainsInManifest() {
        return containsInManifest;
    }

    public boolean isGranted() {
        return granted;
    }
}
