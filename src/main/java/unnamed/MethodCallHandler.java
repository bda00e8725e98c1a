/*
 * Serves one channel call from the activity: it loads the saved focus progress, applies the
 * requested action to a working copy, stores the result and replies on the activity's main
 * handler. The apps method only lists installed apps and replies with SessionTask code 1. For the
 * other known methods, the loaded or refreshed progress is snapshotted as previous, so
 * SessionReplyTask receives the before and after states, the Transition and the serialized
 * payload. Unknown methods reply with BackgroundTask, and any exception becomes SessionTask code 2
 * carrying the error.
 */
package unnamed;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.SystemClock;
import android.provider.Settings;

import io.github.alunoadsnoite.focusfeed.FocusBlockingService;
import io.github.alunoadsnoite.focusfeed.MainActivity;

import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Runs a channel method call off the main thread and posts the reply through the activity's main handler.
 */
public final class MethodCallHandler implements Runnable {
    public final ChannelCall call;
    public final MainActivity activity;
    public final Map<String, Object> arguments;
    public final ChannelResult callback;

    public MethodCallHandler(ChannelCall call, MainActivity activity, Map<String, Object> arguments, ChannelResult callback) {
        this.call = call;
        this.activity = activity;
        this.arguments = arguments;
        this.callback = callback;
    }

