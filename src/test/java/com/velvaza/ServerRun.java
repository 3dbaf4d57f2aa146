package com.velvaza;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import authserver.ActivationRoutes;
import authserver.AuthServer;
import authserver.PolicyRoutes;
import authserver.PushRoutes;

import com.velvaza.services.MyFirebaseMessagingService;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * Runs the stand-in of the organisation's authentication server (stubs/java/authserver) for a test or the start
 * command. The time servers' host names resolve to 127.0.0.1 (src/test/resources/hosts); plain HTTP goes through the
 * stand-in as its proxy, so their /ntp/ServerTime is the stand-in's. Also plays the services that can't be had.
 */
public final class ServerRun implements AutoCloseable {
    public final AuthServer server;

    private ServerRun(AuthServer server) {
        this.server = server;
    }

    /** Every area of routes the stand-in serves. */
    public static ServerRun start(int port) {
        ServerRun run = new ServerRun(AuthServer.start(port, new ActivationRoutes(), new PolicyRoutes(),
                new PushRoutes()));
        System.setProperty("http.proxyHost", run.server.host());
        System.setProperty("http.proxyPort", String.valueOf(run.server.port()));
        return run;
    }

    @Override
    public void close() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    /** Plays Firebase: hands a new registration token to the app. */
    public static void newFirebaseToken(String token) {
        try {
            Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken(token);
        } catch (IllegalStateException noFirebaseApp) {
            // the token is saved; only the topic subscription that follows needs Firebase itself
        }
    }

    /** Runs the main looper while background tasks work, until the condition holds (at most 60 s). */
    public static void until(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
