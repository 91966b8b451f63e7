package com.zentafen.matchapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.zentafen.match.apiaccess.FinishMatchApiAccess;
import com.zentafen.match.apiaccess.LoginApiAccess;
import com.zentafen.matchapp.ui.main.FavsMatchView;
import com.zentafen.matchapp.ui.main.FinishMatchView;
import com.zentafen.matchapp.ui.main.NStartMatchView;
import com.zentafen.matchapp.ui.main.UdeWayMatchView;
import com.zentafen.matchapp.ui.widget.BaseLazyLoadAdapter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** The four match pages, starring, tabs and the loading row, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final long HOUR = 60 * 60 * 1000L;
    private String sessionId;
    private MainActivity main;
    private ViewPager pager;

    @Before
    public void startStandIn() throws Exception {
        StandIn.start();
    }

    private void logIn(String user, String password) throws Exception {
        LoginApiAccess login = LoginApiAccess.getInstance();
        login.setUser(user, password);
        login.fetchResult();
        StandIn.await(() -> login.getResult() != null);
        sessionId = login.getResult().getSessionId();
        // The access objects are app-wide singletons: the finished list would keep an earlier
        // test's session.
        FinishMatchApiAccess.reset();
    }

    private void openMain() throws Exception {
        if (sessionId == null) {
            logIn("bob", "football");
        }
        main = StandIn.openMain(sessionId);
        pager = (ViewPager) main.findViewById(R.id.view_pager);
    }

    private <T extends ListView> T page(Class<T> type) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (type.isInstance(pager.getChildAt(i))) {
                return type.cast(pager.getChildAt(i));
            }
        }
        throw new AssertionError(type.getSimpleName() + " is not in the pager");
    }

    /** Shows the page and waits until its rows are loaded: host names in list order. */
    private List<String> show(int position, Class<? extends ListView> type) throws Exception {
        pager.setCurrentItem(position);
        ListView list = page(type);
        BaseLazyLoadAdapter rows = (BaseLazyLoadAdapter) list.getAdapter();
        StandIn.await(() -> list.getChildCount() == rows.getCount()
                && (rows.getCount() == 0 || !rows.isLoadingPosition(rows.getCount() - 1)));
        List<String> hosts = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            hosts.add(text(row, R.id.host));
            assertFalse(text(row, R.id.league).isEmpty());
            assertFalse(text(row, R.id.guest).isEmpty());
            assertTrue(text(row, R.id.match_time).matches("\\d\\d:\\d\\d"));
        }
        return hosts;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private CheckBox star(Class<? extends ListView> type, String host) {
        ListView list = page(type);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.host).equals(host)) {
                return (CheckBox) list.getChildAt(i).findViewById(R.id.attention);
            }
        }
        throw new AssertionError(host + " is not listed");
    }

    @Test
    public void eachPageListsItsKindOfRace() throws Exception {
        openMain();
        assertEquals(Arrays.asList("Lazio", "Bochum", "Lille", "Twente"), show(0, NStartMatchView.class));
        assertFalse(star(NStartMatchView.class, "Lazio").isChecked());
        assertEquals(Arrays.asList("Lyon", "Ajax", "Everton", "Betis"), show(1, UdeWayMatchView.class));
        assertEquals(Arrays.asList("Arsenal", "Sevilla", "Napoli", "Freiburg"), show(2, FinishMatchView.class));
        assertEquals(Arrays.asList(), show(3, FavsMatchView.class));
    }

    @Test
    public void raceTimesUseTheTwentyFourHourClock() throws Exception {
        logIn("bob", "football");
        long kickOff = new JSONObject(StandIn.get("race/-/" + sessionId)).getJSONArray("races").getJSONObject(0).getLong("racetime");
        TimeZone zone = TimeZone.getDefault();
        // A zone in which the first race under way kicked off at 15:00.
        TimeZone.setDefault(new SimpleTimeZone((int) (15 * HOUR - kickOff % (24 * HOUR)), "afternoon"));
        try {
            openMain();
            show(1, UdeWayMatchView.class);
            assertEquals("15:00", text(page(UdeWayMatchView.class).getChildAt(0), R.id.match_time));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void tickingAStarFavesTheRaceAndUntickingUnfavesIt() throws Exception {
        logIn("carol", "offside");
        openMain();
        show(1, UdeWayMatchView.class);
        star(UdeWayMatchView.class, "Ajax").setChecked(true);
        StandIn.await(() -> answer("race/fav/-/" + sessionId).contains("\"hostname\":\"Ajax\""));
        assertEquals(Arrays.asList("Ajax"), show(3, FavsMatchView.class));
        assertTrue(star(FavsMatchView.class, "Ajax").isChecked());
        assertTrue(show(1, UdeWayMatchView.class).contains("Ajax"));
        assertTrue(star(UdeWayMatchView.class, "Ajax").isChecked());

        show(0, NStartMatchView.class);
        star(NStartMatchView.class, "Lille").setChecked(true);
        StandIn.await(() -> answer("race/fav/-/" + sessionId).contains("\"hostname\":\"Lille\""));
        assertEquals(Arrays.asList("Ajax", "Lille"), show(3, FavsMatchView.class));
        star(FavsMatchView.class, "Ajax").setChecked(false);
        StandIn.await(() -> !answer("race/fav/-/" + sessionId).contains("\"hostname\":\"Ajax\""));
        show(2, FinishMatchView.class);
        assertEquals(Arrays.asList("Lille"), show(3, FavsMatchView.class));
    }

    private static String answer(String path) {
        try {
            return StandIn.get(path);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void tabsAndPagerFollowEachOther() throws Exception {
        openMain();
        main.getTabHost().setCurrentTab(2);
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(1);
        assertEquals(1, main.getTabHost().getCurrentTab());
        assertEquals("under_way", main.getTabHost().getCurrentTabTag());
    }

    @Test
    public void failedLoadShowsTheErrorRowAndATapLoadsAgain() throws Exception {
        logIn("bob", "football");
        ListView list;
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            StandIn.pointAt(Integer.toString(silent.getLocalPort()));
            openMain();
            list = page(NStartMatchView.class);
            View row = list.getChildAt(list.getChildCount() - 1);
            assertEquals(View.VISIBLE, row.findViewById(R.id.loading).getVisibility());
            assertEquals(View.GONE, row.findViewById(R.id.error).getVisibility());
        }
        StandIn.await(() -> list.getChildAt(list.getChildCount() - 1).findViewById(R.id.error).getVisibility() == View.VISIBLE);
        View row = list.getChildAt(list.getChildCount() - 1);
        assertEquals(View.GONE, row.findViewById(R.id.loading).getVisibility());

        StandIn.start();
        row.findViewById(R.id.error).performClick();
        StandIn.await(() -> list.getChildCount() == 4 && list.getChildAt(3).findViewById(R.id.host) != null);
    }
}
