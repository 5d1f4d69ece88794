package com.zenrotix.ebusiness;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.frame.demo.Demo1Activity;
import com.common.frame.demo.Demo3ResultActivity;
import com.common.frame.demo.DemoActivity;
import com.common.frame.demo.UploadFileManager;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubdevice.MediaScanner;
import stubserver.DemoServers;

/**
 * The start command's host driver (Robolectric is the host): with the shop stand-in running and the device's
 * media-store stand-in registered, it launches the manifest's launcher activity in the manifest's application,
 * lets the splash move on, prints the texts on each screen reached and writes its picture under
 * target/screens/. It clicks nothing. -Dlaunch=LABEL starts the launcher entry of that label instead (demo,
 * demo1, demo2, demo3), with the demos' stand-in servers running and the demos' addresses pointed at them.
 * Run: mvn -B -q test -Dtest=AppHost [-Dlaunch=demo1]
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost extends AppTestBase {

    @Test
    public void run() throws Exception {
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        String pkg = RuntimeEnvironment.getApplication().getPackageName(), label = System.getProperty("launch");
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // The app's own launcher entry, or the demo entry of that label.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        for (ResolveInfo r : pm.queryIntentActivities(launch, 0))
            if (label == null ? r.activityInfo.name.startsWith(pkg + ".") : label.equals(r.loadLabel(pm).toString()))
                launch.setClassName(pkg, r.activityInfo.name);
        if (launch.getComponent() == null) throw new IllegalArgumentException("no launcher entry labelled " + label);
        DemoServers demo = null;
        if (label != null) {
            demo = DemoServers.start(0);
            String base = "http://127.0.0.1:" + demo.port();
            Demo1Activity.ocrUrl = Demo3ResultActivity.validateUrl = base + DemoServers.VALIDATE_PATH;
            UploadFileManager.uploadUrl = base + DemoServers.UPLOAD_PATH;
            DemoActivity.imageHost = "http://shop-server.example:7182/img";
        }
        Activity first = start(Activity.class.getClassLoader().loadClass(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch);
        if (demo != null) {
            settle(1500);
            show(1, first);
            demo.stop();
            return;
        }
        show(1, first);
        idle(1500);
        Intent nextIntent = org.robolectric.Shadows.shadowOf(first).getNextStartedActivity();
        Activity next = start(Activity.class.getClassLoader().loadClass(nextIntent.getComponent().getClassName())
                .asSubclass(Activity.class), nextIntent);
        settle(1500);
        show(2, next);
    }

    private static void show(int n, Activity a) throws Exception {
        View root = a.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("== screen " + n + ": " + a.getClass().getSimpleName() + " ==" + texts);
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream o = new FileOutputStream(new File(dir, n + "-" + a.getClass().getSimpleName() + ".png"))) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    private static void collect(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append("\n  ").append(((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
}
