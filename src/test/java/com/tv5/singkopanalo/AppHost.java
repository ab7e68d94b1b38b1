package com.tv5.singkopanalo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.synoro.qwizard.android.core.AppConfiguration;
import com.synoro.qwizard.android.core.http.spice.SpiceRestService;
import com.tv5.singkopanalo.activity.HomeActivity;
import com.tv5.singkopanalo.activity.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.GameServer;
import stubs.NtpServer;
import stubs.S3Server;

/** The host's part under Robolectric: the RoboSpice service binder, the main looper, the screen. */
public final class AppHost {

    /** The stand-ins of the last startStandIns(). */
    public static GameServer game;
    public static S3Server s3;

    private AppHost() {
    }

    /** Starts fresh game server and S3 stand-ins (stopping the previous ones) and the NTP one (offset 0), points the
     *  app at them and registers the spice service. */
    public static GameServer startStandIns() {
        if (game != null) {
            game.stop();
            s3.stop();
        }
        NtpServer.start().setOffsetMs(0);
        game = GameServer.start();
        s3 = S3Server.start();
        // The app reads these static fields, so they are set before any activity is built.
        AppConfiguration.HOST = game.apiUrl();
        AppConfiguration.S3_ENDPOINT = s3.url();
        registerSpiceService();
        return game;
    }

    /** Builds the launcher activity as the app starts (login fields ready). */
    public static LoginActivity startLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Runs the login screen's delayed startup tasks on the main looper's clock.
        advance(1000);
        return login;
    }

    /** Types the credentials into the login screen and presses Sign In; returns the intent it started (HomeActivity
     *  when signed in), or null when none came before the deadline. */
    public static Intent signIn(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.login_etEmailAdd)).setText(email);
        ((EditText) login.findViewById(R.id.login_etPsswrd)).setText(password);
        login.findViewById(R.id.login_btnSignin).performClick();
        Intent[] started = new Intent[1];
        // Each poll consumes one started intent, so others such as the splash are skipped until
        // HomeActivity comes.
        idleUntil(() -> (started[0] = shadowOf(login).getNextStartedActivity()) != null
                && started[0].getComponent().getClassName().equals(HomeActivity.class.getName()), 20);
        // On timeout this is whatever was polled last: null, or an intent that was not
        // HomeActivity.
        return started[0];
    }

    /** Signs the seeded player in and builds the HomeActivity that sign-in opened. */
    public static HomeActivity signInHome() {
        Intent home = signIn(startLogin(), GameServer.EMAIL, GameServer.PASSWORD);
        // signIn only records the intent; the activity is built here from it.
        return Robolectric.buildActivity(HomeActivity.class, home).setup().get();
    }

    /** bindService never creates a service under Robolectric: create SpiceRestService and register its binder. */
    public static void registerSpiceService() {
        Application app = RuntimeEnvironment.getApplication();
        SpiceRestService service = Robolectric.buildService(SpiceRestService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SpiceRestService.class),
                service.onBind(new Intent(app, SpiceRestService.class)));
    }

    /** Runs the main looper's due tasks until done (asked once per round) or the deadline (network answers arrive
     *  from other threads). */
    public static boolean idleUntil(BooleanSupplier done, long timeoutSeconds) {
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(timeoutSeconds);
        boolean ok;
        // done is checked before the deadline on each round, so a condition that turns true at the
        // last moment is still returned.
        while (!(ok = done.getAsBoolean()) && System.nanoTime() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // Gives the network threads time to post their answers.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag; later sleeps then throw at once, so the loop spins
                // without pausing until done or the deadline.
                Thread.currentThread().interrupt();
            }
        }
        return ok;
    }

    /** Picks a new avatar as the player does: grants CAMERA, clicks the avatar view and answers the chooser it started
     *  with a small PNG file, as the gallery would; returns that file. */
    public static File pickAvatar(Activity activity, int avatarViewId) throws IOException {
        // Registered before the click, since the camera intent's output file gets scanned through
        // this provider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        activity.findViewById(avatarViewId).performClick(); // asks for the camera: the player allows it
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Granted before onRequestPermissionsResult runs, so a permission check there sees it.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        File image = File.createTempFile("picked", ".png");
        image.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A real 16×16 PNG, so the picked image can be decoded.
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent chooser;
        do { // the started activities are the whole app's: skip those started before the chooser
            chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        } while (!Intent.ACTION_CHOOSER.equals(chooser.getAction()));
        // The file Uri goes in the result's data, as a gallery pick returns it.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        return image;
    }

    /** The device's media provider, as far as the platform asks it: an app of targetSdk below 30 that starts a camera
     *  intent with a file:// output has that (new, empty) file scanned (MediaStore.scanFile); an empty file is no
     *  media, so no content Uri comes back and the file Uri stays. */
    private static final class MediaProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Every call, the scan included, gets an empty Bundle, which carries no content Uri.
            return new Bundle();
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Waits for a message dialog (a showing AlertDialog, not a progress one) and returns its message. */
    public static String dialogMessage(long timeoutSeconds) {
        // idleUntil checks before it idles, so without this an older dialog still showing would be
        // taken before a pending one appears.
        shadowOf(Looper.getMainLooper()).idle();
        idleUntil(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && !(d instanceof ProgressDialog);
        }, timeoutSeconds);
        // On timeout this reads whichever alert dialog came last; String.valueOf turns a null
        // message into "null".
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** The address of a port that was just closed: a server that can't be reached. */
    public static String closedUrl() throws IOException {
        // The socket closes on leaving the try, so nothing listens on the port unless it is taken
        // again.
        try (ServerSocket closed = new ServerSocket(0)) {
            return "http://127.0.0.1:" + closed.getLocalPort();
        }
    }

    /** No progress dialog is showing. */
    public static boolean noProgressShown() {
        // The shown list keeps dialogs after they are dismissed, so isShowing is checked too.
        return ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing());
    }

    /** Moves the main looper's clock on, running what falls due. */
    public static void advance(long ms) {
        // Unlike idleUntil, this moves the looper's clock without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** What the screen shows: the activity, its action-bar title, each visible text view's text or hint. */
    public static String screen(Activity activity) {
        StringBuilder sb = new StringBuilder(activity.getClass().getSimpleName()).append('\n');
        // Only an AppCompatActivity's support action bar is read for a title.
        if (activity instanceof android.support.v7.app.AppCompatActivity) {
            android.support.v7.app.ActionBar bar = ((android.support.v7.app.AppCompatActivity) activity).getSupportActionBar();
            if (bar != null && bar.isShowing()) {
                sb.append("  title: ").append(bar.getTitle()).append('\n');
            }
        }
        appendTexts(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void appendTexts(View view, StringBuilder sb) {
        // isShown also checks ancestors, so a hidden group ends its whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // An empty text view shows its hint in brackets, keeping it apart from typed text.
            boolean hint = tv.getText().length() == 0 && tv.getHint() != null;
            sb.append("  ").append(view.getClass().getSimpleName()).append(": ")
                    .append(hint ? "[" + tv.getHint() + "]" : tv.getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                appendTexts(group.getChildAt(i), sb);
            }
        }
    }
}