    @Override
    public final void run() {
        try {
            if (call.method.equals("apps")) {
                List<?> apps = StringUtils.loadInstalledApps(activity);
                activity.mainHandler.post(new SessionTask(1, callback, apps));
                return;
            }

            SessionHolder holder = new SessionHolder();
            if (call.method.equals("initialize") || call.method.equals("status")) {
                // initialize and status read progress through validateProgress; every other method
                // uses loadProgress.
                holder.progress = FocusProgressManager.validateProgress(activity);
            } else {
                holder.progress = FocusProgressManager.loadProgress(activity);
            }
            // While the blocking service runs, refreshed progress replaces whatever was just read.
            if (FocusBlockingService.running) {
                holder.progress = FocusProgressManager.refreshProgress(activity);
            }
            // Keep an untouched copy of the state before the action and work on a separate copy.
            FocusProgress previous = FocusProgressManager.parseProgress(FocusProgressManager.serializeProgress(holder.progress));
            holder.progress = FocusProgressManager.parseProgress(FocusProgressManager.serializeProgress(holder.progress));

            // elapsedRealtime keeps counting through sleep and cannot be changed by the user,
            // unlike wall time. Both clocks and the boot count are handed to SessionUpdater.
            long now = SystemClock.elapsedRealtime();
            long nowWall = System.currentTimeMillis();
            int boot = FocusProgressManager.readBootCount(activity);
            // changed is set only by start, reward, and initialize in the locked phase with both
            // permissions granted.
            Transition transition = new Transition();

            switch (call.method) {
                case "select":
                    if (!StringUtils.isEqual(holder.progress.session.phase, "idle")) {
                        throw new IllegalArgumentException("Pare o bloqueio antes de alterar a seleção.");
                    }
                    Object packageValue = arguments.get("package");
                    String pkg = packageValue instanceof String ? (String) packageValue : null;
                    if (pkg == null) throw new IllegalStateException("App ausente");
                    // The app's own package is rejected, as is any name with characters outside
                    // letters, digits, underscore and dot. For example, "com.example.app" passes
                    // and "com-example" fails.
                    if (pkg.equals(activity.getPackageName()) || !Pattern.compile("[A-Za-z0-9_.]+").matcher(pkg).matches()) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                    Object selectedValue = arguments.get("selected");
                    // A missing or non-boolean value counts as false, so the app is deselected.
                    boolean selected = selectedValue instanceof Boolean ? (Boolean) selectedValue : false;
                    holder.progress.apps.put(pkg, selected);
                    break;
                case "duration":
                    if (!StringUtils.isEqual(holder.progress.session.phase, "idle")) {
                        throw new IllegalArgumentException("Pare a sessão antes de alterar a duração.");
                    }
                    Object secondsValue = arguments.get("seconds");
                    // A non-number becomes 0 and fails the check. Bounds are inclusive, so 60 and
                    // 3600 pass and 59 fails; a double such as 90.7 truncates to 90.
                    long seconds = secondsValue instanceof Number ? ((Number) secondsValue).longValue() : 0L;
                    if (seconds < 60 || seconds > 3600) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                    holder.progress.session.focusTotalSeconds = seconds;
                    holder.progress.session.focusRemainingSeconds = seconds;
                    break;
                case "start":
                    AppOpsManager manager = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
                    // Start requires the usage-stats op to be allowed and overlay permission, but
                    // does not check the current phase.
                    if (manager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), activity.getPackageName()) !=
                            AppOpsManager.MODE_ALLOWED || !Settings.canDrawOverlays(activity)) {
                        throw new IllegalStateException("Ative acesso ao uso e sobreposição no painel de permissões.");
                    }
                    Object startValue = arguments.get("seconds");
                    // Without a numeric seconds argument, start uses the stored focus total.
                    long startSeconds = startValue instanceof Number
                            ? ((Number) startValue).longValue()
                            : holder.progress.session.focusTotalSeconds;
                    SessionUpdater.applySession(holder.progress, startSeconds, now, nowWall, boot);
                    transition.changed = true;
                    break;
                case "pause":
                    if (!StringUtils.isEqual(holder.progress.session.phase, "focus")) {
                        throw new IllegalArgumentException("Não há foco em andamento.");
                    }
                    // The deadlines and reward time are cleared, but focusRemainingSeconds is kept
                    // for resuming.
                    holder.progress.session.phase = "paused";
                    holder.progress.session.deadlineWall = 0L;
                    holder.progress.session.deadlineElapsed = 0L;
                    holder.progress.session.rewardRemainingSeconds = 0L;
                    break;
                case "stop":
                    // Stop works from any phase. It builds a new session whose total and remaining
                    // both equal the previous total, and it clears the notice.
                    long duration = holder.progress.session.focusTotalSeconds;
                    holder.progress.session = new FocusSession(null, duration, duration, 1011);
                    holder.progress.notice = "";
                    break;
                case "reward":
                    AppOpsManager opsManager = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
                    if (opsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), activity.getPackageName()) !=
                            AppOpsManager.MODE_ALLOWED || !Settings.canDrawOverlays(activity)) {
                        throw new IllegalStateException("Ative acesso ao uso e sobreposição antes de liberar as redes.");
                    }
                    Object rewardValue = arguments.get("seconds");
                    // A missing reward amount is passed to applyReward as 0.
                    long rewardSeconds = rewardValue instanceof Number ? ((Number) rewardValue).longValue() : 0L;
                    SessionUpdater.applyReward(holder.progress, rewardSeconds, now, nowWall, boot);
                    transition.changed = true;
                    break;
                case "status":
                    break;
                case "initialize":
                    // Outside the locked phase, or without both permissions, initialize changes
                    // nothing and raises no error.
                    if (!StringUtils.isEqual(holder.progress.session.phase, "locked")) break;
                    AppOpsManager oppManager = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
                    if (oppManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), activity.getPackageName()) !=
                            AppOpsManager.MODE_ALLOWED || !Settings.canDrawOverlays(activity)) {
                        break;
                    }
                    transition.changed = true;
                    break;
                default:
                    // Unknown methods return here, skipping save, events and the session reply.
                    activity.mainHandler.post(new BackgroundTask(callback, 0));
                    return;
            }

            // initialize and status never write progress back.
            if (!CollectionUtils.listOf(new String[]{"initialize", "status"}).contains(call.method)) {
                FocusProgressManager.saveProgress(activity, holder.progress);
            }
            // If a notification fails, the error reply is sent.
            FocusProgressManager.postEvents(activity, holder.progress);
            // The payload is serialized after postEvents, so it reflects the progress as it stands
            // after events are posted.
            String payload = FocusProgressManager.serializeProgress(holder.progress).toString();
            activity.mainHandler.post(new SessionReplyTask(transition, activity, holder, callback, payload, previous));
        } catch (Exception error) {
            // Validation throws from the switch land here before saveProgress runs, so nothing is
            // stored for a rejected action.
            activity.mainHandler.post(new SessionTask(2, callback, error));
        }
    }
}
