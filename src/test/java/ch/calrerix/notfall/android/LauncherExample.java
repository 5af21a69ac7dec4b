package ch.calrerix.notfall.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start on this machine: starts StartActivity with the launcher intent, or with the deep
 * link given as -Ddeeplink=..., runs the action URL given as -Daction=... as a tap would, prints what
 * the screen shows and saves it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LauncherExample {

    @Test
    public void launch() throws Exception {
        String deepLink = System.getProperty("deeplink");
        Intent intent = deepLink == null || deepLink.isEmpty()
                ? AppDriver.launcherIntent()
                : new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
        AppDriver driver = new AppDriver();
        MainActivity main = driver.start(intent);
        String action = System.getProperty("action");
        if (action != null && !action.isEmpty()) {
            main.handleActionUrl(Uri.parse(action));
            driver.runServicesAndLooper();
        }

        System.out.println("=== screen ===");
        for (String text : AppDriver.visibleTexts(main)) {
            System.out.println(text);
        }
        View root = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== saved target/screen.png ===");
    }
}
