/*
 * Drives the welcome screen and the forced login page, checking where the app routes with and
 * without a logged-in user and how login checks its fields before it sets the global
 * Constants.userId and finishes on the way to the main screen.
 */
package com.zenrotix.ebusiness.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.common.frame.Constants;
import com.zenrotix.ebusiness.AppTestBase;
import com.zenrotix.ebusiness.R;
import com.zenrotix.ebusiness.activity.ForceLoginActivity;
import com.zenrotix.ebusiness.activity.MainActivity;
import com.zenrotix.ebusiness.activity.WelcomeActivity;

import org.junit.Test;

/** Splash routing, log in. */
public class LoginJobsTest extends AppTestBase {

    @Test
    public void splashRoutesToLoginThenToMainOnceLoggedIn() {
        WelcomeActivity w = start(WelcomeActivity.class);
        // The 1500 ms idle lets the welcome delay run out before the next screen is checked; with
        // no user it must lead to the login page.
        idle(1500);
        next(w, ForceLoginActivity.class);
        loggedIn();
        w = start(WelcomeActivity.class);
        idle(1500);
        next(w, MainActivity.class);
    }

    @Test
    public void forceLoginChecksFieldsAndLogsIn() {
        ForceLoginActivity a = start(ForceLoginActivity.class);
        click(a, R.id.loginBtn);
        assertEquals("手机号码不能为空！", toast());
        type(a, R.id.phone, "12345");
        click(a, R.id.loginBtn);
        assertEquals("请填写真实手机号码！", toast());
        type(a, R.id.phone, PHONE);
        click(a, R.id.loginBtn);
        assertEquals("密码不能为空", toast());
        // The checks run in order: empty phone, malformed phone such as the five-digit one, then
        // empty password. A wrong password passes them all, so the settle gives the reply time to
        // arrive and userId must still be empty.
        type(a, R.id.password, "wrong999");
        click(a, R.id.loginBtn);
        settle(500);
        assertEquals("", Constants.userId);
        type(a, R.id.password, PASSWORD);
        click(a, R.id.loginBtn);
        waitFor(() -> !Constants.userId.isEmpty());
        assertEquals(USER_ID, Constants.userId);
        next(a, MainActivity.class);
        assertTrue(a.isFinishing());
    }
}
