package com.zentafen.matchapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.EditText;

import com.mobile.util.MatchContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/** The app as the README's start command runs it: the manifest's launcher, then a login. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @SuppressWarnings("unchecked")
    static Activity launch() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.zentafen.matchapp");
        assertNotNull(launcher);
        Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        return Robolectric.buildActivity(main, launcher).setup().get();
    }

    @Test
    public void launcherStartsTheAppAndShowsTheLoginScreen() throws Exception {
        Activity login = launch();
        assertTrue(RuntimeEnvironment.getApplication() instanceof MatchStoreApp);
        assertNotNull(MatchContext.getInstance());
        assertNotNull((EditText) login.findViewById(R.id.login_username));
        assertNotNull((EditText) login.findViewById(R.id.login_password));
        assertEquals("Log in", ((Button) login.findViewById(R.id.login_btn)).getText().toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void logsInAgainstTheStandInAndOpensTheMatchLists() throws Exception {
        StandIn.start();
        Activity login = launch();
        ((EditText) login.findViewById(R.id.login_username)).setText("alice");
        ((EditText) login.findViewById(R.id.login_password)).setText("secret");
        login.findViewById(R.id.login_btn).performClick();
        StandIn.await(() -> shadowOf(login).peekNextStartedActivity() != null);

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        HashMap<String, String> session = (HashMap<String, String>) next.getBundleExtra("session").getSerializable("sessionid");
        assertTrue(session.get("sessionid").matches("[0-9a-f]+"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("not_start", main.getTabHost().getCurrentTabTag());
    }
}
