package testsupport;

import android.app.Instrumentation;
import android.content.Intent;
import android.content.ServiceConnection;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * Binding to the app's own services as the system does it (Robolectric hands a null binder): the service is created
 * (or the one started is taken), its onBind binder goes to onServiceConnected. See {@link AppStart}.
 */
@Implements(Instrumentation.class)
public class ShadowAppInstrumentation extends ShadowInstrumentation {

    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        return AppStart.bind(intent, connection) || super.bindService(intent, connection, flags);
    }

    @Override
    protected void unbindService(ServiceConnection connection) {
        if (!AppStart.unbind(connection)) {
            super.unbindService(connection);
        }
    }
}
