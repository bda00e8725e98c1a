/*
 * Reads the step file line by line and runs each step on one Phone. After every step it prints the
 * newly seen notifications and the overlay and service state, so a whole session can be replayed
 * and watched from a script.
 */
package io.github.alunoadsnoite.focusfeed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.service.notification.StatusBarNotification;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start on this machine: MainActivity launched under Robolectric, driven by the steps in
 * the file named by -Dsteps, one a line:
 *   call METHOD [JSON arguments] | grant | open PACKAGE | wait SECONDS | broadcast ACTION
 * It prints each answer, the notifications posted, and whether the overlay shows and the service runs.
 */
@RunWith(RobolectricTestRunner.class)
public class FocusFeedStart {

    @Test
    public void run() throws Exception {
        Phone phone = new Phone();
        Set<String> printed = new HashSet<>();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("steps")))) {
            // The limit of 3 keeps JSON arguments with spaces whole: call select {"package": "a",
            // "selected": true} splits into call, select and the JSON.
            String[] step = line.trim().split("\\s+", 3);
            // A blank line yields one empty token and is skipped along with # comment lines.
            if (step[0].isEmpty() || step[0].startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            switch (step[0]) {
                case "call":
                    // Without a JSON argument the call gets null, which MainActivity turns into an
                    // empty map.
                    System.out.println(phone.call(step[1], step.length > 2 ? arguments(new JSONObject(step[2])) : null));
                    break;
                case "grant":
                    phone.grant();
                    break;
                case "open":
                    phone.open(step[1]);
                    break;
                case "wait":
                    phone.wait(Integer.parseInt(step[1]));
                    break;
                case "broadcast":
                    phone.broadcast(step[1]);
                    break;
                default:
                    // An unknown step stops the run with an exception rather than being ignored.
                    throw new IllegalArgumentException("Unknown step: " + line);
            }
            // Every active notification is checked after each step; printed holds the tag plus the
            // text, so a notification is shown again only after its title or text changes.
            for (StatusBarNotification posted : shadowOf(phone.notifications()).getActiveNotifications()) {
                Notification notification = posted.getNotification();
                String shown = notification.extras.getString(Notification.EXTRA_TITLE) + ": " + notification.extras.getString(Notification.EXTRA_TEXT);
                if (printed.add(posted.getTag() + shown)) {
                    System.out.println("notification " + shown);
                }
            }
            System.out.println("overlay " + (phone.overlayShown() ? "shown" : "hidden") + ", service " + (phone.service != null ? "running" : "stopped"));
        }
    }

    /**
     * Copies only the top level: nested objects stay JSONObject, and numbers keep the type
     * JSONObject gave them, such as Integer or Double.
     */
    private static Map<String, Object> arguments(JSONObject json) throws Exception {
        Map<String, Object> arguments = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            arguments.put(key, json.get(key));
        }
        return arguments;
    }
}
