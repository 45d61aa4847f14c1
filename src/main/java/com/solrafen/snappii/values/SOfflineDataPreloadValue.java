package com.solrafen.snappii.values;

/**
 * The offline-mode button: whether offline data is on, and whether a preload is running.
 */
public class SOfflineDataPreloadValue extends SValue {
    private static final long serialVersionUID = 1L;

    private boolean checked;
    private boolean loadingInProgress;

    public SOfflineDataPreloadValue() {
    }

    @Override
    public SOfflineDataPreloadValue clone(String controlId) {
        return (SOfflineDataPreloadValue) super.clone(controlId);
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isLoadingInProgress() {
        return loadingInProgress;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setLoadingInProgress(boolean loadingInProgress) {
        this.loadingInProgress = loadingInProgress;
    }
}
