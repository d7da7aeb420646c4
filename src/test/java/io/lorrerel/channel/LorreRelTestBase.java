/*
 * Gives every channel test a fresh Robolectric Activity and a new LorreRelStubServer that the SDK
 * is set up against. It also turns auto-agree off, resets the channel singleton and logs out the
 * NAVER sign-in, so no singleton state leaks from an earlier test. Async calls are watched through
 * Result, which records the one callback it gets, and through await, which runs the main looper
 * until a condition holds or ten seconds pass.
 */
package io.lorrerel.channel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import io.lorrerel.common.LorreRel;
import io.lorrerel.common.LorreRelAppStatus;
import io.lorrerel.common.LorreRelCommonListener;
import io.lorrerel.common.LorreRelError;
import io.lorrerel.stubserver.LorreRelStubServer;

import com.nhn.android.naverlogin.OAuthLogin;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Each test: a game's Activity, the SDK set up against a fresh server stand-in, no channel.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LorreRelTestBase {
    protected LorreRelStubServer server;
    protected Activity activity;
    protected final LorreRelChannel channel() {
        return LorreRelChannel.getInstance();
    }

    @Before
    public void setUpSdk() throws Exception {
        // setup() takes the Activity through its lifecycle so that dialogs can be shown on it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Latest version 1 with no maintenance message is the baseline under which login succeeds;
        // tests that need other answers call useServer again.
        useServer(1, null);
        LorreRel.getInstance().setAutoAgree(false, null);
        // Resets the channel singleton so that each test starts with no channel added; the NAVER
        // tests add theirs in @Before.
        channel().onDestroy();
        // The sign-in singleton keeps its token across tests, and a leftover token would let a
        // NAVER login skip its sign-in dialog.
        OAuthLogin.getInstance().logout(activity);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Restarts the server stand-in with this latest app version and maintenance message. */
    protected void useServer(int latestVersion, String maintenance) throws Exception {
        // Stops any earlier server so a test can change the server's answers midway; the SDK is
        // then set up again against the new server's URL.
        if (server != null) {
            server.stop();
        }
        server = new LorreRelStubServer(latestVersion, "https://play.example.com/app", maintenance, "2026-12-17 00:00", "2026-12-17 02:00");
        LorreRel.getInstance().setup(activity, server.getUrl());
    }

    /** Runs the UI thread until the condition holds. */
    protected static void await(BooleanSupplier condition) {
        // Each pass runs queued main-thread work and then checks the condition; the short sleep
        // lets background network threads move on. After ten seconds, one last check fails the
        // test with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure, since await has no way to report it
                // otherwise.
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Blocks until the call's single answer arrives; flows that need UI steps first, such as a
     * sign-in dialog, must use a Result directly.
     */
    protected Result login(LorreRelChannelType type) {
        Result result = new Result();
        channel().login(activity, type, result);
        return result.await();
    }

    /** Records the one answer of a login, logout or linking call. */
    public static class Result implements LorreRelAppStatusChannelListener<LorreRelUserInfo>, LorreRelCommonListener {
        /**
         * Stays null until a callback arrives, which is what await waits on; a reused Result would
         * return at once with its old answer.
         */
        public String event;
        public LorreRelUserInfo user;
        public LorreRelError error;
        public LorreRelAppStatus status;

        public Result await() {
            LorreRelTestBase.await(() -> event != null);
            return this;
        }

        @Override
        public void onSuccess(LorreRelUserInfo data) {
            event = "success";
            user = data;
        }

        @Override
        public void onSuccess() {
            event = "success";
        }

        @Override
        public void onCancel() {
            event = "cancel";
        }

        @Override
        public void onFailure(LorreRelError error) {
            event = "failure";
            this.error = error;
        }

        @Override
        public void onNeedUpdate(LorreRelAppStatus status) {
            event = "update";
            this.status = status;
        }

        @Override
        public void onMainternance(LorreRelAppStatus status) {
            event = "maintenance";
            this.status = status;
        }
    }
}
