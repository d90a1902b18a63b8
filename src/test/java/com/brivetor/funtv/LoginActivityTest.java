/*
 * Checks login against answered userlogin replies: an accepted account saves the token and the
 * server as host and opens the splash screen, each refusal code shows its own toast and leaves the
 * host unset, and a reply with no code starts nothing and throws nothing.
 */
package com.brivetor.funtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private String server;

    @Before
    public void setUp() throws Exception {
        server = Served.start();
        // Reset before each login so the check that a refusal leaves HOST at this value starts
        // clean.
        AppManager.HOST = "http://";
    }

    private LoginActivity login(String account) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.input_username).findViewById(R.id.inputbox_cursor)).setText(account);
        ((EditText) activity.findViewById(R.id.input_password).findViewById(R.id.inputbox_cursor)).setText(server);
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    @Test
    public void acceptedAccountIsSavedAndOpensSplash() throws Exception {
        Served.answer("userlogin", "{\"code\":\"0\",\"token\":\"tok\"}");
        LoginActivity activity = login("alice");
        // The screen finishing marks the accepted reply as handled.
        Served.until(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("tok", AppManager.sToken);
        // The first request is the login, with the account name and then the mac address as
        // parameters.
        assertTrue(Served.ASKED.get(0).startsWith("/api/app/2.0/userlogin?username=alice&mac_address="));
        assertEquals("http://" + server, RuntimeEnvironment.getApplication()
                .getSharedPreferences("iptv", Context.MODE_PRIVATE).getString("host", ""));
    }

    @Test
    public void eachRefusalShowsItsMessageAndForgetsTheServer() throws Exception {
        String[][] refusals = {{"101", "账号不存在,请联系管理人员"}, {"102", "获取不到本机mac地址,请确认网络"},
                {"107", "账号已过期,请联系管理人员"}, {"108", "账号被禁用,请联系管理人员"}};
        for (String[] refusal : refusals) {
            // Reset each round so one refusal's HOST does not carry into the next.
            AppManager.HOST = "http://";
            Served.answer("userlogin", "{\"code\":\"" + refusal[0] + "\"}");
            LoginActivity activity = login("bob");
            Served.until(() -> refusal[1].equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("http://", AppManager.HOST);
            // A refused login keeps the screen open.
            assertTrue(!activity.isFinishing());
        }
    }

    @Test
    public void anAnswerWithoutACodeIsNoLoginAndNoCrash() throws Exception {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions thrown on any thread without its own handler are collected here instead of
        // ending the run; the old handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            Served.answer("userlogin", "{\"token\":\"tok2\"}");
            LoginActivity activity = login("alice");
            // The token is taken even though the answer has no code.
            Served.until(() -> "tok2".equals(AppManager.sToken));
            // A refusal answered after it marks that the first answer has been dealt with.
            Served.answer("userlogin", "{\"code\":\"101\"}");
            activity.findViewById(R.id.btn_login).performClick();
            Served.until(() -> "账号不存在,请联系管理人员".equals(ShadowToast.getTextOfLatestToast()));
            // No thread crashed, no activity started and the screen stays open.
            assertEquals("[]", crashes.toString());
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertTrue(!activity.isFinishing());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
