package com.zenrotix.ebusiness;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.common.frame.Constants;
import com.common.frame.location.LocationUtils;
import com.framework.core.base.Controller;
import com.framework.core.event.recever.EventBus;
import com.framework.core.net.DBUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import stubserver.ShopServer;

/** Runs each test in UIApplication (from the manifest) with a fresh shop stand-in server on 7182. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /** A seeded user of the shop stand-in (stubs/server/data/shop.txt). */
    protected static final String PHONE = "13800138000", PASSWORD = "abc123456", USER_ID = "U" + PHONE;
    protected ShopServer shop;

    @Before
    public void startShop() throws Exception {
        // The app keeps one DBUtils, Controller and EventBus per process; each test is a new process here,
        // and screens of earlier tests, never destroyed, must not receive this test's events.
        Field f = DBUtils.class.getDeclaredField("dbUtils");
        f.setAccessible(true);
        f.set(null, null);
        Controller.getInstance().getCxtList().clear();
        f = EventBus.class.getDeclaredField("receivers");
        f.setAccessible(true);
        ((List<?>) f.get(EventBus.createtInstance())).clear();
        shop = ShopServer.start(ShopServer.DEFAULT_PORT);
    }

    @After
    public void stopShop() {
        // As at the end of the process: no request or image load of this test reaches a later one.
        ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> requests.getActiveCount() == 0 && requests.getQueue().isEmpty());
        ImageLoader.getInstance().destroy();
        shop.stop();
    }

    /** The device's geocoder here: every fix lies at {@link #address} (a test adds it to its shadows). */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        static Address address;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            return Collections.singletonList(address);
        }
    }

    /** The device reports a GPS fix in the city; LocationUtils, one per process, starts afresh. */
    protected static void locatedIn(double latitude, double longitude, String city, String street) throws Exception {
        Field f = LocationUtils.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        DeviceGeocoder.address = new Address(Locale.CHINA);
        DeviceGeocoder.address.setLocality(city);
        if (street != null) DeviceGeocoder.address.setAddressLine(0, street);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Logs the seeded user in the way login does: Constants and the "userId" preference. */
    protected static void loggedIn() {
        Constants.userId = USER_ID;
        Constants.userPhone = PHONE;
        RuntimeEnvironment.getApplication().getSharedPreferences(Constants.SP_NAME, 0).edit()
                .putString("userId", USER_ID).putString("userPhone", PHONE).commit();
    }

    /** Runs the main looper, letting background requests finish, until the condition holds (10 s at most). */
    protected static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets pending requests and main-looper work settle for the given time. */
    protected static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T start(Class<T> c) {
        return start(c, new Intent(RuntimeEnvironment.getApplication(), c));
    }

    protected static <T extends Activity> T start(Class<T> c, Intent intent) {
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /** Starts the activity that the given one asked for, checking its class. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> c) {
        Intent i = shadowOf(from).getNextStartedActivity();
        if (i == null) i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (i == null || !c.getName().equals(i.getComponent().getClassName()))
            throw new AssertionError("expected " + c.getSimpleName() + " but got " + i);
        return start(c, i);
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
