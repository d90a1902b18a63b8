/*
 * Covers the splash screen's ad step. The screen asks the "ads" path with the token set by
 * Served.start. When an app ad with a countdown comes back, it shows the image and a counting
 * text, then starts HomeActivity and finishes. With no ad, or with a failed request (an unanswered
 * path gets 404), it opens home at once. Leaving with back during the countdown must stop the
 * pending start.
 */
package com.brivetor.funtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private String server;

    @Before
    public void setUp() throws Exception {
        server = Served.start();
    }

    private void answerAd() {
        Served.answer("ads", "{\"appad\":{\"total\":1,\"item\":{\"src\":\"http://" + server
                + "/images/ad.png\",\"countdown\":\"3\"}}}");
    }

    @Test
    public void adCountsDownThenOpensHome() throws Exception {
        answerAd();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TextView countdown = splash.findViewById(R.id.ad_countdown);
        Served.until(() -> countdown.getText().length() > 0);
        // The ads request, with the token, must be the first thing the splash screen asks the
        // server for.
        assertEquals("/api/app/2.0/ads?token=t1", Served.ASKED.get(0));
        // The looper's clock creeps a little with each frame, so a tick may land just after its second.
        String first = countdown.getText().toString();
        assertTrue(first, first.matches("广告倒计时\\( [23] \\)秒"));
        // After 2.5 s the countdown text must be lower in string order than the first text, while
        // home is still not started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertTrue(countdown.getText().toString().compareTo(first) < 0);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
        // Together the waits reach 3.5 s, past the three-second countdown, so home must now be
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Finishing is checked only once the ad image has arrived and is shown.
        Served.until(() -> ((ImageView) splash.findViewById(R.id.root_view)).getDrawable() != null);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void noAdOpensHomeAtOnce() throws Exception {
        Served.answer("ads", "{\"appad\":{\"total\":0}}");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Served.until(splash::isFinishing);
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailedAdRequestOpensHomeAtOnce() throws Exception {
        // No "ads" answer is set, so the request gets a 404.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Served.until(splash::isFinishing);
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backDuringTheCountdownOpensNoHome() throws Exception {
        answerAd();
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        TextView countdown = controller.get().findViewById(R.id.ad_countdown);
        Served.until(() -> countdown.getText().length() > 0);
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        // Four seconds is past the countdown, so a timer left running would have started home by
        // now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
