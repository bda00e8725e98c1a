/*
 * Keeps the focus-timer progress in one FocusProgress object, cached in currentProgress and stored
 * as versioned JSON in the "focusfeed_progress" preferences. That progress holds app choices, the
 * reward balance, per-day focus totals, the session, credited session ids, queued events and a
 * notice. loadProgress fills the cache from the v2 record, migrates a v1 record, or builds a
 * default. saveProgress writes v2 synchronously and updates the cache only on success.
 * refreshProgress advances the session against elapsed-realtime deadlines, validateProgress pauses
 * unprotected sessions, and postEvents drains queued events into notifications. Callers mutate the
 * cached object in place, so changes are visible to every caller before they are saved.
 */
package unnamed;

import android.content.Context;
import android.os.SystemClock;
import android.provider.Settings;

import io.github.alunoadsnoite.focusfeed.FocusBlockingService;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FocusProgressManager {

    /**
     * Null until the first load. After that, loadProgress returns this same object without reading
     * disk.
     */
    public static FocusProgress currentProgress;
    // Tempo (elapsedRealtime) do último save, para evitar gravações excessivas.
    public static long lastSaveElapsed;

    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    // Lê o progresso e avança a sessão conforme o tempo decorrido.
    public static FocusProgress refreshProgress(Context context) {
        // Acts as a null check: a null context throws NullPointerException here.
        context.getClass();
        final FocusProgress progress = loadProgress(context);
        // The phase and event count are snapshotted so the save check at the end can tell whether
        // anything visible changed.
        String previousPhase = progress.session.phase;
        int previousEventCount = progress.events.size();

        // Once the monitor is running, the launch grace is cleared to 0. If the monitor later
        // stops, validateProgress sees no grace left and pauses at once.
        if (FocusBlockingService.running) {
            progress.session.launchGraceElapsed = 0L;
        }

        final long nowElapsed = SystemClock.elapsedRealtime();
        final long nowWall = System.currentTimeMillis();
        final int currentBoot = readBootCount(context);

        final ArrayList<FocusAppItem> events = progress.events;
        final FocusSession session = progress.session;

        if (SessionUpdater.hasActiveSession(session)) {

            // elapsedRealtime restarts at boot, so deadlines stored under another boot count
            // cannot be compared. Any active session except a locked one is paused instead.
            if (session.boot != currentBoot && !StringUtils.isEqual(session.phase, "locked")) {
                SessionUpdater.pauseWithNotice(progress, "Celular reiniciado. O foco foi pausado; nenhum crédito foi gerado durante a interrupção.");
            } else {
                if (StringUtils.isEqual(session.phase, "reward")) {
                    // Ceiling division to whole seconds, clamped at 0. For example, 1500 ms left
                    // gives (1500+999)/1000 = 2, 1 ms gives 1, and a passed deadline gives 0.
                    long rewardLeft = Math.max(0L, (session.deadlineElapsed - nowElapsed + 999L) / 1000L);
                    session.rewardRemainingSeconds = rewardLeft;

                    if (rewardLeft <= 0L) {
                        // Including deadlineWall gives each break of the same session a distinct
                        // event id.
                        String eventIdReward = "reward-" + session.id + "-" + session.deadlineWall;
                        events.add(new FocusAppItem(eventIdReward, "Pausa encerrada", "Seu tempo de pausa acabou!"));
                        session.phase = session.resumeFocus ? "focus" : "locked";
                        if (session.resumeFocus) {
                            // Focus was frozen during the break, so the focus deadline moves to
                            // the break's end plus the focus seconds still owed. For example, 300
                            // s remaining makes focus end 300000 ms after the break deadline.
                            long extension = session.focusRemainingSeconds * 1000L;
                            session.deadlineElapsed += extension;
                            session.deadlineWall += extension;
                            session.resumeFocus = false;
                        }
                    }
                }
                // This is a separate if, not else-if, so a session that just left its break is
                // checked as focus in the same call.
                if (StringUtils.isEqual(session.phase, "focus")) {
                    long focusLeft = Math.max(0L, (session.deadlineElapsed - nowElapsed + 999L) / 1000L);
                    session.focusRemainingSeconds = focusLeft;

                    if (focusLeft == 0L) {
                        // add returns false for an id already in the set, so each session id earns
                        // its reward only once.
                        if (progress.credited.add(session.id)) {
                            
                            // The reward is one fifth of the planned focus, using integer
                            // division: 1500 s gives 300 s, and 1499 s gives 299 s.
                            long rewardCredit = session.focusTotalSeconds / 5L;
                            progress.rewardSeconds += rewardCredit;

                            // The day key comes from the wall-clock deadline, in the default time
                            // zone. Locale.US keeps the digits ASCII so keys stay comparable.
                            DateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                            String day = dayFormat.format(new Date(session.deadlineWall));
                            Long dayTotal = progress.focusByDay.get(day);
                            progress.focusByDay.put(day, (dayTotal != null ? dayTotal.longValue() : 0L) + session.focusTotalSeconds);

                            String focusEventId = "focus-" + session.id;
                            String formattedReward;

                            // Formata a recompensa em minutos e segundos.
                            long minutes = rewardCredit / 60L;
                            // For example, 299 s becomes "4 min 59 s", while 300 s becomes just "5
                            // min".
                            long seconds = rewardCredit % 60L;

                            if (seconds == 0L) {
                                formattedReward = minutes + " min";
                            } else {
                                formattedReward = minutes + " min " + seconds + " s";
                            }

                            String descMsg = "Foco concluído! Você ganhou " + formattedReward + ".";
                            events.add(new FocusAppItem(focusEventId, "Foco concluído!", descMsg));
                        }
                        // The session returns to idle with zeroed deadlines whether or not the
                        // credit was new.
                        progress.session.phase = "idle";
                        progress.session.deadlineElapsed = 0L;
                        progress.session.deadlineWall = 0L;
                        progress.notice = "Foco concluído. Recompensa adicionada ao saldo.";
                    }
                }
            }
        }

        // Evita regravar o disco quando nada mudou nos últimos 5 s.
        if (!StringUtils.isEqual(previousPhase, progress.session.phase) || previousEventCount != progress.events.size() || SystemClock.elapsedRealtime() - lastSaveElapsed >= 5000L) {
            // lastSaveElapsed starts at 0, so the first refresh in a process saves unless the
            // device booted less than 5 s ago.
            saveProgress(context, progress);
        }

        return progress;
    }

    // Lê boot count do Android para saber se o celular reiniciou.
    public static int readBootCount(Context context) {
        context.getClass();
        // Returns 0 when the setting is absent. The session's stored boot then also reads 0, so
        // the reboot check never differs.
        return Settings.Global.getInt(context.getContentResolver(), "boot_count", 0);
    }

    // Serializa progresso completo em JSON versionado.
    public static JSONObject serializeProgress(FocusProgress progress) {
        try {
            progress.getClass();
            // Version 2 here must match the version that parseProgress accepts.
            JSONObject json = new JSONObject()
                    .put("version", 2)
                    .put("apps", new JSONObject(Objects.requireNonNull(progress.apps)))
                    .put("rewardSeconds", progress.rewardSeconds)
                    .put("focusByDay", new JSONObject(Objects.requireNonNull(progress.focusByDay)))
                    .put("credited", new JSONArray(kotlin.collections.CollectionsKt.toList(progress.credited)))
                    .put("notice", progress.notice);
            ArrayList<JSONObject> eventsJson = new ArrayList<>(progress.events.size());
            int size = progress.events.size();
            int i = 0;
            // Each event becomes an object with id, title and message, in list order.
            while (i < size) {
                FocusAppItem event = progress.events.get(i);
                i++;
                eventsJson.add(new JSONObject()
                        .put("id", event.id)
                        .put("title", event.title)
                        .put("message", event.message));
            }
            return json
                    .put("events", new JSONArray(eventsJson))
                    .put("session", new JSONObject()
                            .put("id", progress.session.id)
                            .put("phase", progress.session.phase)
                            .put("focusTotalSeconds", progress.session.focusTotalSeconds)
                            .put("focusRemainingSeconds", progress.session.focusRemainingSeconds)
                            .put("rewardRemainingSeconds", progress.session.rewardRemainingSeconds)
                            .put("deadlineElapsed", progress.session.deadlineElapsed)
                            .put("deadlineWall", progress.session.deadlineWall)
                            .put("boot", progress.session.boot)
                            .put("resumeFocus", progress.session.resumeFocus)
                            .put("launchGraceElapsed", progress.session.launchGraceElapsed));
        } catch (Throwable thrown) {
            // Any failure, including checked JSONException, is rethrown unchecked.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Rebuilds progress from a v2 record. Each invalid value is sent to
     * Preconditions.illegalArgument instead of being stored.
     */
    public static FocusProgress parseProgress(JSONObject json) throws JSONException {
        // Only version 2 is read here; v1 records are migrated in loadProgress.
        if (json.getInt("version") != 2) {
            Preconditions.illegalArgument("Versão de progresso incompatível.");
            return null;
        }

        LinkedHashMap<String, Boolean> apps = new LinkedHashMap<>();
        JSONObject appsJson = json.getJSONObject("apps");
        Iterator<String> appKeys = appsJson.keys();
        while (appKeys.hasNext()) {
            String k = appKeys.next();
            Object val = appsJson.get(k);
            // Values must be real JSON booleans. A string such as "true" is rejected even though
            // getBoolean alone would accept it.
            if (!(val instanceof Boolean)) {
                Preconditions.illegalArgument("Failed requirement.");
                return null;
            }
            apps.put(k, appsJson.getBoolean(k));
        }

        LinkedHashMap<String, Long> dailyFocus = new LinkedHashMap<>();
        JSONObject focusByDayJson = json.getJSONObject("focusByDay");
        Iterator<String> dayKeys = focusByDayJson.keys();
        while (dayKeys.hasNext()) {
            String k = dayKeys.next();
            long val = focusByDayJson.getLong(k);
            // Negative per-day totals are rejected, matching the v1 migration check.
            if (val < 0L) {
                Preconditions.illegalArgument("Failed requirement.");
                return null;
            }
            dailyFocus.put(k, val);
        }

        long rewards = json.getLong("rewardSeconds");
        if (rewards < 0L) {
            Preconditions.illegalArgument("Failed requirement.");
            return null;
        }

        JSONObject sesObj = json.getJSONObject("session");
        FocusSession session = new FocusSession(
            Objects.requireNonNull(sesObj.getString("id")),
            Objects.requireNonNull(sesObj.getString("phase")),
            sesObj.getLong("focusTotalSeconds"),
            sesObj.getLong("focusRemainingSeconds"),
            sesObj.getLong("rewardRemainingSeconds"),
            sesObj.getLong("deadlineElapsed"),
            sesObj.getLong("deadlineWall"),
            sesObj.getInt("boot"),
            sesObj.getBoolean("resumeFocus"),
            sesObj.optLong("launchGraceElapsed", 0L)
        );

        // Any phase outside these five values makes the record invalid.
        if (!CollectionUtils.setOf(new String[]{"idle", "focus", "paused", "reward", "locked"}).contains(session.phase)) {
            Preconditions.illegalArgument("Failed requirement.");
            return null;
        }

        // focusTotalSeconds must lie between 1 and 3600, so 3601 is rejected. Remaining focus and
        // reward seconds must not be negative.
        if (session.focusRemainingSeconds < 0L || !(1L <= session.focusTotalSeconds && session.focusTotalSeconds < 3601L) || session.rewardRemainingSeconds < 0L) {
            Preconditions.illegalArgument("Failed requirement.");
            return null;
        }

        // credited and events are optional; a missing array yields an empty collection.
        JSONArray creditedJson = json.optJSONArray("credited");
        if (creditedJson == null) creditedJson = new JSONArray();

        LinkedHashSet<String> credited = new LinkedHashSet<>();
        int index = 0;
        while(index < creditedJson.length()) {
            credited.add(creditedJson.getString(index));
            index++;
        }

        JSONArray eventsJson = json.optJSONArray("events");
        if (eventsJson == null) eventsJson = new JSONArray();

        ArrayList<FocusAppItem> eventsList = new ArrayList<>();
        int eventIndex = 0;
        while(eventIndex < eventsJson.length()) {
            JSONObject eventJson = eventsJson.getJSONObject(eventIndex);
            eventsList.add(new FocusAppItem(
                Objects.requireNonNull(eventJson.getString("id")),
                Objects.requireNonNull(eventJson.getString("title")),
                Objects.requireNonNull(eventJson.getString("message"))
            ));
            eventIndex++;
        }

        return new FocusProgress(
            apps,
            rewards,
            dailyFocus,
            session,
            credited,
            eventsList,
            json.optString("notice", "")
        );
    }

    // Carrega progresso, migra v1 para v2 e mantém cache em memória.
    public static FocusProgress loadProgress(Context context) {
        try {
            context.getClass();
            // A cache hit returns immediately, so preferences are read at most once per process
            // unless the cache is never set.
            FocusProgress cached = currentProgress;
            if (cached != null) {
                return cached;
            }

            // If both keys exist, v2 wins and the v1 record is ignored.
            String v2Json = context.getSharedPreferences("focusfeed_progress", Context.MODE_PRIVATE).getString("progress_v2", null);
            String v1Json = context.getSharedPreferences("focusfeed_progress", Context.MODE_PRIVATE).getString("progress_v1", null);

            FocusProgress progress = null;

            if (v2Json != null) {
                progress = parseProgress(new JSONObject(v2Json));
            } else if (v1Json != null) {
                JSONObject jsonObject = new JSONObject(v1Json);
                if (jsonObject.getInt("version") != 1) {
                    Preconditions.illegalArgument("Versão de progresso incompatível.");
                    return null;
                }

                // Only the reward balance is carried over from v1 at this point.
                FocusProgress migrated = new FocusProgress(jsonObject.getLong("rewardSeconds"), 125);
                if (migrated.rewardSeconds < 0L) {
                    Preconditions.illegalArgument("Failed requirement.");
                    return null;
                }

                // v1 stored apps under display names, which are mapped to package names here; any
                // name not in this map is dropped.
                Map<String, String> map = SessionUpdater.mapOf(new AppEntry("Instagram", "com.instagram.android"), new AppEntry("TikTok", "com.zhiliaoapp.musically"), new AppEntry("YouTube", "com.google.android.youtube"));

                JSONObject appsJson = jsonObject.getJSONObject("apps");
                Iterator<String> appKeys = appsJson.keys();
                while (appKeys.hasNext()) {
                    String k = appKeys.next();
                    String packageName = map.get(k);
                    if (packageName != null) {
                        boolean selected = appsJson.getBoolean(k);
                        migrated.apps.put(packageName, selected);
                    }
                }

                JSONObject focusByDayJson = jsonObject.getJSONObject("focusByDay");
                Iterator<String> dayKeys = focusByDayJson.keys();
                while (dayKeys.hasNext()) {
                    String k = dayKeys.next();
                    long val = focusByDayJson.getLong(k);
                    if (val < 0L) {
                        Preconditions.illegalArgument("Failed requirement.");
                        return null;
                    }
                    migrated.focusByDay.put(k, val);
                }
                progress = migrated;
            } else {
                // With no stored record at all, progress starts with a zero reward balance.
                progress = new FocusProgress(0L, 127);
            }

            // The result is cached before any save. The first save writes the v2 key, after which
            // the v1 record is no longer read.
            currentProgress = progress;
            return progress;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Valida sessão restaurada e pausa se o monitor não estiver mais protegendo.
    public static FocusProgress validateProgress(Context context) {
        context.getClass();
        final FocusProgress progress = loadProgress(context);
        if (CollectionUtils.setOf(new String[]{"focus", "reward"}).contains(progress.session.phase)) {
            if (!FocusBlockingService.running) {
                // launchGraceElapsed is an elapsedRealtime deadline. The grace counts only while 1
                // to 10000 ms remain. For example, 8000 ms ahead passes, but an expired value or
                // one more than 10 s ahead fails.
                final long graceLeft = progress.session.launchGraceElapsed - SystemClock.elapsedRealtime();
                final boolean graceOk = 1L <= graceLeft && graceLeft < 10001L;
                final boolean bootOk = progress.session.boot == readBootCount(context);
                
                if (!bootOk || !graceOk) {
                    // A changed boot count picks the reboot message. Otherwise the cause was the
                    // monitor stopping or the grace running out.
                    final String msg = progress.session.boot != readBootCount(context)
                            ? "Celular reiniciado. Retome o foco pausado quando estiver pronto."
                            : "Monitor interrompido. Foco pausado para evitar contar tempo sem proteção.";
                    SessionUpdater.pauseWithNotice(progress, msg);
                    // The pause is saved at once so it survives a process restart.
                    saveProgress(context,progress);
                }
            }
        }
        return progress;
    }

    // Grava JSON v2 e atualiza cache em memória apenas após confirmação.
    public static void saveProgress(Context context, FocusProgress progress) {
        context.getClass();
        progress.getClass();

        boolean isSuccess = context.getSharedPreferences("focusfeed_progress", Context.MODE_PRIVATE).edit()
                .putString("progress_v2", serializeProgress(progress).toString())
                .commit();

        if (isSuccess) {
            currentProgress = progress;
            lastSaveElapsed = SystemClock.elapsedRealtime();
        } else {
            Preconditions.illegalState("Não foi possível salvar o progresso.");
        }
    }

    // Posts the pending events as notifications, then clears them and saves. Iterates over a copy
    // of the list. If postNotification throws, later items are skipped and the list is not cleared.
    public static void postEvents(Context context, FocusProgress progress) {
        ArrayList<FocusAppItem> events = progress.events;
        if (!events.isEmpty()) {
            for (FocusAppItem item : kotlin.collections.CollectionsKt.toList(events)) {
                StringUtils.postNotification(context, item);
            }
            events.clear();
            saveProgress(context, progress);
        }
    }

    // Relança exceções verificadas sem declará-las.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased at runtime, so checked exceptions pass through. The
        // declared return type only lets callers write throw sneakyThrow(...), and the method
        // never returns.
        throw (T) thrown;
    }
}
