/*
 * Drives the LorreRelChannel login API end to end against the LorreRelStubServer that the base
 * class starts. It covers guest login and logout, member deletion, third-party login, refusals for
 * missing network or setup, linking errors, app-status answers and the agreement dialog. Each call
 * gets a fresh Result that is awaited, so each assertion reads the single answer of one call.
 * State that carries between calls within a test lives in the SDK and channel singletons and in
 * the preference files "name_gamepotcommon" and "name_gamepotdevice".
 */
package io.lorrerel.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.ViewGroup;

import io.lorrerel.common.LorreRel;
import io.lorrerel.common.LorreRelAgreeDialog;
import io.lorrerel.common.LorreRelAppStatusResultListener;
import io.lorrerel.common.LorreRelAppStatus;
import io.lorrerel.common.LorreRelError;
import io.lorrerel.common.LorreRelSharedPref;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LorreRelChannelTest extends LorreRelTestBase {

    /**
     * Reads a value from the preference file that holds the guest's credentials, falling back to
     * "" when the key is unset.
     */
    private String pref(String key) {
        return LorreRelSharedPref.get(activity, "name_gamepotcommon", key, "");
    }

    @Test
    public void guestLoginKeepsTheGuestAndComesBackAsTheSameMember() {
        Result first = login(LorreRelChannelType.GUEST);
        assertEquals("success", first.event);
        assertFalse(first.user.getMemberid().isEmpty());
        assertFalse(first.user.getToken().isEmpty());
        // The guest's member id is kept in preferences, which is why the second guest login below
        // comes back as the same member.
        assertEquals(first.user.getMemberid(), pref("key_guestmemberid"));
        assertEquals(LorreRelChannelType.GUEST, channel().getLastLoginType());
        assertTrue(channel().isLinked(LorreRelChannelType.GUEST));
        assertFalse(channel().isLinked(LorreRelChannelType.NAVER));
        // After a guest login, the linked list holds one guest provider entry; logout empties it
        // and resets the last login type to NONE.
        assertEquals("[{\"provider\":\"guest\"}]", channel().getLinkedList().toString());

        Result logout = new Result();
        channel().logout(activity, logout);
        assertEquals("success", logout.await().event);
        assertEquals(LorreRelChannelType.NONE, channel().getLastLoginType());
        assertEquals("[]", channel().getLinkedList().toString());

        Result second = login(LorreRelChannelType.GUEST);
        assertEquals(first.user.getMemberid(), second.user.getMemberid());
        // The member id matches but the token differs, so each login gets a new session token.
        assertNotEquals(first.user.getToken(), second.user.getToken());
    }

    @Test
    public void logoutEndsTheServerSession() {
        login(LorreRelChannelType.GUEST);
        Result logout = new Result();
        channel().logout(activity, logout);
        assertEquals("success", logout.await().event);
        // Logout clears the SDK token, so a second logout is answered by the server with 401.
        assertEquals("", LorreRel.getInstance().getToken());

        Result again = new Result();
        channel().logout(activity, again);
        assertEquals(401, again.await().error.getCode());
    }

    @Test
    public void deleteMemberDropsTheGuest() {
        Result first = login(LorreRelChannelType.GUEST);
        Result delete = new Result();
        channel().deleteMember(activity, delete);
        assertEquals("success", delete.await().event);
        // Deletion wipes both the stored guest id and the password, so the next guest login
        // creates a different member.
        assertEquals("", pref("key_guestmemberid"));
        assertEquals("", pref("key_guestpassword"));

        assertNotEquals(first.user.getMemberid(), login(LorreRelChannelType.GUEST).user.getMemberid());
    }

    @Test
    public void thirdPartyLoginOnlyThroughItsOwnCall() {
        Result toastOnly = new Result();
        // The generic login refuses THIRDPARTYSDK: it only toasts a message naming
        // loginByThirdPartySDK and never calls the listener.
        channel().login(activity, LorreRelChannelType.THIRDPARTYSDK, toastOnly);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("loginByThirdPartySDK"));
        assertNull(toastOnly.event);

        Result result = new Result();
        channel().loginByThirdPartySDK(activity, "partner-7", result);
        assertEquals("success", result.await().event);
        assertEquals(LorreRel.getInstance().getMemberId(), result.user.getMemberid());
        assertEquals(LorreRelChannelType.THIRDPARTYSDK, channel().getLastLoginType());
        assertTrue(channel().isLinked(LorreRelChannelType.THIRDPARTYSDK));

        // Logging in again with the same partner id maps to the same member.
        Result again = new Result();
        channel().loginByThirdPartySDK(activity, "partner-7", again);
        assertEquals(result.user.getMemberid(), again.await().user.getMemberid());
    }

    @Test
    public void refusedWithoutNetworkOrSetup() {
        // Setting the SDK up with an empty server address makes login fail with code 1.
        LorreRel.getInstance().setup(activity, "");
        assertEquals(1, login(LorreRelChannelType.GUEST).error.getCode());

        // With no active network, login, logout and deleteMember each fail with 3001.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(3001, login(LorreRelChannelType.GUEST).error.getCode());
        Result logout = new Result();
        channel().logout(activity, logout);
        assertEquals(3001, logout.await().error.getCode());
        Result delete = new Result();
        channel().deleteMember(activity, delete);
        assertEquals(3001, delete.await().error.getCode());
    }

    @Test
    public void serverThatCannotBeReachedFails() {
        // A stopped server, which cannot be reached at all, gives 3002 instead of 3001.
        server.stop();
        assertEquals(3002, login(LorreRelChannelType.GUEST).error.getCode());
    }

    @Test
    public void deleteLinkingRefusesGuestAndUnlinkedChannel() {
        // After a guest-only login, unlinking NAVER fails with 2005; once a third-party login
        // replaces the session, unlinking the never-linked NAVER fails with 2006 instead.
        login(LorreRelChannelType.GUEST);
        Result guest = new Result();
        channel().deleteLinking(activity, LorreRelChannelType.NAVER, guest);
        assertEquals(2005, guest.await().error.getCode());

        Result thirdParty = new Result();
        channel().loginByThirdPartySDK(activity, "partner-7", thirdParty);
        thirdParty.await();
        Result notLinked = new Result();
        channel().deleteLinking(activity, LorreRelChannelType.NAVER, notLinked);
        assertEquals(2006, notLinked.await().error.getCode());
    }

    @Test
    public void oldAppVersionNeedsUpdate() throws Exception {
        // Restarting the server with latest version 2 marks this app as outdated, so login answers
        // onNeedUpdate; the status carries the store URL and, as its payload, the user who was
        // logged in anyway.
        useServer(2, null);
        Result result = login(LorreRelChannelType.GUEST);
        assertEquals("update", result.event);
        assertEquals("https://play.example.com/app", result.status.getUrl());
        assertEquals(LorreRel.getInstance().getMemberId(), ((LorreRelUserInfo) result.status.getResultPayload()).getMemberid());

        // A listener without app status events just gets the login.
        Result plain = new Result();
        // The same outdated server still ends in onSuccess for this listener.
        channel().login(activity, LorreRelChannelType.GUEST, new LorreRelChannelListener<LorreRelUserInfo>() {
            public void onSuccess(LorreRelUserInfo data) { plain.onSuccess(data); }
            public void onCancel() { plain.onCancel(); }
            public void onFailure(LorreRelError error) { plain.onFailure(error); }
        });
        assertEquals("success", plain.await().event);
    }

    @Test
    public void maintenanceRefusesLoginAndIsTheAppStatus() throws Exception {
        // A maintenance message makes login answer onMainternance with the message and the end
        // time passed to the server; checkAppStatus then reports maintenance without a login.
        useServer(1, "Back soon");
        Result result = login(LorreRelChannelType.GUEST);
        assertEquals("maintenance", result.event);
        assertEquals("Back soon", result.status.getMessage());
        assertEquals("2026-12-17 02:00", result.status.getEndedAt());

        Result status = new Result();
        LorreRel.getInstance().checkAppStatus(new LorreRelAppStatusResultListener() {
            public void onSuccess() { status.onSuccess(); }
            public void onFailure(LorreRelError error) { status.onFailure(error); }
            public void onNeedUpdate(LorreRelAppStatus appstatus) { status.onNeedUpdate(appstatus); }
            public void onMainternance(LorreRelAppStatus appstatus) { status.onMainternance(appstatus); }
        });
        assertEquals("maintenance", status.await().event);
    }

    @Test
    public void agreementComesBeforeTheFirstLoginOnly() {
        // With auto-agree on, login first shows the agreement dialog; pressing back declines it
        // and login fails with code 2.
        LorreRel.getInstance().setAutoAgree(true, null);
        Result declined = new Result();
        channel().login(activity, LorreRelChannelType.GUEST, declined);
        ShadowDialog.getLatestDialog().onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals(2, declined.await().error.getCode());

        Result result = new Result();
        channel().login(activity, LorreRelChannelType.GUEST, result);
        // The decline stored nothing, so the dialog shows again, and the listener stays silent
        // until it is accepted.
        LorreRelAgreeDialog agree = (LorreRelAgreeDialog) ShadowDialog.getLatestDialog();
        assertTrue(agree.isShowing());
        assertNull(result.event);

        // The accept control is found as the second child of the agreement dialog's root layout.
        ViewGroup content = agree.findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(1).performClick();
        assertEquals("success", result.await().event);
        // Accepting stores key_agree_checked and shows the agree_push_status toast before the
        // login answer arrives.
        assertTrue(LorreRelSharedPref.get(activity, "name_gamepotdevice", "key_agree_checked", false));
        assertEquals(activity.getString(R.string.agree_push_status), ShadowToast.getTextOfLatestToast());

        // Even with the stored flag removed, the next login shows no new dialog: only the declined
        // and the accepted dialogs were ever shown, so the prompt comes only before the first
        // successful login.
        LorreRelSharedPref.remove(activity, "name_gamepotdevice", "key_agree_checked");
        assertEquals("success", login(LorreRelChannelType.GUEST).event);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }
}
