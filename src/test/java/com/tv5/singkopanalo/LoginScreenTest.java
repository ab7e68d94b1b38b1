/*
 * Checks the login screen without starting the test servers. start() only registers the RoboSpice
 * binder and builds LoginActivity, so both tests cover what the activity does on its own: the
 * splash it opens on top, and the email check it runs before signing in.
 */
package com.tv5.singkopanalo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import com.tv5.singkopanalo.activity.LoginActivity;
import com.tv5.singkopanalo.activity.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

    /**
     * The binder must be registered first, because bindService never creates SpiceRestService
     * under Robolectric; startLogin then moves the looper 1000 ms so delayed setup work runs.
     */
    private LoginActivity start() {
        AppHost.registerSpiceService();
        return AppHost.startLogin();
    }

    @Test
    public void appStartsOnLoginScreenWithSplashAbove() {
        LoginActivity login = start();
        assertEquals(SplashScreenActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        String screen = AppHost.screen(login);
        // All four labels must appear in the AppHost.screen dump, either as a view's text or, for
        // an empty field, as its bracketed hint.
        for (int id : new int[] {R.string.hint_email, R.string.hint_password,
                R.string.login_signin, R.string.login_signup}) {
            assertTrue(screen, screen.contains(login.getString(id)));
        }
    }

    @Test
    public void signInWithEmptyOrMalformedEmailShowsInvalidLogin() {
        LoginActivity login = start();
        // Both an empty email and one without an at sign must be refused with the same message.
        for (String email : new String[] {"", "juan.example.com"}) {
            ((EditText) login.findViewById(R.id.login_etEmailAdd)).setText(email);
            ((EditText) login.findViewById(R.id.login_etPsswrd)).setText("secret123");
            login.findViewById(R.id.login_btnSignin).performClick();
            // The dialog is read right after the click, with no looper idling, so the check has to
            // show it during the click itself; it is dismissed so the next round starts with no
            // dialog open.
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(login.getString(R.string.login_invalid), shadowOf(dialog).getMessage().toString());
            dialog.dismiss();
        }
    }
}
