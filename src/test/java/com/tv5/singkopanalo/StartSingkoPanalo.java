/*
 * Runs the app once as its launcher would and prints what appears instead of asserting anything:
 * the activity opened above the login screen, the login screen's text dump, the server addresses
 * and the seeded credentials to try.
 */
package com.tv5.singkopanalo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tv5.singkopanalo.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.GameServer;

/** Starts the app as its launcher would and prints what the screen shows (see README). */
@RunWith(RobolectricTestRunner.class)
public class StartSingkoPanalo {

    @Test
    public void start() {
        GameServer game = AppHost.startStandIns();
        LoginActivity login = AppHost.startLogin();
        // This is the first intent LoginActivity started while being set up.
        Intent above = shadowOf(login).getNextStartedActivity();
        System.out.println("started above: " + above.getComponent().getShortClassName());
        System.out.print(AppHost.screen(login));
        System.out.println("stand-ins: game server " + game.apiUrl() + ", S3 " + AppHost.s3.url()
                + ", NTP 127.0.0.1:123 (asia.pool.ntp.org); try " + GameServer.EMAIL + " / " + GameServer.PASSWORD);
    }
}
