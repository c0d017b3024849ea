/*
 * Tests the Firebase messaging service and the keep-alive Services against the host that AppHost
 * starts. The first test feeds in two push messages, one with plain data keys and one with
 * notification keys, and reads back notification 0 each time. The second test builds
 * ImageGenerateActivityV2 twice. It checks that Services starts and stops with the activity, and
 * that a generation cut off by destroy charges a server-side limit of 1 exactly once.
 * Strings.isLoading is static and shared with other tests, so setUp and tearDown reset it.
 */
package com.lorririx.aiart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.EditText;

import com.google.firebase.messaging.RemoteMessage;
import com.lorririx.aiart.activities.ImageGenerateActivityV2;
import com.lorririx.aiart.activities.SplashActivity;
import com.lorririx.aiart.models.UsersModel;
import com.lorririx.aiart.prefs.Prefs;
import com.lorririx.aiart.retrofit.Methods;
import com.lorririx.aiart.retrofit.RetrofitClient;
import com.lorririx.aiart.strings.Strings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MessagingTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppHost.api();
        AppHost.providers();
        AppHost.signOut();
        // A true value left over from an earlier test would make the isLoading waits pass at once.
        Strings.isLoading = false;
    }

    @After
    public void tearDown() {
        Strings.isLoading = false;
    }

    @Test
    public void aPushMessageBecomesANotificationThatOpensTheApp() {
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        // Resolving the MESSAGING_EVENT action against the manifest proves the service is
        // registered to receive pushes, not only that the class exists.
        assertEquals(MyFirebaseMessagingService.class.getName(), app.getPackageManager().resolveService(push, 0).serviceInfo.name);
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);

        // This is a data-only message, whose title and body keys come out as "New styles: Try
        // them".
        service.onMessageReceived(new RemoteMessage.Builder("x@fcm").addData("title", "New styles").addData("body", "Try them").build());
        assertEquals("New styles: Try them", shownText());
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
        assertEquals(SplashActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        // With gcm.n.e set to 1, the gcm.n.title and gcm.n.body keys are used in place of the data
        // title "data". Reading notification 0 again shows that the second post replaced the
        // first.
        service.onMessageReceived(new RemoteMessage.Builder("x@fcm").addData("title", "data").addData("gcm.n.e", "1")
                .addData("gcm.n.title", "Sale").addData("gcm.n.body", "Half price").build());
        assertEquals("Sale: Half price", shownText());
    }

    @Test
    public void keepAliveServiceStopsOnDestroyOrOnceAnInterruptedGenerationIsChargedOnce() throws Exception {
        ShadowApplication shadowApp = shadowOf(app);
        ComponentName services = new ComponentName(app, Services.class);
        // Creating and destroying an activity with no generation started still starts and then
        // stops Services. Both queues are drained here so that the later check sees only the
        // second activity's stop.
        Robolectric.buildActivity(ImageGenerateActivityV2.class).setup().destroy();
        assertEquals(services, shadowApp.getNextStartedService().getComponent());
        assertEquals(services, shadowApp.getNextStoppedService().getComponent());

        Methods api = RetrofitClient.getRetrofitInstance().create(Methods.class);
        // nanoTime makes the device id new on every run, so a server user left from an earlier run
        // is never reused.
        String device = "keepalive-" + System.nanoTime();
        UsersModel.Users user = new UsersModel.Users();
        user.setDevice_id(device);
        user.setDaily_limit(1);
        Prefs prefs = new Prefs(app);
        // The server assigns the user id; storing it with the device id and a limit of 1 makes the
        // activity act as that user.
        prefs.setUserId(api.setUser(user).execute().body().getId());
        prefs.setDeviceId(device);
        prefs.setUserLimit(1);
        ActivityController<ImageGenerateActivityV2> busy = Robolectric.buildActivity(ImageGenerateActivityV2.class).setup();
        ((EditText) busy.get().findViewById(R.id.editText_Image)).setText("a kite over the dunes");
        assertTrue(busy.get().findViewById(R.id.generate_btn).performClick());
        // isLoading turning true shows the job started before the activity is torn down.
        assertTrue(AppHost.idleUntil(() -> Strings.isLoading, 5000));
        busy.pause().stop().destroy();
        // The limit falling from 1 to 0 after destroy is the single charge for the interrupted
        // generation.
        assertTrue(AppHost.idleUntil(() -> serverLimit(api, device) == 0, 5000));
        // Running pending main-looper work lets the stop request reach the queue before it is
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals(services, shadowApp.getNextStoppedService().getComponent());

        // The job's answer still comes; it only ends the loading state and charges nothing more
        assertTrue(AppHost.idleUntil(() -> !Strings.isLoading, 10000));
        // The limit must not change for 2000 more, so assertFalse expects this wait to time out.
        assertFalse(AppHost.idleUntil(() -> serverLimit(api, device) != 0, 2000));
        // Null rather than an empty list means no history entry was ever saved for the late
        // answer.
        assertNull(prefs.getHistoryImages());
    }

    private static int serverLimit(Methods api, String device) {
        try {
            return api.getUser(device).execute().body().getUsers().get(0).getDaily_limit();
        } catch (Exception e) {
            // MIN_VALUE on any failure means a network error or a missing user can never be read
            // as a limit of 0.
            return Integer.MIN_VALUE;
        }
    }

    private String shownText() {
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
        // Both tests read notification id 0, which holds whichever push was posted last.
        return shown.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + shown.extras.getCharSequence(Notification.EXTRA_TEXT);
    }
}
