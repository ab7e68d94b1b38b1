/*
 * Walks one new player through registration on RegisterActivity under Robolectric, started exactly
 * as LoginActivity's sign-up button starts it. The form is filled page by page, including the date
 * picker, the country code list and the searchable city list. The first submit uses an email that
 * is already taken, so the error dialog, the Back button and a second submit with a fresh email
 * are all exercised. The checks then read back the avatar bytes under the player's S3 key, the
 * stored profile fields, the OK result delivered to the login screen and the player the app holds
 * once HomeActivity starts.
 */
package com.tv5.singkopanalo.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.synoro.qwizard.android.core.AppConfiguration;
import com.tv5.singkopanalo.AppHost;
import com.tv5.singkopanalo.R;
import com.tv5.singkopanalo.SingkoPanaloApp;
import com.tv5.singkopanalo.dialogs.MessageResource;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.GameServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    /**
     * Must differ from GameServer.EMAIL, which GameServer registers when it starts, so that the
     * second submit succeeds; it is also the folder in the avatar key and the key of the stored
     * player.
     */
    private static final String EMAIL = "maria@example.com";
    /**
     * Set inside the test before any helper runs; field, click and touch all look their views up
     * in it.
     */
    private RegisterActivity reg;

    /**
     * Casts without checking, so an id that is not an EditText fails with ClassCastException
     * rather than with a failed assertion.
     */
    private EditText field(int id) {
        return (EditText) reg.findViewById(id);
    }

    private void click(int id) {
        reg.findViewById(id).performClick();
    }

    /**
     * Sends a lone ACTION_UP at (0, 0) with no ACTION_DOWN, then calls AppHost.advance(0) before
     * the caller looks for the dialog the touch opens; the birthday and city fields are driven
     * this way, the other views through click.
     */
    private void touch(int id) {
        reg.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        AppHost.advance(0);
    }

    /**
     * Passes a null view and id 0; ListView also updates its checked item when it has a choice
     * mode, before the item click listener is called.
     */
    private static void pick(ListView list, int position) {
        list.performItemClick(null, position, 0);
    }

    @Test
    public void registerUploadsAvatarAndSignsInAutomatically() throws Exception {
        AppHost.startStandIns();
        LoginActivity login = AppHost.startLogin();
        login.findViewById(R.id.login_btnSignUp).performClick();
        // The sign-up button must start RegisterActivity for a result with REQ_REGISTERACTIVITY;
        // building the activity from that same intent gives it whatever extras the login screen
        // sent, and lets its result be handed back at the end.
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(RegisterActivity.REQ_REGISTERACTIVITY, started.requestCode);
        reg = Robolectric.buildActivity(RegisterActivity.class, started.intent).setup().get();

        // Next on the first page with no avatar picked must only show AVATAR_NOT_PICKED.
        click(R.id.register_player_btnNextRegister);
        assertEquals(MessageResource.getResourceDlgMessage(reg.getResources(), MessageResource.Type.AVATAR_NOT_PICKED),
                AppHost.dialogMessage(1));

        // The returned file's bytes are compared later with the uploaded S3 object.
        File image = AppHost.pickAvatar(reg, R.id.register_player_ivPic);

        // page a: names (text fields), birthday picker, gender
        assertEquals(InputType.TYPE_CLASS_TEXT, field(R.id.register_player_etFname).getInputType() & InputType.TYPE_MASK_CLASS);
        // Masking with TYPE_MASK_CLASS (0x0f) ignores variation flags: TYPE_CLASS_TEXT |
        // TYPE_TEXT_VARIATION_PERSON_NAME is 0x61, and 0x61 & 0x0f is 1, TYPE_CLASS_TEXT.
        assertEquals(InputType.TYPE_CLASS_TEXT, field(R.id.register_player_etLname).getInputType() & InputType.TYPE_MASK_CLASS);
        field(R.id.register_player_etFname).setText("Maria");
        field(R.id.register_player_etLname).setText("Santos");
        touch(R.id.register_player_etBday);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based, so (1990, 0, 31) is 31 January, which the field must show as
        // 01/31/1990.
        picker.updateDate(1990, 0, 31);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.advance(0);
        assertEquals("01/31/1990", field(R.id.register_player_etBday).getText().toString());
        click(R.id.register_player_rb_female);
        click(R.id.register_player_btnNextRegister);

        // page b: a taken email first
        field(R.id.register_player_etEmailAdd).setText(GameServer.EMAIL);
        // The taken email passes this page; the clash only surfaces on the final submit.
        field(R.id.register_player_etPsswrd).setText("maria456");
        field(R.id.register_player_etConfirmPsswrd).setText("maria456");
        click(R.id.register_player_btnNextRegister);

        // page c: mobile country code dialog, mobile, addresses, city search dialog, country spinner (Philippines)
        click(R.id.register_player_etMobileCountryCode);
        AlertDialog codes = ShadowAlertDialog.getLatestAlertDialog();
        // Position 0 must be the code that ends up in front of the number: +63 followed by
        // 9181234567 gives the stored +639181234567.
        pick((ListView) shadowOf(codes).getView(), 0);
        codes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        field(R.id.register_player_etMobile).setText("9181234567");
        field(R.id.register_player_etAddressOne).setText("45 Rizal Street");
        field(R.id.register_player_etAddressTwo).setText("Poblacion");
        touch(R.id.register_player_etCity);
        AlertDialog cities = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) cities.findViewById(com.synoro.qwizard.android.core.R.id.etSearchableDlg)).setText("maka");
        // Typing "maka" filters the searchable list, so its first row is Makati.
        pick((ListView) cities.findViewById(com.synoro.qwizard.android.core.R.id.lvSearchableDlg), 0);
        assertEquals("Makati", field(R.id.register_player_etCity).getText().toString());

        click(R.id.register_player_btnNextRegister);
        // The dialog must show the same text GameServer uses when it already holds the email, so
        // the server's message reaches the user unchanged.
        assertEquals("The email " + GameServer.EMAIL + " is already registered", AppHost.dialogMessage(10));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // Back returns to the email page; the two Next clicks below then leave it and submit page
        // c again.
        click(R.id.register_player_btnBack);
        field(R.id.register_player_etEmailAdd).setText(EMAIL);
        click(R.id.register_player_btnNextRegister);
        click(R.id.register_player_btnNextRegister);

        assertEquals(MessageResource.getResourceDlgMessage(reg.getResources(), MessageResource.Type.REGISTRATION_SUCCESS),
                AppHost.dialogMessage(20));
        // The object key is the bucket, the avatar folder, the new player's email and the avatar
        // file name, joined by "/".
        assertArrayEquals(Files.readAllBytes(image.toPath()), AppHost.s3.object(AppConfiguration.S3_BUCKET_NAME + "/"
                + AppConfiguration.S3_BUCKET_AVATAR_FOLDER + "/" + EMAIL + "/" + AppConfiguration.AVATAR_FILENAME));
        JsonObject stored = AppHost.game.player(EMAIL);
        // No country is chosen in the test, so PH must come from the spinner's initial selection.
        assertEquals("Female +639181234567 Makati PH", stored.get("gender").getAsString() + " "
                + stored.get("mobile").getAsString() + " " + stored.get("city").getAsString() + " "
                + stored.get("country").getAsString());

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.advance(0);
        assertTrue(reg.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
        // Robolectric does not route a finished activity's result to its caller, so it is handed
        // to the login screen by hand, as its onActivityResult would receive it.
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(reg).getResultIntent());
        // A one-element array lets the lambda keep the intent it last took.
        Intent[] home = new Intent[1];
        // getNextStartedActivity removes each intent it returns, so intents for other activities
        // are skipped until one for HomeActivity turns up.
        assertTrue(AppHost.idleUntil(() -> (home[0] = shadowOf(login).getNextStartedActivity()) != null
                && new ComponentName(login, HomeActivity.class).equals(home[0].getComponent()), 20));
        // The app's signed-in player must carry the entity id the server assigned when the player
        // was stored.
        assertEquals(stored.get("entityId").getAsString(),
                ((SingkoPanaloApp) RuntimeEnvironment.getApplication()).getPlayer().getEntityId());
    }
}
