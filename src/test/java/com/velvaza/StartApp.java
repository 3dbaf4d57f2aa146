package com.velvaza;

import android.app.Activity;

import com.velvaza.activity.LicenceAgreementActivty;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): launches the app from SplashActivity and follows it screen by screen, printing each
 * screen and saving its screenshot under target/screens. On the licence screen it taps "accept", as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() {
        AppRun run = new AppRun(new File("target/screens"));
        Activity screen = run.launch();
        while ((screen = run.follow(1000)) != null) {
            if (screen instanceof LicenceAgreementActivty) {
                System.out.println("tap: accept");
                screen.findViewById(R.id.rel_bottom_btn).performClick();
            }
        }
    }
}
