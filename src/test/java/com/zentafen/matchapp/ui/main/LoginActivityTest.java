package com.zentafen.matchapp.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zentafen.matchapp.R;
import com.zentafen.matchapp.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private LoginActivity login;

    @Before
    public void openLoginScreen() throws Exception {
        StandIn.start();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void logIn(String user, String password) {
        ((EditText) login.findViewById(R.id.login_username)).setText(user);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
    }

    private String text(int id) {
        return ((EditText) login.findViewById(id)).getText().toString();
    }

    @Test
    public void wrongPasswordShowsTheErrorToast() throws Exception {
        logIn("alice", "not-her-password");
        String error = login.getString(R.string.error);
        StandIn.await(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shadowOf(login).peekNextStartedActivity() == null);
    }

    @Test
    public void aServerThatNeverAnswersEndsTheLoginWithTheNetworkToast() throws Exception {
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            StandIn.pointAt(Integer.toString(silent.getLocalPort()));
            logIn("alice", "secret");
            String failed = login.getString(R.string.timeout);
            StandIn.await(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            StandIn.start();
        }
    }

    @Test
    public void emptyFieldsAndNoNetworkEachShowTheirToast() {
        logIn("", "secret");
        assertEquals(login.getString(R.string.login_error_user), ShadowToast.getTextOfLatestToast());
        logIn("alice", "");
        assertEquals(login.getString(R.string.login_error_psw), ShadowToast.getTextOfLatestToast());

        ConnectivityManager connectivity = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        logIn("alice", "secret");
        assertEquals(login.getString(R.string.timeout), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rememberMeKeepsOrClearsTheUserAndPassword() {
        logIn("alice", "secret");
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("alice", text(R.id.login_username));
        assertEquals("secret", text(R.id.login_password));

        ((CheckBox) login.findViewById(R.id.login_checkout)).setChecked(false);
        logIn("alice", "secret");
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("", text(R.id.login_username));
        assertEquals("", text(R.id.login_password));
        assertFalse(((CheckBox) login.findViewById(R.id.login_checkout)).isChecked());
    }

    @Test
    public void cancelClosesTheLoginScreen() {
        login.findViewById(R.id.login_cancle_btn).performClick();
        assertTrue(login.isFinishing());
    }
}
