/*
 * Starts a local ParseServer loaded with the news stubs, launches the Longbow activity from a
 * deep-link intent, and asks it for the version and the news. It then drives the main looper until
 * a Unity log line reports the news update, and prints every UnitySendMessage line logged under
 * the Unity tag. The server is stopped whether or not a step throws.
 */
package com.evneza.theincorruptibles;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Paths;

import standin.ParseServer;

/**
 * The app's start: Longbow under Robolectric (the Android host here), launched with a deep link,
 * then asked for its version and for the news, which the Parse stand-in serves from stubs/news.json.
 * It prints what reached the engine.
 */
@RunWith(RobolectricTestRunner.class)
public class LongbowStart {

    @Test
    public void start() throws Exception {
        ParseServer parse = new ParseServer(RuntimeEnvironment.getApplication().getString(R.string.parse_app_id));
        // The stub file is read whole as UTF-8 and served as the NewsItem2 rows; a missing file or
        // malformed JSON fails the test before the server starts.
        parse.add("NewsItem2", new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/news.json")), "UTF-8")));
        parse.start(RuntimeEnvironment.getApplication().getString(R.string.parse_server));
        try {
            Intent deepLink = new Intent(Intent.ACTION_VIEW, Uri.parse("theincorruptibles://event/winter?from=start"));
            Longbow longbow = Robolectric.buildActivity(Longbow.class, deepLink).setup().get();
            longbow.UpdateVersion();
            longbow.UpdateNews("android", 34, 0);
            // Polls at most 200 times, 50 ms apart, so roughly ten seconds; each pass idles the
            // main looper so that posted work runs. If no line ever contains .NewsUpdated:, the
            // loop simply ends and the logs are printed anyway.
            for (int i = 0; i < 200 && ShadowLog.getLogsForTag("Unity").stream().noneMatch(l -> l.msg.contains(".NewsUpdated:")); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            System.out.println("What reached the engine:");
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
                if (item.msg.startsWith("UnitySendMessage")) {
                    System.out.println("  " + item.msg);
                }
            }
        } finally {
            parse.stop();
        }
    }
}
