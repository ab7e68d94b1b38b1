package com.tv5.singkopanalo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tv5.singkopanalo.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app as its launcher would and prints what the screen shows (see README). */
@RunWith(RobolectricTestRunner.class)
public class StartSingkoPanalo {

    @Test
    public void start() {
        AppHost.registerSpiceService();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent above = shadowOf(login).getNextStartedActivity();
        AppHost.advance(1000);
        System.out.println("started above: " + above.getComponent().getShortClassName());
        System.out.print(AppHost.screen(login));
    }
}
