/*
 * Tests the NAVER channel on top of the sign-in SDK: login, reuse of a valid session, cancel and
 * error, token expiry, logout, member deletion and linking with a guest. @Before registers
 * LorreRelNaver. naverLogin starts a channel login, answers the sign-in AlertDialog through signIn
 * and waits for the Result. naverSession reads the sign-in singleton's state to tell whether its
 * token has been cleared. The Robolectric clock is moved forward to expire the sign-in token,
 * which lasts an hour.
 */
package io.lorrerel.channel.naver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;

import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.data.OAuthLoginState;

import io.lorrerel.channel.LorreRelChannelType;
import io.lorrerel.channel.LorreRelTestBase;
import io.lorrerel.common.LorreRel;
import io.lorrerel.common.LorreRelSharedPref;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

public class LorreRelNaverTest extends LorreRelTestBase {
    private static final LorreRelChannelType NAVER = LorreRelChannelType.NAVER;

    @Before
    public void addNaver() {
        channel().addChannel(activity, NAVER, new LorreRelNaver());
    }

    /** Answers the Naver sign-in dialog: an id signs in, null cancels. */
    private void signIn(String id) {
        // The sign-in dialog opens asynchronously after the channel call, so this counts the
        // dialogs shown so far, waits for one more and then treats the newest AlertDialog as the
        // sign-in.
        int shown = ShadowDialog.getShownDialogs().size();
        await(() -> ShadowDialog.getShownDialogs().size() > shown);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A null id presses the negative button, which the sign-in reports as a user cancel.
        if (id == null) {
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            return;
        }
        ((EditText) dialog.getWindow().getDecorView().findViewWithTag("id")).setText(id);
        ((EditText) dialog.getWindow().getDecorView().findViewWithTag("name")).setText("Kim");
        ((EditText) dialog.getWindow().getDecorView().findViewWithTag("email")).setText("kim@example.com");
        // The form fields are found by the tags set on each EditText; the positive button issues a
        // token only when the id is not empty.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private Result naverLogin(String id) {
        Result result = new Result();
        channel().login(activity, NAVER, result);
        signIn(id);
        return result.await();
    }

    private boolean naverSession() {
        // OK means the sign-in singleton still holds a token, and logout clears it.
        return OAuthLogin.getInstance().getState(activity) == OAuthLoginState.OK;
    }

    @Test
    public void naverLoginThenValidSessionSkipsTheSignIn() {
        Result result = naverLogin("naver-1");
        assertEquals("success", result.event);
        assertEquals("naver-1", result.user.getUserId());
        assertEquals("Kim", result.user.getName());
        assertEquals("kim@example.com", result.user.getEmail());
        assertEquals(LorreRel.getInstance().getMemberId(), result.user.getMemberid());
        assertFalse(result.user.getToken().isEmpty());
        assertEquals(NAVER, channel().getLastLoginType());
        assertTrue(channel().isLinked(NAVER));

        // A second login while the token is valid opens no dialog: the shown count is unchanged
        // and the member is the same.
        int shown = ShadowDialog.getShownDialogs().size();
        assertEquals(result.user.getMemberid(), login(NAVER).user.getMemberid());
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void cancelAndErrorInTheSignIn() {
        assertEquals("cancel", naverLogin(null).event);
        // An empty id is refused by the sign-in and comes back as error 2003.
        Result error = naverLogin("");
        assertEquals(2003, error.error.getCode());
    }

    @Test
    public void expiredNaverTokenEndsTheNaverSession() {
        naverLogin("naver-1");
        // Two hours passes the one-hour token lifetime, so the profile request fails. The channel
        // then reports 2003 with the "024" result code at the start of its message and logs the
        // sign-in out.
        ShadowSystemClock.advanceBy(Duration.ofHours(2));
        Result result = login(NAVER);
        assertEquals(2003, result.error.getCode());
        assertTrue(result.error.getMessage().startsWith("024"));
        assertFalse(naverSession());
    }

    @Test
    public void logoutEndsTheNaverAndTheServerSession() {
        naverLogin("naver-1");
        Result logout = new Result();
        channel().logout(activity, logout);
        assertEquals("success", logout.await().event);
        assertFalse(naverSession());
        assertEquals("", LorreRel.getInstance().getToken());
    }

    @Test
    public void deleteMemberAfterNaverLogin() {
        // After deletion, signing in with the same NAVER id yields a new member, so the account is
        // no longer tied to the deleted one.
        String member = naverLogin("naver-1").user.getMemberid();
        Result delete = new Result();
        channel().deleteMember(activity, delete);
        assertEquals("success", delete.await().event);
        assertFalse(naverSession());

        assertNotEquals(member, naverLogin("naver-1").user.getMemberid());
    }

    @Test
    public void guestLinksNaverThenUnlinksIt() {
        String guest = login(LorreRelChannelType.GUEST).user.getMemberid();
        Result link = new Result();
        channel().createLinking(activity, NAVER, link);
        signIn("naver-1");
        assertEquals("success", link.await().event);
        // Linking keeps the guest's member id, makes NAVER the last login type, clears the stored
        // guest id and leaves two linked entries.
        assertEquals(guest, link.user.getMemberid());
        assertEquals(NAVER, channel().getLastLoginType());
        assertEquals("", LorreRelSharedPref.get(activity, "name_gamepotcommon", "key_guestmemberid", ""));
        assertEquals(2, channel().getLinkedList().length());

        Result unlink = new Result();
        channel().deleteLinking(activity, NAVER, unlink);
        assertEquals("success", unlink.await().event);
        // Unlinking makes GUEST the last login type again and also ends the sign-in session.
        assertEquals(LorreRelChannelType.GUEST, channel().getLastLoginType());
        assertFalse(channel().isLinked(NAVER));
        assertFalse(naverSession());
    }

    @Test
    public void linkingANaverAccountOfAnotherMemberFails() {
        // naver-1 already belongs to the first member, so linking it to a new guest fails with
        // 409, and the channel logs the sign-in out without recording a link.
        naverLogin("naver-1");
        channel().logout(activity, new Result());
        login(LorreRelChannelType.GUEST);

        Result link = new Result();
        channel().createLinking(activity, NAVER, link);
        signIn("naver-1");
        assertEquals(409, link.await().error.getCode());
        assertFalse(naverSession());
        assertFalse(channel().isLinked(NAVER));
    }
}
