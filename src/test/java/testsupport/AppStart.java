package testsupport;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.Service;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.ui.activities.TabBottomAppActivity;
import com.solrafen.snappii.ui.fragments.FormFragment;
import com.solrafen.snappii.ui.view.SView;
import com.solrafen.snappii.ui.view.form.FormView;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app from its launcher under Robolectric and plays the system parts Robolectric lacks: it creates and
 * starts the services the app starts, opens the app's own activities it starts (pausing/stopping the one below),
 * closes finished ones (handing their result to the activity that started them for one) and, while waiting, idles the
 * main looper with its clock going on in step with real time, so that the app's background threads (RxJava, AsyncTask,
 * executors, HandlerThreads) finish and post back.
 * Activities started for a result, and intents that leave the app (browser, share, camera...), are not opened: a test
 * takes them with {@link #nextStarted()} and answers them ({@link #answer}) or opens them ({@link #open}).
 */
public final class AppStart {
    public static final long TIMEOUT_MS = 120_000;

    private static final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private static final Map<Class<?>, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private static final Set<Class<?>> startedServices = new HashSet<>();
    private static final Map<ServiceConnection, Class<?>> connections = new HashMap<>();
    private static Application owner;
    /** The first exception that no thread of the app caught (on a device: the app's crash), till a wait reports it. */
    private static volatile Throwable crash;
    private static final List<Started> pending = new ArrayList<>();
    private static final List<Started> taken = new ArrayList<>();
    private static final Map<Activity, Started> openedFor = new HashMap<>();
    private static int startId;

    private AppStart() {
    }

    /** An intent the app started and the harness left for the test. */
    private static class Started {
        final Intent intent;
        final int requestCode;
        final Activity from;

        Started(Intent intent, int requestCode, Activity from) {
            this.intent = intent;
            this.requestCode = requestCode;
            this.from = from;
        }
    }

    /** Starts the app from its launcher and waits until the main screen shows its first tab's form. */
    public static TabBottomAppActivity launch() {
        startFromLauncher();
        return waitFor("the main screen with a tab's form", () -> {
            Activity top = current();
            return top instanceof TabBottomAppActivity && isBuilt(currentForm()) ? (TabBottomAppActivity) top : null;
        });
    }

    /** Starts the launcher activity (MAIN/LAUNCHER) and returns it; go on with {@link #waitFor}. */
    public static Activity startFromLauncher() {
        close();
        Application app = RuntimeEnvironment.getApplication();
        createProviders(app);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            throw new AssertionError("no launcher activity in the manifest");
        }
        intent.setClassName(app.getPackageName(), info.activityInfo.name);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return open(intent);
    }

    /** The activity on top (resumed), or null. */
    public static Activity current() {
        ActivityController<? extends Activity> top = stack.peek();
        return top == null ? null : top.get();
    }

    /** The form shown on the main screen now (the FormFragment tagged "mainFragment", with its view), or null. */
    public static FormFragment currentForm() {
        Activity top = current();
        if (top == null) {
            return null;
        }
        Fragment fragment = top.getFragmentManager().findFragmentByTag("mainFragment");
        return fragment instanceof FormFragment && fragment.getView() != null ? (FormFragment) fragment : null;
    }

    /** Whether the form's pages (its controls' views) are made: FormView builds them after loading its data. */
    public static boolean isBuilt(FormFragment form) {
        if (form == null || form.getView() == null) {
            return false;
        }
        try {
            Field pageCreated = FormView.class.getDeclaredField("pageCreated");
            pageCreated.setAccessible(true);
            return pageCreated.getBoolean(form.getView().findViewById(R.id.form_view));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Switches to a tab (by the config's control id) as its bar/drawer entry does, and waits for its form. */
    public static FormFragment openTab(String id) {
        String tabId = tabIdOf(id);
        ((TabBottomAppActivity) current()).onTabChanged(tabId);
        return waitFor("the form of tab " + tabId, () -> {
            FormFragment form = currentForm();
            return isBuilt(form) && tabId.equals(form.getArguments().getString("controlId"))
                    && tabId.equals(SnappiiApplication.getFormManager().getCurrentTab()) ? form : null;
        });
    }

    /** A tab whose content is a full-screen control (browser, RSS, nearby...) keeps the config's tab id on that control. */
    private static String tabIdOf(String id) {
        for (Object tab : SnappiiApplication.getConfig().getTabs()) {
            Control wrapped = ((Control) tab).getWrappedControl();
            if (wrapped != null && id.equals(wrapped.getControlId())) {
                return ((Control) tab).getControlId();
            }
        }
        return id;
    }

    /**
     * Waits (idling the main looper, letting background work go on) until the supplier gives a value that is neither
     * null nor false, and returns it; fails after {@link #TIMEOUT_MS}.
     */
    public static <T> T waitFor(String what, Supplier<T> condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            pump();
            T value = condition.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (top: " + current() + ")");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Runs what is due on the main looper and plays the system's part, until nothing more happens now. */
    public static void idle() {
        pump();
    }

    /** The texts of the visible TextViews (buttons, inputs...) in a view tree, in layout order, trimmed, blanks left out. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            texts.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The view of a control (an SView with that control id) in a view tree, or null. */
    public static View find(View view, String controlId) {
        if (view instanceof SView && controlId.equals(((SView) view).getControlId())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), controlId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Takes the next intent that the app started and the harness didn't open (for a result, or leaving the app). */
    public static Intent nextStarted() {
        pump();
        if (pending.isEmpty()) {
            return null;
        }
        taken.add(pending.get(0));
        return pending.remove(0).intent;
    }

    /** Answers an intent taken with {@link #nextStarted()} as the started activity would, with a result. */
    public static void answer(Intent started, int resultCode, Intent data) {
        Started s = find(started);
        // as on a device: the started activity covered the caller, which gets the result when it comes back (before onResume)
        ActivityController<? extends Activity> c = s.from == current() ? stack.peek() : null;
        if (c != null) {
            c.pause().stop().restart();
        }
        shadowOf(s.from).receiveResult(s.intent, resultCode, data);
        if (c != null) {
            c.resume();
        }
        pump();
    }

    /** Opens the activity of an intent (e.g. one taken with {@link #nextStarted()}) on top, and returns it. */
    public static Activity open(Intent intent) {
        Started s = null;
        for (Started p : taken) {
            if (p.intent == intent) {
                s = p;
            }
        }
        Activity below = current();
        if (below != null) {
            stack.peek().pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass(intent), intent);
        stack.push(controller);
        controller.setup();
        if (s != null && s.requestCode >= 0) {
            openedFor.put(controller.get(), s);
        }
        if (below != null) {
            controllerOf(below).stop();
        }
        pump();
        return controller.get();
    }

    /** Closes every activity and service of the app that the harness runs and clears the app's sticky events. */
    public static void close() {
        if (owner != RuntimeEnvironment.getApplication()) { // a former test's: its environment is gone
            stack.clear();
            services.clear();
            owner = RuntimeEnvironment.getApplication();
        }
        boolean top = true; // the activities below the top one are already paused and stopped
        while (!stack.isEmpty()) {
            ActivityController<? extends Activity> c = stack.pop();
            try {
                if (!c.get().isDestroyed()) {
                    (top ? c.pause().stop() : c).destroy();
                }
                top = false;
            } catch (RuntimeException e) {
                System.err.println("closing " + c.get() + ": " + e);
            }
        }
        for (ServiceController<? extends Service> c : services.values()) {
            try {
                c.destroy();
            } catch (RuntimeException e) {
                System.err.println("closing " + c.get() + ": " + e);
            }
        }
        services.clear();
        startedServices.clear();
        connections.clear();
        pending.clear();
        taken.clear();
        openedFor.clear();
        EventBus.getDefault().removeAllStickyEvents();
        crash = null;
        clearFileProviderRoots();
    }

    /** FileProvider keeps its roots (the former test's data dir) in a static cache: a new process starts without it. */
    private static void clearFileProviderRoots() {
        try {
            Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            synchronized (cache.get(null)) {
                ((Map<?, ?>) cache.get(null)).clear();
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The app's content providers are made when its process starts (Robolectric makes them at their first use). */
    private static void createProviders(Application app) {
        try {
            ProviderInfo[] providers = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
            for (ProviderInfo provider : providers != null ? providers : new ProviderInfo[0]) {
                try {
                    app.getContentResolver().acquireContentProviderClient(provider.authority).close();
                } catch (IllegalStateException e) { // leakcanary's installer: a former test of the class ran it
                    if (!String.valueOf(e.getMessage()).contains("already installed")) {
                        throw e;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static Started find(Intent started) {
        for (Started s : new ArrayList<>(taken)) {
            if (s.intent == started) {
                taken.remove(s);
                return s;
            }
        }
        return new Started(started, -1, current());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        ComponentName component = intent.getComponent();
        String name = component != null ? component.getClassName() : null;
        if (name == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                throw new AssertionError("no activity for " + intent);
            }
            name = info.activityInfo.name;
        }
        try {
            return (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static ActivityController<? extends Activity> controllerOf(Activity activity) {
        for (ActivityController<? extends Activity> c : stack) {
            if (c.get() == activity) {
                return c;
            }
        }
        return null;
    }

    private static boolean isOwn(Intent intent) {
        String own = RuntimeEnvironment.getApplication().getPackageName();
        ComponentName component = intent.getComponent();
        return component != null ? component.getPackageName().equals(own) : own.equals(intent.getPackage());
    }

    private static void pump() {
        if (owner != RuntimeEnvironment.getApplication()) {
            close();
        }
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
                if (crash == null) {
                    crash = e;
                }
                System.err.print("Uncaught in " + thread.getName() + ": ");
                e.printStackTrace();
            });
        }
        boolean progress = true;
        while (progress) {
            shadowOf(Looper.getMainLooper()).idle();
            progress = startServices() | startActivities() | closeFinished();
        }
        Throwable crashed = crash;
        if (crashed != null) {
            crash = null;
            throw new AssertionError("the app crashed: " + crashed, crashed);
        }
    }

    private static boolean startServices() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        boolean progress = false;
        Intent intent;
        while ((intent = app.getNextStoppedService()) != null) {
            if (isOwn(intent)) {
                stopped(serviceClass(intent));
            }
            progress = true;
        }
        for (Class<?> cls : new ArrayList<>(services.keySet())) {
            if (shadowOf(services.get(cls).get()).isStoppedBySelf()) {
                stopped(cls);
            }
        }
        while ((intent = app.getNextStartedService()) != null) {
            if (!isOwn(intent)) {
                continue; // another app's service (e.g. Play services' location): not on this device
            }
            Class<? extends Service> cls = serviceClass(intent);
            startedServices.add(cls);
            service(cls, intent).withIntent(intent).startCommand(0, ++startId);
            progress = true;
        }
        return progress;
    }

    /** The running service of the class, created now if none runs. */
    private static ServiceController<? extends Service> service(Class<? extends Service> cls, Intent intent) {
        ServiceController<? extends Service> c = services.get(cls);
        if (c == null) {
            c = Robolectric.buildService(cls, intent).create();
            services.put(cls, c);
        }
        return c;
    }

    /** A service is destroyed when it is neither started nor bound. */
    private static void stopped(Class<?> cls) {
        startedServices.remove(cls);
        if (!connections.containsValue(cls) && services.containsKey(cls)) {
            services.remove(cls).destroy();
        }
    }

    /** bindService to an app's own service (see ShadowAppInstrumentation): false for other apps' services. */
    static boolean bind(Intent intent, ServiceConnection connection) {
        if (owner != RuntimeEnvironment.getApplication()) {
            close();
        }
        if (!isOwn(intent)) {
            return false;
        }
        Class<? extends Service> cls = serviceClass(intent);
        Service service = service(cls, intent).get();
        IBinder binder = service.onBind(intent);
        ComponentName name = new ComponentName(service, cls);
        connections.put(connection, cls);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (connections.containsKey(connection)) {
                connection.onServiceConnected(name, binder);
            }
        });
        return true;
    }

    static boolean unbind(ServiceConnection connection) {
        Class<?> cls = connections.remove(connection);
        if (cls == null) {
            return false;
        }
        if (!startedServices.contains(cls)) {
            stopped(cls);
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(Intent intent) {
        ComponentName component = intent.getComponent();
        ResolveInfo info = component != null ? null : RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
        if (component == null && info == null) {
            throw new AssertionError("no service for " + intent + " " + intent.getExtras());
        }
        String name = component != null ? component.getClassName() : info.serviceInfo.name;
        try {
            return (Class<? extends Service>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static boolean startActivities() {
        Activity top = current();
        if (top == null) {
            return false;
        }
        ShadowActivity shadow = shadowOf(top);
        boolean progress = false;
        ShadowActivity.IntentForResult started;
        while ((started = shadow.getNextStartedActivityForResult()) != null) {
            shadow.getNextStartedActivity();
            if (started.requestCode < 0 && isOwn(started.intent)) {
                open(started.intent);
            } else {
                pending.add(new Started(started.intent, started.requestCode, top));
            }
            progress = true;
        }
        return progress;
    }

    private static boolean closeFinished() {
        boolean progress = false;
        for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
            Activity activity = c.get();
            if (!activity.isFinishing() || activity.isDestroyed()) {
                continue;
            }
            boolean wasTop = c == stack.peek();
            stack.remove(c);
            if (wasTop) {
                c.pause();
            }
            Started s = openedFor.remove(activity);
            Activity below = current();
            if (wasTop && below != null) {
                stack.peek().restart();
                if (s != null) {
                    shadowOf(s.from).receiveResult(s.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                }
                stack.peek().resume();
            }
            if (wasTop) {
                c.stop();
            }
            c.destroy();
            progress = true;
        }
        return progress;
    }
}
