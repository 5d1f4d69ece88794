package com.zenrotix.ebusiness;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command's host driver (Robolectric is the host): with the shop stand-in running, it launches
 * the manifest's launcher activity in the manifest's application, lets the splash move on, prints the
 * texts on each screen reached and writes its picture under target/screens/. It clicks nothing.
 * Run: mvn -B -q test -Dtest=AppHost
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost extends AppTestBase {

    @Test
    public void run() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // The app's own launcher entry; the demo screens have launcher entries of their own.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        for (ResolveInfo r : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0))
            if (r.activityInfo.name.startsWith(pkg + ".")) launch.setClassName(pkg, r.activityInfo.name);
        Activity splash = start(Activity.class.getClassLoader().loadClass(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch);
        show(1, splash);
        idle(1500);
        Intent nextIntent = org.robolectric.Shadows.shadowOf(splash).getNextStartedActivity();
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
