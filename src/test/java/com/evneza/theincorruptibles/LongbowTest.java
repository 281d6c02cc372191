/*
 * Robolectric tests of the Longbow activity and LongbowApplication. Each test drives a public
 * method and checks what it reaches: messages read back from the shadow log, started intents,
 * scheduled alarms, posted notifications, dialogs and files. Messages to the game engine are
 * recognised by a fixed log prefix. News tests run a local Parse server, which tearDown stops.
 * Work that Longbow posts to the main looper runs only when a test idles it, so checks come after
 * an idle.
 */
package com.evneza.theincorruptibles;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.parse.ParseReset;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import standin.ParseServer;

@RunWith(RobolectricTestRunner.class)
public class LongbowTest {

    /**
     * Set only by startParse, so tearDown stops a server only in tests that started one.
     */
    private ParseServer parse;

    @After
    public void tearDown() {
        if (parse != null) {
            parse.stop();
        }
        // Runs after every test, with or without a server, because Parse state outlives the test.
        ParseReset.reset();
    }

    /** The messages that reached the engine stand-in for one method, in order. */
    static List<String> sent(String method) {
        List<String> messages = new ArrayList<>();
        // The colon after the method name keeps one method from matching another whose name starts
        // the same way; for SetBuildNumber, a message ending in ": 34" gives 34.
        String prefix = "UnitySendMessage zPluginRelay." + method + ": ";
        // Entries come in log order and pile up across calls until ShadowLog.clear, so a list can
        // still hold earlier answers.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.startsWith(prefix)) {
                messages.add(item.msg.substring(prefix.length()));
            }
        }
        return messages;
    }

    private static Longbow launch(Intent intent) {
        // setup drives the activity through create, start and resume, so launch-time work such as
        // reading the intent has run.
        return Robolectric.buildActivity(Longbow.class, intent).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launchClearsShadersSendsUriAndHandlesNewIntents() throws Exception {
        // A file planted in the shader folder of external storage lets the test see the launch
        // delete it.
        File shader = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "shader");
        shader.mkdirs();
        File cached = new File(shader, "cache.bin");
        Files.write(cached.toPath(), new byte[] {1});

        Longbow longbow = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("theincorruptibles://open?id=7")));

        assertFalse(cached.exists());
        assertEquals(List.of("theincorruptibles://open?id=7"), sent("HandleCustomURL"));

        // A MAIN intent carries no data and adds nothing; only the VIEW intent after it adds its
        // URI, so the list grows from one entry to two.
        longbow.onNewIntent(new Intent(Intent.ACTION_MAIN));
        longbow.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("theincorruptibles://gift")));
        assertEquals(List.of("theincorruptibles://open?id=7", "theincorruptibles://gift"), sent("HandleCustomURL"));
    }

    @Test
    public void immersiveFlagsOnFocusAndOnVisibilityChange() {
        Longbow longbow = launch(new Intent(Intent.ACTION_MAIN));
        // All six flags must be set together, as one OR-ed value.
        int immersive = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // Taken before focus changes, so the later checks look at the same view.
        View focused = longbow.getCurrentFocus();

        longbow.onWindowFocusChanged(true);
        idle();
        assertEquals(immersive, focused.getSystemUiVisibility());

        // Clearing the flags and dispatching a visibility change mimics the system bars coming
        // back; the activity is expected to set the flags again.
        focused.setSystemUiVisibility(0);
        longbow.getWindow().getDecorView().dispatchSystemUiVisibilityChanged(0);
        idle();
        assertEquals(immersive, focused.getSystemUiVisibility());

        // With no focused view left, the flags are expected on the decor view instead.
        focused.setFocusable(false);
        assertNull(longbow.getCurrentFocus());
        longbow.onWindowFocusChanged(true);
        idle();
        assertEquals(immersive, longbow.getWindow().getDecorView().getSystemUiVisibility());
    }

    @Test
    public void versionAndFlurryIdComeFromTheManifest() {
        Longbow longbow = launch(new Intent(Intent.ACTION_MAIN));
        // Expects the version name and code combined as "name (code)", here 1.2 (34), and the code
        // alone as the build number.
        longbow.UpdateVersion();
        assertEquals(List.of("1.2 (34)"), sent("SetVersionString"));
        assertEquals(List.of("34"), sent("SetBuildNumber"));
        assertEquals(longbow.getString(R.string.flurry_app_key), longbow.FlurryAppId());
    }

    private ParseServer startParse(String applicationId) throws Exception {
        // The id can differ from the app's own, which the failure test relies on; keeping the
        // server in parse lets tearDown stop it.
        parse = new ParseServer(applicationId);
        parse.start(RuntimeEnvironment.getApplication().getString(R.string.parse_server));
        return parse;
    }

    private static List<String> awaitNews(String waitForLog) throws InterruptedException {
        // Each round runs posted main-thread work, stops at the first NewsUpdated message, then
        // sleeps 50 ms; after 300 rounds, about 15 s of sleep, it returns whatever has arrived.
        for (int i = 0; i < 300; i++) {
            idle();
            if (!sent("NewsUpdated").isEmpty()) {
                break;
            }
            // With a waitForLog prefix, a matching Longbow log line also ends the wait, after one
            // more idle so that work posted with it still runs.
            if (waitForLog != null && ShadowLog.getLogsForTag("Longbow").stream().anyMatch(l -> l.msg.startsWith(waitForLog))) {
                idle();
                break;
            }
            Thread.sleep(50);
        }
        return sent("NewsUpdated");
    }

    @Test
    public void newsQueryFiltersAndOrdersItems() throws Exception {
        // For android at version 30 with 0 as the third argument: n1 fits the platform and the
        // range 10 to 40, and n2 has no platform and the range 30 to 30. n3 is for ios, n4 is
        // dev-only, and n5 ends at 29. So only n1 and n2 remain.
        startParse(RuntimeEnvironment.getApplication().getString(R.string.parse_app_id)).add("NewsItem2", new JSONArray("["
                + "{\"objectId\":\"n1\",\"Title\":\"Android\",\"Platform\":\"android\",\"MinVer\":10,\"MaxVer\":40,\"SortOrder\":1},"
                + "{\"objectId\":\"n2\",\"Title\":\"All\",\"MinVer\":30,\"MaxVer\":30,\"SortOrder\":5,\"OverrideNewsId\":\"welcome\",\"Popup\":true},"
                + "{\"objectId\":\"n3\",\"Title\":\"iOS\",\"Platform\":\"ios\",\"MinVer\":10,\"MaxVer\":40,\"SortOrder\":2},"
                + "{\"objectId\":\"n4\",\"Title\":\"Dev\",\"Platform\":\"\",\"DevOnly\":true,\"MinVer\":10,\"MaxVer\":40,\"SortOrder\":3},"
                + "{\"objectId\":\"n5\",\"Title\":\"Old\",\"Platform\":\"android\",\"MinVer\":10,\"MaxVer\":29,\"SortOrder\":4}]"));
        Longbow longbow = launch(new Intent(Intent.ACTION_MAIN));

        longbow.UpdateNews("android", 30, 0);
        JSONArray news = new JSONObject(awaitNews(null).get(0)).getJSONArray("News");
        assertEquals(2, news.length());
        // n2 comes first because its SortOrder is 5 against n1's 1, and its id is its
        // OverrideNewsId rather than its objectId.
        assertEquals("welcome", news.getJSONObject(0).getString("id"));
        // Popup is expected as the string true, and it is left out when the item has none.
        assertEquals("true", news.getJSONObject(0).getString("Popup"));
        assertEquals("n1", news.getJSONObject(1).getString("id"));
        assertFalse(news.getJSONObject(1).has("Popup"));

        // Clearing the log keeps the first answer out of the second read.
        ShadowLog.clear();
        // With 1 as the third argument, n4 joins; ordered by SortOrder 5, 3, 1, it lands between
        // n2 and n1, at index 1.
        longbow.UpdateNews("android", 30, 1);
        news = new JSONObject(awaitNews(null).get(0)).getJSONArray("News");
        assertEquals("n4", news.getJSONObject(1).getString("id"));
    }

    @Test
    public void failedNewsQuerySendsNothing() throws Exception {
        // The server runs under an application id other than the app's, so the query is expected
        // to fail.
        startParse("another-app");
        Longbow longbow = launch(new Intent(Intent.ACTION_MAIN));
        longbow.UpdateNews("android", 30, 0);
        // A log line starting with "parse exception" ends the wait early, and no NewsUpdated
        // message may have been sent.
        assertEquals(List.of(), awaitNews("parse exception"));
    }

    @Test
    public void internetReachableFollowsTheActiveNetwork() {
        Longbow longbow = launch(new Intent(Intent.ACTION_MAIN));
        assertTrue(longbow.IsInternetReachable());
        ConnectivityManager cm = (ConnectivityManager) longbow.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric starts with an active network; setting null leaves none, so reachability
        // must turn false.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(longbow.IsInternetReachable());
    }

    @Test
    public void emailChooserCarriesAddressesAndAttachmentsPngFirst() {
        Longbow longbow = launch(new Intent(Intent.ACTION_MAIN));
        // The arguments are the recipient, bcc, subject, body, screenshot path, a float, extra
        // files and two message names.
        longbow.EmailSendWithImageAndFiles("to@x.org", "bcc@x.org", "Bug", "Body", "/tmp/shot.png", 0.9f,
                new String[] {"/tmp/a.log", "/tmp/b.cfg"}, "Sent", "Cancelled");
        // Only the chooser is started; the send intent travels inside it as EXTRA_INTENT.
        Intent chooser = shadowOf(longbow).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertArrayEquals(new String[] {"to@x.org"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertArrayEquals(new String[] {"bcc@x.org"}, send.getStringArrayExtra(Intent.EXTRA_BCC));
        assertEquals("Bug", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Body", send.getStringExtra(Intent.EXTRA_TEXT));
        ArrayList<Uri> files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Paths become file URIs, with the screenshot first and then the files in array order.
        assertEquals(List.of(Uri.parse("file:///tmp/shot.png"), Uri.parse("file:///tmp/a.log"), Uri.parse("file:///tmp/b.cfg")), files);
    }

    private AlertDialog editConfig(Longbow longbow, File config) {
        // The dialog only appears once the looper runs, so idle must come before fetching it.
        longbow.EditUserConfig(config.getPath(), "ConfigSaved");
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void editUserConfigSavesOnOkAndKeepsOnCancel() throws Exception {
        Longbow longbow = launch(new Intent(Intent.ACTION_MAIN));
        File config = new File(longbow.getFilesDir(), "user.cfg");
        // The file is written without a trailing newline, yet the dialog is expected to show the
        // line followed by one.
        Files.writeString(config.toPath(), "music=1");

        AlertDialog dialog = editConfig(longbow, config);
        EditText text = (EditText) shadowOf(dialog).getView();
        assertEquals("music=1\n", text.getText().toString());
        text.setText("music=0");
        // Cancel must leave the file as it was and send no ConfigSaved message.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("music=1", Files.readString(config.toPath()));
        assertEquals(List.of(), sent("ConfigSaved"));

        dialog = editConfig(longbow, config);
        ((EditText) shadowOf(dialog).getView()).setText("music=0");
        // OK must write the edited text exactly, leave no file with the .new suffix, and send
        // ConfigSaved once with an empty string.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("music=0", Files.readString(config.toPath()));
        assertFalse(new File(config.getPath() + ".new").exists());
        assertEquals(List.of(""), sent("ConfigSaved"));
    }

    @Test
    public void rotationSettingIsRead() {
        Longbow longbow = launch(new Intent(Intent.ACTION_MAIN));
        // isRotationOn must follow the system auto-rotate setting each time it is read.
        Settings.System.putInt(longbow.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        assertTrue(longbow.isRotationOn());
        Settings.System.putInt(longbow.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        assertFalse(longbow.isRotationOn());
    }

    private static ShadowAlarmManager.ScheduledAlarm fireAlarm(Longbow longbow, String message, float seconds) throws Exception {
        // Schedules the notification, takes the next scheduled alarm and fires its PendingIntent
        // at once instead of advancing the clock, then idles so the posted work runs.
        longbow.notificationCreate(message, seconds);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) longbow.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        alarm.operation.send();
        idle();
        return alarm;
    }

    @Test
    public void alarmPostsNotificationThatOpensLongbow() throws Exception {
        Longbow longbow = launch(new Intent(Intent.ACTION_MAIN));
        long now = SystemClock.elapsedRealtime();
        ShadowAlarmManager.ScheduledAlarm alarm = fireAlarm(longbow, "Your arrows are ready", 2.5f);
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        // 2.5 s becomes 2500 ms after now; the check relies on the clock not moving between
        // reading now and scheduling the alarm.
        assertEquals(now + 2500, alarm.triggerAtTime);

        NotificationManager nm = (NotificationManager) longbow.getSystemService(Context.NOTIFICATION_SERVICE);
        // Both alarms post under id 0, so the second notification replaces the first.
        Notification notification = shadowOf(nm).getNotification(0);
        assertEquals("The Incorruptibles", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your arrows are ready", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.app_icon, notification.getSmallIcon().getResId());
        assertEquals(Uri.parse("android.resource://com.evneza.theincorruptibles/raw/notification"), notification.sound);
        assertEquals(Longbow.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        fireAlarm(longbow, "The gate is open", 1);
        assertEquals("The gate is open", shadowOf(nm).getNotification(0).extras.getString(Notification.EXTRA_TEXT));
        longbow.notificationClearAll();
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void alarmWithoutMessageShowsNothing() throws Exception {
        Longbow longbow = launch(new Intent(Intent.ACTION_MAIN));
        // A null message must post no notification.
        fireAlarm(longbow, null, 1);
        assertEquals(0, shadowOf((NotificationManager) longbow.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void goToBackgroundMovesTheCurrentActivityBack() {
        Longbow longbow = launch(new Intent(Intent.ACTION_MAIN));
        // A static call on the application must move the running activity's task to the back.
        LongbowApplication.GoToBackground();
        assertTrue(shadowOf(longbow).isTaskMovedToBack());
    }

    @Test
    public void localeFactsAndLocaleWithoutCountry() {
        // The default locale is global to the JVM, so it is restored in finally for the other
        // tests.
        Locale saved = Locale.getDefault();
        try {
            Locale.setDefault(Locale.US);
            assertEquals("en_US", LongbowApplication.GetDefaultLocale());
            assertEquals("en", LongbowApplication.GetDefaultLanguage());
            assertEquals("USD", LongbowApplication.GetCurrencyGuess());
            // A locale with a language but no country is expected to make the currency guess
            // throw.
            Locale.setDefault(new Locale("en"));
            assertThrows(IllegalArgumentException.class, LongbowApplication::GetCurrencyGuess);
        } finally {
            Locale.setDefault(saved);
        }
    }
}
