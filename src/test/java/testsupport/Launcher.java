package testsupport;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import standin.server.StandInServer;

/**
 * The README's start command: starts the app under Robolectric from its launcher (with the server stand-in at
 * -Dsnappii.server.url, else one started here), waits for the main screen, prints the visible texts of its view tree
 * and writes a PNG of it to target/screen.png (real pixels need Robolectric's NATIVE graphics, which it has for Linux
 * x86_64 and macOS; elsewhere only the texts are printed).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

    public static void main(String[] args) {
        String os = System.getProperty("os.name").toLowerCase();
        boolean nativeGraphics = os.contains("mac") || (os.contains("linux") && System.getProperty("os.arch").matches("amd64|x86_64"));
        System.setProperty("robolectric.graphicsMode", nativeGraphics ? "NATIVE" : "LEGACY");
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false"); // as the tests run (pom's surefire argLine)
        }
        Result result = new JUnitCore().run(Launcher.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void show() throws Exception {
        StandInServer server = System.getProperty("snappii.server.url") == null ? StandIn.start() : null;
        try {
            Activity main = AppStart.launch();
            View root = main.getWindow().getDecorView();
            System.out.println("Main screen (" + main.getClass().getSimpleName() + "), visible texts:");
            for (String text : AppStart.texts(root)) {
                System.out.println("  " + text.replace('\n', ' '));
            }
            if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                File file = new File("target", "screen.png");
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("Screen written to " + file.getAbsolutePath());
            }
        } finally {
            AppStart.close();
            if (server != null) {
                server.stop();
            }
        }
    }
}
