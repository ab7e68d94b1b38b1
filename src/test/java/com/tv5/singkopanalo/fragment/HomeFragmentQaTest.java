/*
 * Drives the home screen's Q&A events under Robolectric against the servers that
 * AppHost.startStandIns() starts. Each test places a quiz at a time measured from NtpServer.now(),
 * signs in, and moves the looper clock with AppHost.advance to reach the countdown, the question,
 * its end or the five-minute refetch. toQuestion and answer carry the common path from sign-in to
 * a result dialog and check the option backgrounds on the way. The remaining tests cover an
 * offline submit and its resend, the refresh menu item after the server clock moves, the alarm and
 * notification five minutes before an event, and recovery from a time sync that gets no answer.
 */
package com.tv5.singkopanalo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.synoro.qwizard.android.core.AppConfiguration;
import com.tv5.singkopanalo.AppHost;
import com.tv5.singkopanalo.dialogs.MessageResource;
import com.tv5.singkopanalo.R;
import com.tv5.singkopanalo.activity.HomeActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import stubs.GameServer;
import stubs.NtpServer;

/** Home screen Q&A reward events: NTP sync, event list, question at its start time, answer, result. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentQaTest {
    /**
     * Set by each test through signInHome or toQuestion; the view helpers below read from it.
     */
    private HomeActivity home;

    @Before
    public void setUp() {
        AppHost.startStandIns();
    }

    @After
    public void tearDown() {
        // Undoes the offset set by refreshMenuItemResyncsAndRefetches and the silence set by
        // failedTimeSyncShowsRetryAndRetryRecovers, even when those tests fail, so later tests get
        // a clock with no offset that answers.
        NtpServer.start().setOffsetMs(0);
        NtpServer.start().setAnswering(true);
    }

    /** Adds a 20 s quiz (right option "Manila") starting inMs from the server's now. */
    private static long quiz(long inMs) {
        long start = NtpServer.now() + inMs;
        // Option ids count from 1, so 2 selects the second entry; 100 tokens are what a right
        // answer adds to the wallet, and 20000 ms is the question's duration.
        AppHost.game.addQaEvent("Pinoy Quiz", start, 20000, "Capital of the Philippines?",
                new String[] {"Cebu", "Manila", "Davao"}, 2, 100);
        return start;
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /**
     * isShown is false when the view or any ancestor is not visible or it is not attached to a
     * window, so a hidden parent container also counts as not shown.
     */
    private boolean shown(int id) {
        return home.findViewById(id).isShown();
    }

    /**
     * Compares only the start of the footer, because the countdown appends a changing time after
     * the string.
     */
    private boolean footerStarts(int stringId) {
        return shown(R.id.fragment_home_footer_tv)
                && text(R.id.fragment_home_footer_tv).startsWith(home.getString(stringId));
    }

    /** Signs in with a quiz a minute ahead and moves the clock on to its start, when the question shows. */
    private void toQuestion() {
        quiz(60000);
        home = AppHost.signInHome();
        // Waits for the countdown footer before moving the clock, so the quiz is already in the
        // fetched list when time moves.
        assertTrue(AppHost.idleUntil(() -> footerStarts(R.string.home_fragment_timer_next_event), 20));
        // Each poll moves the clock one second, so the 60000 ms lead takes about 60 polls, and the
        // wait stops as soon as the question container shows.
        assertTrue(AppHost.idleUntil(() -> {
            AppHost.advance(1000);
            return shown(R.id.fragment_home_qcontainer);
        }, 20));
    }

    /**
     * getCreatedFromResId gives the drawable resource the background was loaded from, so it can be
     * compared with R.drawable ids.
     */
    private int background(int id) {
        return shadowOf(home.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** Chooses the option, submits it and returns the result dialog's message. */
    private String answer(int optionId) {
        home.findViewById(optionId).performClick();
        // Every caller chooses A or B, so button C stands for an option not chosen: the chosen
        // option must be yellow and C red.
        assertEquals(R.drawable.button_yellow, background(optionId));
        assertEquals(R.drawable.button_red, background(R.id.fragment_home_qcontainer_btn_c));
        home.findViewById(R.id.fragment_home_qcontainer_btn_submit).performClick();
        // Waits for a dialog that has the custom message view; a latest dialog without it, such as
        // a progress dialog, does not end the wait.
        assertTrue(AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.fgmt_custom_dlg_tv_msg) != null, 20));
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.fgmt_custom_dlg_tv_msg)).getText().toString();
    }

    @Test
    public void rightAnswerAtStartTimeEarnsPointsWithChime() {
        toQuestion();
        String chime = "android.resource://" + home.getPackageName() + "/" + R.raw.qwizard_chime;
        // Registers the chime's resource URI with a 1000 ms duration and no preparation delay;
        // ShadowMediaPlayer throws for a data source that has neither MediaInfo nor an exception
        // added.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(chime), new MediaInfo(1000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Set before answering, so the player the app creates for the chime is captured.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(shadow));
        assertEquals("Capital of the Philippines?", text(R.id.fragment_home_qcontainer_tvquestion));
        assertEquals("Cebu Manila Davao", text(R.id.fragment_home_qcontainer_btn_a) + " "
                + text(R.id.fragment_home_qcontainer_btn_b) + " " + text(R.id.fragment_home_qcontainer_btn_c));
        // The timer starts from the question's 20000 ms duration.
        assertEquals("00:20", text(R.id.fragment_home_qcontainer_tvtimer));
        String message = answer(R.id.fragment_home_qcontainer_btn_b);
        assertEquals(home.getString(R.string.home_fragment_pts_earned_msg, "100"), message);
        // Any captured player will do, as long as one was made from the chime resource and reached
        // STARTED.
        assertTrue(players.stream().anyMatch(p -> p.getSourceResId() == R.raw.qwizard_chime
                && p.getState() == ShadowMediaPlayer.State.STARTED));
        // The 2500 credits held before the quiz plus the 100 tokens for the right answer.
        assertEquals(2600, AppHost.game.credits(GameServer.EMAIL));
    }

    @Test
    public void wrongAnswerShowsWrongAnswerDialog() {
        toQuestion();
        assertEquals(home.getString(R.string.home_fragment_answer_wrong), answer(R.id.fragment_home_qcontainer_btn_a));
        // A wrong answer must leave the wallet at 2500.
        assertEquals(2500, AppHost.game.credits(GameServer.EMAIL));
    }

    @Test
    public void answerSentOfflineShowsNetworkProblemAndCanBeSentAgain() throws Exception {
        toQuestion();
        // Points the API at closedUrl(), so the submit below cannot connect.
        AppConfiguration.HOST = AppHost.closedUrl() + "/1.0";
        home.findViewById(R.id.fragment_home_qcontainer_btn_b).performClick();
        home.findViewById(R.id.fragment_home_qcontainer_btn_submit).performClick();
        // The network dialog must appear, and no progress dialog may stay open behind it.
        assertEquals(MessageResource.getResourceDlgMessage(home.getResources(), MessageResource.Type.NETWORK_PROBLEM),
                AppHost.dialogMessage(20));
        assertTrue(AppHost.noProgressShown());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // Restores the API address; resending option B must still earn the points, since the
        // failed submit never counted as an answer.
        AppConfiguration.HOST = AppHost.game.apiUrl();
        assertEquals(home.getString(R.string.home_fragment_pts_earned_msg, "100"), answer(R.id.fragment_home_qcontainer_btn_b));
    }

    @Test
    public void questionClearsAfterItsDurationAndListIsFetchedAgain() {
        toQuestion();
        // Moves the clock by the question's 20000 ms duration; after that the list must be fetched
        // again, the countdown must return and the question container must be GONE.
        AppHost.advance(20000);
        assertTrue(AppHost.idleUntil(() -> footerStarts(R.string.home_fragment_timer_next_event), 20));
        assertEquals(View.GONE, home.findViewById(R.id.fragment_home_qcontainer).getVisibility());
    }

    @Test
    public void noEventFooterThenRefetchFiveMinutesLater() {
        home = AppHost.signInHome();
        // No event exists at sign-in; the quiz below is added after the list was fetched, so only
        // a refetch can find it.
        assertTrue(AppHost.idleUntil(() -> footerStarts(R.string.home_fragment_no_event), 20));
        quiz(60000);
        // At 299000 ms the footer still says no event; the next 1000 ms reaches 300000 ms, five
        // minutes, when the list must be fetched again and the quiz's countdown must appear.
        AppHost.advance(299000);
        assertTrue(footerStarts(R.string.home_fragment_no_event));
        AppHost.advance(1000);
        assertTrue(AppHost.idleUntil(() -> footerStarts(R.string.home_fragment_timer_next_event), 20));
    }

    @Test
    public void refreshMenuItemResyncsAndRefetches() {
        home = AppHost.signInHome();
        assertTrue(AppHost.idleUntil(() -> footerStarts(R.string.home_fragment_no_event), 20));
        assertTrue(shadowOf(home).getOptionsMenu().findItem(R.id.action_refresh).isVisible());
        NtpServer.start().setOffsetMs(3600000); // the server's clock, events included, is an hour ahead of the device
        quiz(60000);
        // Clicking the item must both fetch the list again, which finds the quiz added after
        // sign-in, and resync with the time server.
        shadowOf(home).clickMenuItem(R.id.action_refresh);
        assertTrue(AppHost.idleUntil(() -> footerStarts(R.string.home_fragment_timer_next_event), 20));
        String footer = text(R.id.fragment_home_footer_tv); // 01:00:5x had the app kept its old clock offset
        // Allows 00:00:ss or 00:01:ss, since the start is one minute after the server's now and
        // the wait can take the remaining time below a minute.
        assertTrue(footer, footer.matches(".* 00:0[01]:\\d\\d"));
    }

    @Test
    public void eventMoreThanFiveMinutesAheadPostsNotificationFiveMinutesBefore() {
        // Ten minutes ahead, more than the five-minute lead the alarm needs.
        long start = quiz(600000);
        home = AppHost.signInHome();
        AlarmManager alarms = (AlarmManager) home.getSystemService(Context.ALARM_SERVICE);
        assertTrue(AppHost.idleUntil(() -> shadowOf(alarms).peekNextScheduledAlarm() != null, 20));
        ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        // The alarm must fire 300000 ms, five minutes, before the start.
        assertEquals(start - 300000, alarm.getTriggerAtMs());
        // fireAlarm runs the alarm's PendingIntent, and AppHost.advance(0) is called before the
        // notifications are read; get(0) expects the event notification to be the first one
        // posted.
        shadowOf(alarms).fireAlarm(alarm);
        AppHost.advance(0);
        NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(home.getString(R.string.notif_event_will_start_msg), n.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void failedTimeSyncShowsRetryAndRetryRecovers() {
        // With the time server silent, sign-in must end on the retry layout; the longer deadline
        // leaves room for the sync to fail first.
        NtpServer.start().setAnswering(false);
        home = AppHost.signInHome();
        assertTrue(AppHost.idleUntil(() -> shown(R.id.fragment_home_layoutRetry), 40));
        NtpServer.start().setAnswering(true);
        // Once the server answers again, Retry must get past the sync and reach the no-event
        // footer.
        home.findViewById(R.id.fragment_home_btnRetry).performClick();
        assertTrue(AppHost.idleUntil(() -> footerStarts(R.string.home_fragment_no_event), 20));
    }
}
