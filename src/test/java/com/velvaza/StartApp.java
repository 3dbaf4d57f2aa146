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
 * The stand-in authentication server runs meanwhile (at -Dauthserver.port, or any free port) and prints its URL.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() {
        ServerRun stand = ServerRun.start(Integer.getInteger("authserver.port", 0));
        System.out.println("stand-in authentication server: " + stand.server.url());
        AppRun run = new AppRun(new File("target/screens"));
        Activity screen = run.launch();
        while ((screen = run.follow(1000)) != null) {
            if (screen instanceof LicenceAgreementActivty) {
                System.out.println("tap: accept");
                screen.findViewById(R.id.rel_bottom_btn).performClick();
            }
        }
        stand.close();
    }
}
