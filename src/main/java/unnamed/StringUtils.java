/*
 * Helpers for null-safe equality, Kotlin's uninitialized-property error, the list of launcher apps
 * and the app's single notification channel.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class StringUtils {
    public static boolean isEqual(Object first, Object second) {
        // Null equals only null; otherwise the first value's equals decides, so isEqual(null,
        // "paused") is false.
        return first == null ? second == null : first.equals(second);
    }

    // Throws UninitializedPropertyAccessException for the property that was never set.
    public static void failMissing(String property) {
        Intrinsics.throwUninitializedPropertyAccessException(property);
    }

    // Each launchable app but this one, once, as its package and name.
    public static List<Map<String, String>> loadInstalledApps(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        LinkedHashMap<String, Map<String, String>> apps = new LinkedHashMap<>();
        // An app with several launcher activities appears once, under the label of its first one,
        // in the order the package manager returns them.
        for (ResolveInfo info : packageManager.queryIntentActivities(launcher, 0)) {
            String pkg = info.activityInfo.packageName;
            // This app's own package is never listed.
            if (!pkg.equals(context.getPackageName())) {
                apps.putIfAbsent(pkg, SessionUpdater.mapOf(new AppEntry("package", pkg), new AppEntry("name", info.loadLabel(packageManager).toString())));
            }
        }
        // A new list copied from the map's values, in first-seen order.
        return new ArrayList<>(apps.values());
    }

    // All of the app's notifications go through the one "focusfeed" channel.
    public static Notification.Builder newNotification(Context context, String title, String text) {
        // Creating the channel on every call costs nothing extra, because recreating an existing
        // channel with the same values does nothing.
        context.getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel("focusfeed", "FocusFeed", NotificationManager.IMPORTANCE_DEFAULT));
        return new Notification.Builder(context, "focusfeed")
                .setSmallIcon(android.R.drawable.ic_lock_idle_lock)
                .setContentTitle(title)
                .setContentText(text);
    }

    // The item's id is the notification's tag, so a repeated item replaces its notification.
    public static void postNotification(Context context, FocusAppItem item) {
        // With the id fixed at 0, the tag alone tells one notification from another.
        context.getSystemService(NotificationManager.class).notify(item.id, 0, newNotification(context, item.title, item.message).build());
    }
}
