package snappii.store2phone.com.permissiondispatcher;

import android.content.Intent;
import android.content.IntentSender;
import android.util.SparseArray;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.api.Status;

/**
 * An activity through which RxPermissionDispatcher asks the user for permissions and for
 * location settings, and receives the answers.
 */
public class RxPermissionDispatcherActivity extends AppCompatActivity {
    private static final int FIRST_REQUEST_CODE = 0x8000;
    private static final int LAST_REQUEST_CODE = 0xffff;

    private final SparseArray<PermissionsCallback> permissionCallbacks = new SparseArray<>();
    private final SparseArray<ActivityResultCallback> resultCallbacks = new SparseArray<>();
    private int nextRequestCode = FIRST_REQUEST_CODE;

    private int nextRequestCode() {
        int requestCode = nextRequestCode;
        nextRequestCode = requestCode == LAST_REQUEST_CODE ? FIRST_REQUEST_CODE : requestCode + 1;
        return requestCode;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityResultCallback callback = resultCallbacks.get(requestCode);
        if (callback != null) {
            resultCallbacks.remove(requestCode);
            callback.onResult(resultCode);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsCallback callback = permissionCallbacks.get(requestCode);
        if (callback != null) {
            permissionCallbacks.remove(requestCode);
            callback.onResult(permissions, grantResults);
        }
    }

    void requestPermissions(String[] permissions, PermissionsCallback callback) {
        int requestCode = nextRequestCode();
        permissionCallbacks.put(requestCode, callback);
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    void startResolution(Status status, ActivityResultCallback callback) throws IntentSender.SendIntentException {
        int requestCode = nextRequestCode();
        resultCallbacks.put(requestCode, callback);
        status.startResolutionForResult(this, requestCode);
    }

    interface ActivityResultCallback {
        void onResult(int resultCode);
    }

    interface PermissionsCallback {
        void onResult(String[] permissions, int[] grantResults);
    }
}
