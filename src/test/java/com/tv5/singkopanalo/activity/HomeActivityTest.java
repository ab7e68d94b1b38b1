/*
 * Drives HomeActivity against the test game and S3 servers, signed in as the seeded player. Before
 * each test, new servers are started and the player signs in through the real login screen;
 * HomeActivity is then built from the intent that sign-in produced. Tests tap drawer rows and form
 * buttons, then idle the main looper until network answers change the screen. click(), menu() and
 * ok() move the looper clock 100 ms after each press, and shows() checks which fragment holds the
 * home container. Several tests point AppConfiguration.HOST or S3_ENDPOINT at a closed port to
 * force a connection failure, then restore it before trying again.
 */
package com.tv5.singkopanalo.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.synoro.qwizard.android.core.AppConfiguration;
import com.tv5.singkopanalo.AppHost;
import com.tv5.singkopanalo.R;
import com.tv5.singkopanalo.SingkoPanaloApp;
import com.tv5.singkopanalo.dialogs.MessageResource;
import com.tv5.singkopanalo.fragment.FaqFragment;
import com.tv5.singkopanalo.fragment.ProfileFragment;
import com.tv5.singkopanalo.fragment.ProfileUpdateFragment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.GameServer;

/** HomeActivity's drawer and the screens it opens, signed in as the seeded player. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private static final String EMAIL = GameServer.EMAIL;

    /**
     * Kept so tests can step the same HomeActivity through pause, resume and destroy; signIn()
     * replaces both this field and home.
     */
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    @Before
    public void startAndSignIn() {
        // Each test gets newly started servers, and the app is pointed at them before the login
        // screen is built.
        AppHost.startStandIns();
        signIn();
    }

    private void signIn() {
        // The activity is built from the very intent the login screen started, so it receives
        // whatever sign-in put into that intent.
        controller = Robolectric.buildActivity(HomeActivity.class,
                AppHost.signIn(AppHost.startLogin(), EMAIL, GameServer.PASSWORD)).setup();
        home = controller.get();
        // Home settles on one of two texts, the no-event one or the retry one, depending on what
        // the server answers; either one means loading is over.
        String[] settled = {home.getString(R.string.home_fragment_no_event), home.getString(R.string.home_fragment_retry)};
        assertTrue(AppHost.idleUntil(() -> AppHost.screen(home).contains(settled[0])
                || AppHost.screen(home).contains(settled[1]), 60)); // home's loading over: its answers count as use,
        // and one arriving after a drawer tap would reach the replaced HomeFragment
    }

    /** Taps the drawer row with that label. */
    private void menu(String label) {
        ListView list = (ListView) home.findViewById(R.id.activity_home_navdrawer_listview);
        // The row's position is the label's index in the menu string array. An unknown label gives
        // -1, getChildAt returns null, and the click throws a NullPointerException.
        list.getChildAt(Arrays.asList(home.getResources().getStringArray(R.array.array_homeactivity_menu_list))
                .indexOf(label)).performClick();
        // Moving the clock runs the work the tap posted, such as swapping the fragment in the
        // container.
        AppHost.advance(100);
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        home.findViewById(id).performClick();
        AppHost.advance(100);
    }

    private void type(int id, String s) {
        ((EditText) home.findViewById(id)).setText(s);
    }

    /** Waits for a message dialog, checks its message and presses its OK. */
    private void ok(String message) {
        // dialogMessage skips any showing ProgressDialog and waits up to 20 s for a real message
        // dialog, so a spinner shown during a request does not count.
        assertEquals(message, AppHost.dialogMessage(20));
        // Pressing the positive button runs the app's OK handler, as the player's tap would.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.advance(100);
    }

    private void ok(int messageId) {
        ok(home.getString(messageId));
    }

    /**
     * Resolved through MessageResource instead of written out, so the expected text follows the
     * resources.
     */
    private String message(MessageResource.Type type) {
        return MessageResource.getResourceDlgMessage(home.getResources(), type);
    }

    private boolean shows(Class<?> fragment) {
        // This is false both when the container holds another fragment and when it is empty.
        return fragment.isInstance(home.getSupportFragmentManager().findFragmentById(R.id.activity_home_container));
    }

    @Test
    public void walletShowsRewardCreditsAndRaffleEntriesPerThousand() {
        menu("Wallet Points");
        // The wallet fills in from a network answer, so the test waits for it; the seeded player
        // is expected to hold 2500 credits.
        assertTrue(AppHost.idleUntil(() -> text(R.id.fragment_wallet_tvcredit).equals("2500"), 20));
        assertEquals("Juan Dela Cruz", text(R.id.fragment_wallet_tvplayername));
        menu("Raffle Entries");
        // The expected 2 entries for 2500 credits fit one entry per full thousand.
        assertTrue(AppHost.idleUntil(() -> text(R.id.fragment_raffle_tvcredit).equals("2"), 20));
    }

    @Test
    public void profileShowsTheServersPlayer() {
        ((SingkoPanaloApp) home.getApplication()).getPlayer().setCity("Stale"); // the screen must refresh it
        menu("Profile");
        assertTrue(shows(ProfileFragment.class));
        // The expected values come from the server's own record of the player, not from literals.
        JsonObject p = AppHost.game.player(EMAIL);
        // Fields are read only once the details layout is shown, which happens after the profile
        // arrives.
        assertTrue(AppHost.idleUntil(() -> home.findViewById(R.id.fragment_profile_layoutDetails).isShown(), 20));
        // keys[i] names the server field expected in view ids[i], so the two arrays must stay in
        // the same order.
        String[] keys = {"fname", "lname", "mobile", "address1", "city", "email"};
        int[] ids = {R.id.profile_tvFname, R.id.profile_tvLname, R.id.profile_tvMobile, R.id.profile_tvAddress1,
                R.id.profile_tvCity, R.id.profile_tvEmailAdd};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(p.get(keys[i]).getAsString(), text(ids[i]));
        }
        // Country is not among the compared server fields; the screen is expected to show this
        // fixed value.
        assertEquals("Philippines", text(R.id.profile_tvCountry));
    }

    @Test
    public void profileUpdateValidatesAndSavesThePickedCity() throws Exception {
        menu("Profile");
        click(R.id.profile_btnEdit);
        assertTrue(shows(ProfileUpdateFragment.class));
        // A city typed as free text is refused on save with the city validation message.
        type(R.id.profile_update_etCity, "Atlantis");
        click(R.id.profile_update_btnSave);
        ok(R.string.fieldvalidation_city);
        // A bare ACTION_UP touch at 0,0 opens the searchable city dialog, whose views are then
        // found through ShadowDialog.getLatestDialog().
        home.findViewById(R.id.profile_update_etCity).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        View dlg = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) dlg.findViewById(com.synoro.qwizard.android.core.R.id.etSearchableDlg)).setText("Bagu");
        ListView cities = (ListView) dlg.findViewById(com.synoro.qwizard.android.core.R.id.lvSearchableDlg);
        // Typing Bagu filters the list, so position 0 is expected to be Baguio; clicking it fills
        // the field.
        cities.performItemClick(null, 0, 0);
        assertEquals("Baguio", text(R.id.profile_update_etCity));
        String city = ((SingkoPanaloApp) home.getApplication()).getPlayer().getCity();
        // HOST points at a closed port while keeping the same path suffix, so this save fails with
        // a connection error.
        AppConfiguration.HOST = AppHost.closedUrl() + "/1.0";
        click(R.id.profile_update_btnSave);
        ok(message(MessageResource.Type.PROFILE_UPDATE_UNSUCCESSFUL));
        assertEquals(city, ((SingkoPanaloApp) home.getApplication()).getPlayer().getCity()); // kept until saved
        // With HOST restored, the third save reaches the server, which returns the player to
        // ProfileFragment.
        AppConfiguration.HOST = AppHost.game.apiUrl();
        click(R.id.profile_update_btnSave);
        ok(R.string.profile_update_successful);
        assertTrue(shows(ProfileFragment.class));
        // The new city is checked in the server's record and then on the refreshed profile screen.
        assertEquals("Baguio", AppHost.game.player(EMAIL).get("city").getAsString());
        assertTrue(AppHost.idleUntil(() -> text(R.id.profile_tvCity).equals("Baguio"), 20));
    }

    @Test
    public void profileUpdateWithNewAvatarUploadsItAndResetsTheProfileStatus() throws Exception {
        menu("Profile");
        click(R.id.profile_btnEdit);
        // The picked PNG is kept so its bytes can be compared with the object stored in S3 at the
        // end.
        File picked = AppHost.pickAvatar(home, R.id.profile_update_ivPic);
        String s3 = AppConfiguration.S3_ENDPOINT;
        // With a closed S3 port the upload fails: the player is asked to retry, and no progress
        // dialog may remain.
        AppConfiguration.S3_ENDPOINT = AppHost.closedUrl();
        click(R.id.profile_update_btnSave);
        assertEquals(message(MessageResource.Type.RETRY_AVATAR_UPLOAD), AppHost.dialogMessage(60));
        assertTrue(AppHost.noProgressShown());
        AppConfiguration.S3_ENDPOINT = s3;
        AppConfiguration.HOST = AppHost.closedUrl() + "/1.0"; // the upload goes through, the profile status reset does not
        // OK on the retry message starts the retry; the network-problem message that follows comes
        // from the failed status reset.
        ok(message(MessageResource.Type.RETRY_AVATAR_UPLOAD));
        ok(message(MessageResource.Type.NETWORK_PROBLEM));
        assertTrue(AppHost.noProgressShown());
        AppConfiguration.HOST = AppHost.game.apiUrl();
        // With both endpoints restored, the save completes: the avatar is stored under the bucket
        // path built from the email, and profileStatus reads "0".
        click(R.id.profile_update_btnSave);
        ok(R.string.profile_update_successful);
        assertTrue(shows(ProfileFragment.class));
        assertArrayEquals(Files.readAllBytes(picked.toPath()),
                AppHost.s3.object(AppConfiguration.S3_BUCKET_NAME + "/avatars/" + EMAIL + "/avatar"));
        assertEquals("0", AppHost.game.player(EMAIL).get("profileStatus").getAsString());
    }

    @Test
    public void changePasswordValidatesConfirmsAndTheNewOneSignsIn() {
        menu("Change Password");
        // Each row holds the current, new and confirm password; answers[i] is the message expected
        // for row i: an invalid new password, a mismatch, a wrong current password, then success.
        String[][] cases = {{"secret123", "abc", "abc"}, {"secret123", "newpass1", "newpass2"},
                {"wrong999", "newpass1", "newpass1"}, {"secret123", "newpass1", "newpass1"}};
        String[] answers = {home.getString(R.string.input_password_invalid), home.getString(R.string.password_notmatch),
                "The current password is incorrect", home.getString(R.string.password_update_successful)};
        for (int i = 0; i < cases.length; i++) {
            type(R.id.passwordupdate_etCurrPsswrd, cases[i][0]);
            type(R.id.passwordupdate_etNewPsswrd, cases[i][1]);
            type(R.id.passwordupdate_etConfirmPsswrd, cases[i][2]);
            click(R.id.passwordupdate_btnSave);
            // Only the last two rows pass the screen's own checks, so only they get the
            // verification prompt before the server's answer.
            if (i > 1) {
                ok(R.string.password_update_verify);
            }
            ok(answers[i]);
        }
        // signIn returns null when no HomeActivity intent comes, so a non-null result shows the
        // new password works.
        assertNotNull(AppHost.signIn(AppHost.startLogin(), EMAIL, "newpass1"));
    }

    @Test
    public void rewardsListRedeemsTheAffordableItemAndShowsInsufficientCredits() {
        menu("Rewards");
        ListView list = (ListView) home.findViewById(R.id.fragment_reward_lv_items);
        // Waits until the balance is shown and both catalogue rows are laid out as children.
        assertTrue(AppHost.idleUntil(() -> text(R.id.fragment_reward_tvcredit).equals("2500 points")
                && list.getChildCount() == 2, 20));
        int movie = -1;
        for (int i = 0; i < 2; i++) {
            View row = list.getChildAt(i);
            String title = ((TextView) row.findViewById(R.id.row_item_tv_name)).getText().toString();
            // Only the cinema tickets row is affordable, and only it may show a redeem button; the
            // loop records its position.
            boolean affordable = title.startsWith("Two cinema tickets");
            assertTrue(title, affordable || title.equals("A new Android smartphone"));
            assertEquals(affordable, row.findViewById(R.id.row_item_btn_redeem).isShown());
            movie = affordable ? i : movie;
        }
        redeem(list.getChildAt(movie), R.string.claim_reward_item_message);
        // Redeeming takes the item's 500 points off on the server: 2500 - 500 = 2000.
        assertEquals(2000, AppHost.game.credits(EMAIL));
        assertTrue(AppHost.idleUntil(() -> text(R.id.fragment_reward_tvcredit).equals("2000 points"), 20));
        AppHost.game.setCredits(EMAIL, 300); // spent elsewhere: the list still offers the Movie Pass
        // With 300 credits, below the 500 price, the same row now gets the insufficient-credits
        // message and the balance stays 300.
        redeem(list.getChildAt(movie), R.string.claim_reward_item_insufficient_token);
        assertEquals(300, AppHost.game.credits(EMAIL));
    }

    @Test
    public void rewardsRetryLoadsTheListAgainAfterAConnectionProblem() throws Exception {
        // With a closed HOST the first load fails and the retry layout appears; restoring HOST
        // before tapping retry lets the second load fill the list.
        AppConfiguration.HOST = AppHost.closedUrl() + "/1.0";
        menu("Rewards");
        assertTrue(AppHost.idleUntil(() -> home.findViewById(R.id.fragment_reward_ln_retry).isShown(), 20));
        AppConfiguration.HOST = AppHost.game.apiUrl();
        click(R.id.fragment_reward_ln_btnretry);
        ListView list = (ListView) home.findViewById(R.id.fragment_reward_lv_items);
        assertTrue(AppHost.idleUntil(() -> text(R.id.fragment_reward_tvcredit).equals("2500 points")
                && list.getChildCount() == 2, 20));
    }

    /**
     * Opens the row's details, checks the 500-point price and confirms, then waits for the
     * fragment tagged dialog to have a view, since it appears asynchronously; its OK button closes
     * it.
     */
    private void redeem(View row, int messageId) {
        row.findViewById(R.id.row_item_btn_redeem).performClick();
        assertTrue(home.findViewById(R.id.fragment_reward_redeem_details_item).isShown());
        assertEquals("500 points", text(R.id.fragment_reward_redeem_details_item_pts));
        click(R.id.fragment_reward_redeem_details_player_redeem);
        assertTrue(AppHost.idleUntil(() -> home.getSupportFragmentManager().findFragmentByTag("dialog") != null
                && home.getSupportFragmentManager().findFragmentByTag("dialog").getView() != null, 20));
        View dlg = home.getSupportFragmentManager().findFragmentByTag("dialog").getView();
        assertEquals(home.getString(messageId),
                ((TextView) dlg.findViewById(R.id.fgmt_custom_dlg_tv_msg)).getText().toString());
        dlg.findViewById(R.id.fgmt_custom_dlg_answer_btn_ok).performClick();
        AppHost.advance(100);
    }

    @Test
    public void faqShowsItsTextAndLogoutReturnsToLogin() {
        menu("FAQ");
        assertTrue(shows(FaqFragment.class));
        assertEquals(home.getString(R.string.faq_text), text(R.id.tvFaq));
        // Opening the FAQ also sets the action-bar title.
        assertEquals(home.getString(R.string.faq_fragment_title), home.getSupportActionBar().getTitle());
        menu("Logout");
        // After OK, HomeActivity must finish, open LoginActivity and leave the session token as an
        // empty string.
        ok(R.string.logout_message);
        assertTrue(home.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", ((SingkoPanaloApp) home.getApplication()).getSessionToken());
    }

    @Test
    public void sixtyIdleMinutesExpireTheSessionOnResumeAlsoAfterSigningInAgain() {
        menu("Logout");
        ok(R.string.logout_message);
        controller.pause().stop().destroy(); // as the system ends the finished activity
        // This second sign-in builds a new HomeActivity; expiry must also work for this later
        // session.
        signIn();
        // 59 idle minutes is just under the limit, so resuming must not show the session-expired
        // message.
        AppHost.advance(59 * 60 * 1000);
        controller.pause().resume();
        assertNotEquals(home.getString(R.string.session_expired_message),
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        // One more minute makes 60, and the next resume must expire the session.
        AppHost.advance(60 * 1000);
        controller.pause().resume();
        ok(R.string.session_expired_message);
        assertTrue(home.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
