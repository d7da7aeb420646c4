/*
 * Drives ExampleActivity under Robolectric against a LorreRelStubServer. It launches the Activity
 * with that server's address, clicks the Guest button of the login dialog, and waits for the text
 * view to show the result, which it prints.
 */
package io.lorrerel.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import io.lorrerel.channel.LorreRelChannelType;
import io.lorrerel.stubserver.LorreRelStubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the example against the server stand-in: the player taps "Play as Guest" in the login
 * dialog, and what the game shows is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        LorreRelStubServer server = new LorreRelStubServer(1, "https://play.example.com/app", null, null, null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleActivity.class)
                .putExtra(ExampleActivity.EXTRA_SERVER, server.getUrl());
        // setup() takes the Activity through create, start and resume, so onCreate has already
        // opened the login dialog.
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class, intent).setup().get();

        // Dialog buttons are numbered 1000 plus the channel's ordinal, so Guest is view 1007.
        ShadowDialog.getLatestDialog().findViewById(1000 + LorreRelChannelType.GUEST.ordinal()).performClick();
        long end = System.currentTimeMillis() + 10000;
        while (activity.result.getText().length() == 0 && System.currentTimeMillis() < end) {
            // The server call runs on the SDK's worker thread: idling the main looper runs the
            // callbacks it posted back, and the short sleep lets the worker progress. The loop
            // gives up after 10 seconds with the text still empty.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        System.out.println("Example: " + activity.result.getText());
        server.stop();
    }
}
