package com.zentafen.matchapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zentafen.matchapp.ui.main.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


/** The more button's popup menu and the settings screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class MoreMenuTest {
    private MainActivity main;

    @Before
    public void openMain() throws Exception {
        StandIn.start();
        main = StandIn.openMain("none");
    }

    private PopupWindow openPopup() {
        main.findViewById(R.id.btn_more).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    private void tap(PopupWindow popup, int item) {
        popup.getContentView().findViewById(item).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void moreButtonAndMenuKeyToggleThePopup() {
        PopupWindow popup = openPopup();
        main.findViewById(R.id.btn_more).performClick();
        assertFalse(popup.isShowing());

        View window = main.getWindow().getDecorView();
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        assertTrue(popup.isShowing());
        long now = SystemClock.uptimeMillis();
        main.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 300, 0));
        assertFalse(popup.isShowing());
    }

    @Test
    public void menuItemsOpenSettingsToastAndQuit() {
        tap(openPopup(), R.id.menu_setting);
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tap(openPopup(), R.id.menu_feedback);
        assertEquals("正在开发……", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        tap(openPopup(), R.id.menu_share);
        assertEquals("正在开发……", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        tap(openPopup(), R.id.menu_quit);
        assertTrue(main.isFinishing());
    }

    @Test
    public void backClosesAnOpenPopupBeforeTheScreen() {
        PopupWindow popup = openPopup();
        main.onBackPressed();
        assertFalse(popup.isShowing());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void settingsScreenShowsItsTitleAndBackClosesIt() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(settings.getString(R.string.system_setting),
                ((TextView) settings.findViewById(R.id.title_text)).getText().toString());
        Button back = (Button) settings.findViewById(R.id.btn_back);
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        assertTrue(settings.isFinishing());
    }
}
