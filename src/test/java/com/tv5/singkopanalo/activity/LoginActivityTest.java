/*
 * Tests LoginActivity against newly started test servers, with a new login screen built before
 * each test. It covers sign-in with wrong and right credentials, the forgot-password dialog, the
 * REST client's status mapping, a connection failure, and typed fields across a stop and restart.
 * Server answers arrive on other threads, so results are read through AppHost.dialogMessage and
 * AppHost.signIn, which idle the main looper until the dialog or intent shows up.
 */
package com.tv5.singkopanalo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

import com.synoro.qwizard.android.core.AppConfiguration;
import com.synoro.qwizard.android.core.entity.user.Player;
import com.synoro.qwizard.android.core.http.api.ApiParamsFactory;
import com.synoro.qwizard.android.core.http.api.ApiStatusCode;
import com.synoro.qwizard.android.core.http.api.ApiTransactionType;
import com.synoro.qwizard.android.core.http.rest.RestResponse;
import com.synoro.qwizard.android.core.http.spring.QwSpringRestLoader;
import com.tv5.singkopanalo.AppHost;
import com.tv5.singkopanalo.R;
import com.tv5.singkopanalo.SingkoPanaloApp;
import com.tv5.singkopanalo.dialogs.MessageResource;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.GameServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * The wrong-credentials text is expected both in the dialog and as the REST response's code
     * message.
     */
    private static final String INVALID = "Invalid email or password";
    private LoginActivity login;

    @Before
    public void start() {
        AppHost.startStandIns();
        login = AppHost.startLogin();
    }

    private String text(MessageResource.Type type) {
        return MessageResource.getResourceDlgMessage(login.getResources(), type);
    }

    private static EditText field(LoginActivity login, int id) {
        return (EditText) login.findViewById(id);
    }

    private void submit(String password) {
        field(login, R.id.login_etEmailAdd).setText(GameServer.EMAIL);
        field(login, R.id.login_etPsswrd).setText(password);
        login.findViewById(R.id.login_btnSignin).performClick();
    }

    @Test
    public void signInKeepsSessionFetchesProfileAndRemembersFields() {
        // A failed attempt comes first, and the same screen must still sign in afterwards.
        submit("wrong123");
        assertEquals(INVALID, AppHost.dialogMessage(10));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        ((CheckBox) login.findViewById(R.id.login_chckboxRememberMe)).setChecked(true);
        // Remember Me is checked before this successful sign-in, so the next login screen can be
        // checked for saved fields.
        assertEquals(HomeActivity.class.getName(),
                AppHost.signIn(login, GameServer.EMAIL, GameServer.PASSWORD).getComponent().getClassName());
        SingkoPanaloApp app = (SingkoPanaloApp) RuntimeEnvironment.getApplication();
        // The app must now hold a non-empty session token and the fetched player, whose entity id
        // must match the server's record.
        assertFalse(app.getSessionToken().isEmpty());
        assertEquals(AppHost.game.player(GameServer.EMAIL).get("entityId").getAsString(), app.getPlayer().getEntityId());
        assertEquals("Juan", app.getPlayer().getFname());

        // A new login screen in the same app must come back with the box checked and both fields
        // filled in.
        LoginActivity next = AppHost.startLogin();
        assertTrue(((CheckBox) next.findViewById(R.id.login_chckboxRememberMe)).isChecked());
        assertEquals(GameServer.EMAIL, field(next, R.id.login_etEmailAdd).getText().toString());
        assertEquals(GameServer.PASSWORD, field(next, R.id.login_etPsswrd).getText().toString());
    }

    @Test
    public void forgotPasswordValidatesRequestsAndShowsResult() {
        String[] emails = {"juan.example.com", "nobody@example.com", GameServer.EMAIL};
        // emails[i] pairs with shown[i]; null marks an email refused by the screen's own check,
        // which shows a toast instead of a dialog.
        String[] shown = {null, "No player with that email", text(MessageResource.Type.FORGOT_PASSWORD_SUCCESS)};
        for (int i = 0; i < emails.length; i++) {
            login.findViewById(R.id.login_tvForgotPsswrd).performClick();
            AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) dlg.findViewById(R.id.etForgotPsswrd_etEmailAdd)).setText(emails[i]);
            dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // advance(0) runs the tasks already due, such as the toast, without moving the clock.
            AppHost.advance(0);
            if (shown[i] == null) {
                assertEquals(login.getString(R.string.fieldvalidation_email), ShadowToast.getTextOfLatestToast());
            } else {
                assertEquals(shown[i], AppHost.dialogMessage(10));
                ShadowAlertDialog.getLatestAlertDialog().dismiss();
            }
        }
    }

    @Test
    public void clientMapsCodeBodiesAndConnectionFailures() throws Exception {
        Player p = new Player();
        p.setEmail(GameServer.EMAIL);
        p.setPassword("wrong123");
        // The loader is called directly; loadData returns the RestResponse, whose code, message
        // and success flag are checked.
        RestResponse r = QwSpringRestLoader.createRestLoader(login, ApiTransactionType.AUTH_PLAYER_RES_OBTAIN,
                ApiParamsFactory.paramsObtainPlayerAuth(p)).loadData();
        assertEquals(ApiStatusCode.CREDENTIALS_INVALID.getCode(), r.getCode());
        assertEquals(INVALID, r.getCodeMessage());
        assertFalse(r.isReqSuccess());

        // The same sign-in through the screen, with HOST on a closed port, must end in the
        // network-problem message.
        AppConfiguration.HOST = AppHost.closedUrl() + "/1.0";
        submit(GameServer.PASSWORD);
        assertEquals(text(MessageResource.Type.NETWORK_PROBLEM), AppHost.dialogMessage(30));
    }

    @Test
    public void typedFieldsSurviveLeavingTheAppAndComingBack() {
        // Built here instead of through startLogin, so the test keeps the controller and can step
        // the lifecycle.
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        AppHost.advance(1000);
        field(c.get(), R.id.login_etEmailAdd).setText(GameServer.EMAIL);
        field(c.get(), R.id.login_etPsswrd).setText("typed123");
        // The activity leaves and returns without being destroyed, and the same instance must keep
        // what was typed.
        c.pause().stop().restart().start().resume();
        assertEquals(GameServer.EMAIL, field(c.get(), R.id.login_etEmailAdd).getText().toString());
        assertEquals("typed123", field(c.get(), R.id.login_etPsswrd).getText().toString());
    }
}
