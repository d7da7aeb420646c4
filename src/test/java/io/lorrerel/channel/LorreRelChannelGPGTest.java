/*
 * Tests how LorreRelChannel drives a game-supplied GOOGLEPLAY channel, a GameChannel that records
 * each call in order. The tests cover registering the same type twice, passing activity results on
 * when a channel throws, the conditions for Play Games calls and their argument checks, the GPG
 * sign-in after a login, and what onDestroy drops. Shared setup such as channel(), activity and
 * login comes from LorreRelTestBase.
 */
package io.lorrerel.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import io.lorrerel.common.LorreRelError;
import io.lorrerel.common.LorreRelListener;
import io.lorrerel.common.LorreRelSharedPref;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The calls that ride on a channel the game hands in, here a small GOOGLEPLAY channel.
 */
public class LorreRelChannelGPGTest extends LorreRelTestBase {

    /**
     * Records each call by name in calls. doValidLogin answers signedIn, and doLogin sets signedIn
     * from signInWorks and reports either success or error 2003.
     */
    static class GameChannel implements LorreRelChannelGPGInterface {
        final List<String> calls = new ArrayList<>();
        boolean signedIn = false;
        boolean signInWorks = true;

        public void doInit(Activity a) { calls.add("init"); }
        public boolean doValidLogin(Activity a) { return signedIn; }
        public void doLogin(Activity a, int mode, LorreRelChannelListener listener) {
            calls.add("signin");
            signedIn = signInWorks;
            if (signInWorks) listener.onSuccess(""); else listener.onFailure(new LorreRelError(2003, "no"));
        }
        public void doLocalUser(Activity a, LorreRelListener listener) { listener.onSuccess(new LorreRelUserInfo("player", "", "", "", "")); }
        public void doLogout(Activity a, LorreRelListener listener) { listener.onSuccess(""); }
        public void doUnregister(Activity a, LorreRelListener listener) { }
        public boolean doActivityResult(Activity a, int requestCode, int resultCode, Intent data) {
            calls.add("result " + requestCode);
            // Throws after recording, so the dispatcher must go on to the next channel.
            throw new IllegalStateException("not mine");
        }
        public void doLoadAchievements(Activity a, LorreRelChannelListener listener) { calls.add("load"); }
        public void doAchievement(Activity a) { calls.add("achievements"); }
        public void doAchievementUnlock(Activity a, String id) { calls.add("unlock " + id); }
        public void doAchievementIncrement(Activity a, String id, int steps) { calls.add("increment " + steps); }
        public void doLeaderboard(Activity a) { calls.add("leaderboard"); }
        public void doLeaderboardSubmitScore(Activity a, String id, int score) { calls.add("score " + score); }
    }

    private final GameChannel gpg = new GameChannel();
    private final GameChannel other = new GameChannel();

    @Test
    public void addChannelInitsOncePerType() {
        channel().addChannel(activity, LorreRelChannelType.GOOGLEPLAY, gpg);
        // A second channel for a type already added is not initialized.
        channel().addChannel(activity, LorreRelChannelType.GOOGLEPLAY, other);
        assertEquals(Arrays.asList("init"), gpg.calls);
        assertEquals(Arrays.asList(), other.calls);
    }

    @Test
    public void activityResultReachesEveryChannelPastOneThatThrows() {
        channel().addChannel(activity, LorreRelChannelType.GOOGLEPLAY, gpg);
        channel().addChannel(activity, LorreRelChannelType.GOOGLE, other);
        // Both channels throw from doActivityResult, yet each one records the result, so one
        // channel's failure does not stop the others.
        channel().onActivityResult(activity, 39730, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("init", "result 39730"), gpg.calls);
        assertEquals(Arrays.asList("init", "result 39730"), other.calls);
    }

    @Test
    public void playGamesCallsNeedTheChannelAndGpgOrAPlayGamesLogin() {
        // Before the channel is added, the call has nowhere to go.
        channel().unlockAchievement(activity, "a1");
        channel().addChannel(activity, LorreRelChannelType.GOOGLEPLAY, gpg);
        // Added, but with GPG off and no googleplay login, the unlock is dropped: only init is
        // recorded.
        channel().unlockAchievement(activity, "a1");
        assertEquals(Arrays.asList("init"), gpg.calls);

        // A last login of type googleplay alone lets the call through, as "unlock a2" shows.
        LorreRelSharedPref.set(activity, "name_gamepotcommon", "key_lastlogintype", "googleplay");
        channel().unlockAchievement(activity, "a2");
        LorreRelSharedPref.remove(activity, "name_gamepotcommon", "key_lastlogintype");
        channel().enableGPG(true);
        // With GPG on, load is recorded straight away. showAchievement signs in first because
        // doValidLogin is false, and showLeaderboard goes straight through since that sign-in set
        // signedIn.
        channel().loadAchievements(activity, null);
        channel().showAchievement(activity);
        channel().showLeaderboard(activity);
        // Negative steps and scores are dropped while zero passes, giving only "increment 0" and
        // "score 0".
        channel().incrementAchievement(activity, "a3", -1);
        channel().incrementAchievement(activity, "a3", 0);
        channel().submitScoreLeaderboard(activity, "l1", -5);
        channel().submitScoreLeaderboard(activity, "l1", 0);
        assertEquals(Arrays.asList("init", "unlock a2", "load", "signin", "achievements", "leaderboard",
                "increment 0", "score 0"), gpg.calls);
    }

    @Test
    public void gpgSignInAfterLoginDoesNotChangeItsOutcome() {
        // The GPG sign-in fails, yet the guest login still succeeds, and the sign-in is attempted
        // once after it.
        gpg.signInWorks = false;
        channel().addChannel(activity, LorreRelChannelType.GOOGLEPLAY, gpg);
        channel().enableGPG(true);
        assertEquals("success", login(LorreRelChannelType.GUEST).event);
        assertEquals(Arrays.asList("init", "signin"), gpg.calls);
    }

    @Test
    public void onDestroyDropsEveryChannelAndGpg() {
        channel().addChannel(activity, LorreRelChannelType.GOOGLEPLAY, gpg);
        channel().enableGPG(true);
        // After onDestroy the GOOGLEPLAY channel is gone, and the login's posted work fails with
        // IllegalStateException when the main looper runs it.
        channel().onDestroy();
        channel().login(activity, LorreRelChannelType.GOOGLEPLAY, new Result());
        assertThrows(IllegalStateException.class, () -> shadowOf(Looper.getMainLooper()).idle());

        // Adding the channel again initializes it afresh, and the unlock is dropped, which shows
        // GPG was switched off too.
        channel().addChannel(activity, LorreRelChannelType.GOOGLEPLAY, gpg);
        channel().unlockAchievement(activity, "a1");
        assertEquals(Arrays.asList("init", "init"), gpg.calls);
    }
}
