package com.tv5.singkopanalo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.synoro.qwizard.android.core.AppConfiguration;
import com.synoro.qwizard.android.core.http.spice.SpiceRestService;
import com.tv5.singkopanalo.activity.HomeActivity;
import com.tv5.singkopanalo.activity.LoginActivity;

import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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
        AppConfiguration.HOST = game.apiUrl();
        AppConfiguration.S3_ENDPOINT = s3.url();
        registerSpiceService();
        return game;
    }

    /** Builds the launcher activity as the app starts (login fields ready). */
    public static LoginActivity startLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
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
        idleUntil(() -> (started[0] = shadowOf(login).getNextStartedActivity()) != null
                && started[0].getComponent().getClassName().equals(HomeActivity.class.getName()), 20);
        return started[0];
    }

    /** Signs the seeded player in and builds the HomeActivity that sign-in opened. */
    public static HomeActivity signInHome() {
        Intent home = signIn(startLogin(), GameServer.EMAIL, GameServer.PASSWORD);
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
        while (!(ok = done.getAsBoolean()) && System.nanoTime() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return ok;
    }

    /** Moves the main looper's clock on, running what falls due. */
    public static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** What the screen shows: the activity, its action-bar title, each visible text view's text or hint. */
    public static String screen(Activity activity) {
        StringBuilder sb = new StringBuilder(activity.getClass().getSimpleName()).append('\n');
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
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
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
