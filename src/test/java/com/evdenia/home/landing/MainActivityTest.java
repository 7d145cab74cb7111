/*
 * Checks that the manifest's launcher intent names MainActivity and that, after AppTestSupport's
 * default setup, MainActivity finishes during setup and starts FallbackActivity.
 */
package com.evdenia.home.landing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.evdenia.fallback.FallbackActivity;
import com.google.android.appflow.AppTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp();
    }

    @Test
    public void launcherIntentEndsMainActivityAndOpensFallbackScreen() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Asserting the launcher component first ties the test to the manifest rather than only to
        // the class.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();

        // MainActivity is finishing right after setup, and the next line shows it has handed off
        // to the fallback screen.
        assertTrue(controller.get().isFinishing());
        Intent next = Shadows.shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(FallbackActivity.class.getName(), next.getComponent().getClassName());
    }
}
