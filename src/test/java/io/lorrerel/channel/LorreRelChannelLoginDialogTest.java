/*
 * Exercises the channel-picker login dialog that showLoginWithUI opens. Each test builds a dialog
 * offering NAVER, GUEST and KAKAO, finds its views by id, clicks or sends keys, and then runs the
 * main looper through await until the listener fields or the dialog state change. The shared
 * listener keeps only the latest callback in event and user, and those fields carry across calls
 * within one test.
 */
package io.lorrerel.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import io.lorrerel.channel.naver.LorreRelNaver;
import io.lorrerel.common.LorreRelAppStatus;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LorreRelChannelLoginDialogTest extends LorreRelTestBase {
    private String event;
    private LorreRelUserInfo user;

    /**
     * Each callback writes a fixed event string; only onSuccess also stores the user info that the
     * guest test checks.
     */
    private final LorreRelAppStatusChannelLoginDialogListener listener = new LorreRelAppStatusChannelLoginDialogListener() {
        public void onSuccess(LorreRelUserInfo userInfo) { event = "success"; user = userInfo; }
        public void onNeedUpdate(LorreRelAppStatus status) { event = "update"; }
        public void onMainternance(LorreRelAppStatus status) { event = "maintenance"; }
        public void onExit() { event = "exit"; }
    };

    /**
     * Returns whatever dialog ShadowDialog saw last, so no other dialog may open between
     * showLoginWithUI and this lookup, or the cast fails.
     */
    private LorreRelChannelLoginDialog show(boolean showLogo) {
        LorreRelChannelLoginBuilder builder = new LorreRelChannelLoginBuilder(new ArrayList<>(Arrays.asList(
                LorreRelChannelType.NAVER, LorreRelChannelType.GUEST, LorreRelChannelType.KAKAO)));
        builder.setShowLogo(showLogo);
        channel().showLoginWithUI(activity, builder, listener);
        return (LorreRelChannelLoginDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Channel buttons have id 1000 plus the type's ordinal, so a type that got no button yields
     * null.
     */
    private static View button(LorreRelChannelLoginDialog dialog, LorreRelChannelType type) {
        return dialog.findViewById(1000 + type.ordinal());
    }

    @Test
    public void guestButtonLogsInAndCloses() {
        LorreRelChannelLoginDialog dialog = show(true);
        assertTrue(dialog.isShowing());
        assertNotNull(button(dialog, LorreRelChannelType.NAVER));
        // KAKAO is listed in the builder, yet it gets no button, while NAVER does.
        assertNull(button(dialog, LorreRelChannelType.KAKAO));
        // With showLogo true, view 103 is visible; the exit test shows it GONE when showLogo is
        // false.
        assertEquals(View.VISIBLE, dialog.findViewById(103).getVisibility());

        button(dialog, LorreRelChannelType.GUEST).performClick();
        // Waits for both the callback and the dismissal, because either may happen first.
        await(() -> event != null && !dialog.isShowing());
        assertEquals("success", event);
        assertFalse(user.getMemberid().isEmpty());
        assertFalse(user.getToken().isEmpty());
    }

    @Test
    public void cancelledNaverSignInToastsAndStaysOpen() {
        // Registers the NAVER channel so that its button click opens the sign-in AlertDialog that
        // the test then cancels.
        channel().addChannel(activity, LorreRelChannelType.NAVER, new LorreRelNaver());
        LorreRelChannelLoginDialog dialog = show(false);
        button(dialog, LorreRelChannelType.NAVER).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        // A cancelled sign-in only shows the login_cancel toast: the picker stays open and no
        // listener callback fires, so event stays null.
        assertEquals(activity.getString(R.string.login_cancel), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertNull(event);
    }

    @Test
    public void exitAndBackCloseTheDialog() {
        LorreRelChannelLoginDialog dialog = show(false);
        assertEquals(View.GONE, dialog.findViewById(103).getVisibility());
        // The exit control is found by position, as the second child of the dialog's root layout,
        // so reordering that layout breaks this lookup.
        ViewGroup main = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        main.getChildAt(1).performClick();
        await(() -> !dialog.isShowing());
        assertEquals("exit", event);

        // Clearing event lets the next assertion prove that the back key alone produced "exit".
        event = null;
        LorreRelChannelLoginDialog again = show(false);
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        await(() -> !again.isShowing());
        assertEquals("exit", event);
    }

    @Test
    public void nullBuilderOnlyToasts() {
        // With a null builder, no dialog is created at all and only a toast appears, which is what
        // the await waits for.
        channel().showLoginWithUI(activity, null, listener);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
