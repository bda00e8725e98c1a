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

/**
 * Keeps focus progress as JSON in SharedPreferences "focusfeed_progress" under "progress_v2", with
 * a static in-memory copy. Session phases are idle, focus, paused, reward and locked.
 */
public final class FocusProgressManager {

    /**
     * Filled by loadProgress, and replaced by saveProgress only after a successful commit.
     * loadProgress hands out this same object, so callers that change it change the cached copy
     * directly.
     */
    public static FocusProgress currentProgress;
    // Tempo (elapsedRealtime) do último save, para evitar gravações excessivas.
    public static long lastSaveElapsed;

    /**
     * A single worker thread, so tasks submitted here run one at a time in submission order.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    // Lê o progresso e avança a sessão conforme o tempo decorrido.
    public static FocusProgress refreshProgress(Context context) {
        // Calling getClass() throws NullPointerException on a null context before anything is
        // read.
        context.getClass();
        final FocusProgress loadProgress = loadProgress(context);
        // The phase and event count from before any changes let the save check below spot a
        // transition.
        String mode = loadProgress.session.phase; // Phase old
        int size = loadProgress.events.size(); // Events old

        // Grace only matters while the service is not running. Once the service runs, the window
        // is cleared so a later stop is not covered by it.
        if (FocusBlockingService.running) {
            loadProgress.session.launchGraceElapsed = 0L; // Set 0 grace if running.
        }

        final long nowElapsed = SystemClock.elapsedRealtime();
        final long nowWall = System.currentTimeMillis();
        final int currentBoot = readBootCount(context);

        final ArrayList<FocusAppItem> events = loadProgress.events;
        final FocusSession session = loadProgress.session;

        if (SessionUpdater.hasActiveSession(session)) {

            // Deadlines use elapsedRealtime, which restarts at boot, so after a reboot they mean
            // nothing. The session is paused, except when it is already locked.
            if (session.boot != currentBoot && !StringUtils.isEqual(session.phase, "locked")) {
                SessionUpdater.pauseWithNotice(loadProgress, "Celular reiniciado. O foco foi pausado; nenhum crédito foi gerado durante a interrupção.");
            } else {
                if (StringUtils.isEqual(session.phase, "reward")) {
                    // Rounds up to whole seconds and is clamped at 0. For example, 1500 ms left
                    // gives 2 s, 1 ms left gives 1 s, and a passed deadline gives 0.
                    long rem_reward = Math.max(0L, (session.deadlineElapsed - nowElapsed + 999L) / 1000L);
                    session.rewardRemainingSeconds = rem_reward;

                    if (rem_reward <= 0L) {
                        // deadlineWall is part of the id, so each reward period of the same
                        // session gets its own event id.
                        String eventIdReward = "reward-" + session.id + "-" + session.deadlineWall;
                        events.add(new FocusAppItem(eventIdReward, "Pausa encerrada", "Seu tempo de pausa acabou!"));
                        // The phase becomes focus here, so the focus block below checks it in this
                        // same call.
                        session.phase = session.resumeFocus ? "focus" : "locked";
                        if (session.resumeFocus) {
                            // The deadlines move past the reward end by the focus time that was
                            // left. For example, 300 s remaining moves both deadlines 300000 ms
                            // later.
                            long extension = session.focusRemainingSeconds * 1000L;
                            session.deadlineElapsed += extension;
                            session.deadlineWall += extension;
                            session.resumeFocus = false;
                        }
                    }
                }
                // This is deliberately not an else branch, so a reward that just ended with
                // resumeFocus is checked here at once.
                if (StringUtils.isEqual(session.phase, "focus")) {
                    long rem_focus = Math.max(0L, (session.deadlineElapsed - nowElapsed + 999L) / 1000L);
                    session.focusRemainingSeconds = rem_focus;

                    if (rem_focus == 0L) {
                        // The credited set makes crediting happen once per session id. A repeated
                        // call for the same id skips the credit but still resets the phase.
                        if (loadProgress.credited.add(session.id)) {
                            
                            // The reward is one fifth of the focus time, using integer division.
                            // For example, 1500 s gives 300 s and 7 s gives 1 s.
                            long reward_credit = session.focusTotalSeconds / 5L;
                            loadProgress.rewardSeconds += reward_credit;

                            // The day key comes from the wall-clock deadline in the default time
                            // zone. Locale.US keeps the digits ASCII.
                            DateFormat dailySdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                            String dateMapKey = dailySdf.format(new Date(session.deadlineWall));
                            Long oldDailyVal = loadProgress.focusByDay.get(dateMapKey);
                            loadProgress.focusByDay.put(dateMapKey, (oldDailyVal != null ? oldDailyVal.longValue() : 0L) + session.focusTotalSeconds);

                            String focusEventId = "focus-" + session.id;
                            String formattedReward;

                            // Formata a recompensa em minutos e segundos.
                            long minutes = reward_credit / 60L;
                            long seconds = reward_credit % 60L;

                            // For example, 300 s gives "5 min" and 90 s gives "1 min 30 s".
                            if (seconds == 0L) {
                                formattedReward = minutes + " min";
                            } else {
                                formattedReward = minutes + " min " + seconds + " s";
                            }

                            String descMsg = "Foco concluído! Você ganhou " + formattedReward + ".";
                            events.add(new FocusAppItem(focusEventId, "Foco concluído!", descMsg));
                        }
                        loadProgress.session.phase = "idle";
                        loadProgress.session.deadlineElapsed = 0L;
                        loadProgress.session.deadlineWall = 0L;
                        loadProgress.notice = "Foco concluído. Recompensa adicionada ao saldo.";
                    }
                }
            }
        }

        // Evita regravar o disco quando nada mudou nos últimos 5 s.
        if (!StringUtils.isEqual(mode, loadProgress.session.phase) || size != loadProgress.events.size() || SystemClock.elapsedRealtime() - lastSaveElapsed >= 5000L) {
            saveProgress(context, loadProgress);
        }

        return loadProgress;
    }

    // Lê boot count do Android para saber se o celular reiniciou.
    public static int readBootCount(Context context) {
        // Falls back to 0 when the setting is missing. The result is compared with session.boot to
        // detect a restart.
        context.getClass();
        return Settings.Global.getInt(context.getContentResolver(), "boot_count", 0);
    }

    // Serializa progresso completo em JSON versionado.
    public static JSONObject serializeProgress(FocusProgress progress) {
        // JSONException is rethrown unchecked through sneakyThrow.
        try {
            progress.getClass();
            // parseProgress only accepts version 2.
            JSONObject json = new JSONObject()
                    .put("version", 2)
                    .put("apps", new JSONObject(Objects.requireNonNull(progress.apps)))
                    .put("rewardSeconds", progress.rewardSeconds)
                    .put("focusByDay", new JSONObject(Objects.requireNonNull(progress.focusByDay)))
                    .put("credited", new JSONArray(kotlin.collections.CollectionsKt.toList(progress.credited)))
                    .put("notice", progress.notice);
            // Events are written in list order.
            ArrayList<JSONObject> eventsJson = new ArrayList<>(progress.events.size());
            int size = progress.events.size();
            int i = 0;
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
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Each rule that is broken reaches Preconditions.illegalArgument. credited, events, notice and
     * launchGraceElapsed may be missing and get defaults.
     */
    public static FocusProgress parseProgress(JSONObject json) throws JSONException {
        if (json.getInt("version") != 2) {
            Preconditions.illegalArgument("Versão de progresso incompatível.");
            return null;
        }

        LinkedHashMap<String, Boolean> apps = new LinkedHashMap<>();
        JSONObject jappsObj = json.getJSONObject("apps");
        Iterator<String> adKeys = jappsObj.keys();
        while (adKeys.hasNext()) {
            String k = adKeys.next();
            Object val = jappsObj.get(k);
            // getBoolean would also accept the strings "true" and "false". This check only allows
            // real JSON booleans.
            if (!(val instanceof Boolean)) {
                Preconditions.illegalArgument("Failed requirement.");
                return null;
            }
            apps.put(k, jappsObj.getBoolean(k));
        }

        LinkedHashMap<String, Long> dailyFocus = new LinkedHashMap<>();
        JSONObject dailyObj = json.getJSONObject("focusByDay");
        Iterator<String> dFocusKeys = dailyObj.keys();
        while (dFocusKeys.hasNext()) {
            String k = dFocusKeys.next();
            long val = dailyObj.getLong(k);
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

        if (!CollectionUtils.setOf(new String[]{"idle", "focus", "paused", "reward", "locked"}).contains(session.phase)) {
            Preconditions.illegalArgument("Failed requirement.");
            return null;
        }

        // focusTotalSeconds must lie between 1 and 3600, at most one hour. The remaining counters
        // must not be negative.
        if (session.focusRemainingSeconds < 0L || !(1L <= session.focusTotalSeconds && session.focusTotalSeconds < 3601L) || session.rewardRemainingSeconds < 0L) {
            Preconditions.illegalArgument("Failed requirement.");
            return null;
        }

        JSONArray creditJs = json.optJSONArray("credited");
        if (creditJs == null) creditJs = new JSONArray();

        // A LinkedHashSet drops duplicate ids and keeps their first-seen order.
        LinkedHashSet<String> credSet = new LinkedHashSet<>();
        int c_it = 0;
        while(c_it < creditJs.length()) {
            credSet.add(creditJs.getString(c_it));
            c_it++;
        }

        JSONArray eventsJs = json.optJSONArray("events");
        if (eventsJs == null) eventsJs = new JSONArray();

        ArrayList<FocusAppItem> eventsList = new ArrayList<>();
        int et_it = 0;
        while(et_it < eventsJs.length()) {
            JSONObject ev_item = eventsJs.getJSONObject(et_it);
            eventsList.add(new FocusAppItem(
                Objects.requireNonNull(ev_item.getString("id")),
                Objects.requireNonNull(ev_item.getString("title")),
                Objects.requireNonNull(ev_item.getString("message"))
            ));
            et_it++;
        }

        return new FocusProgress(
            apps,
            rewards,
            dailyFocus,
            session,
            credSet,
            eventsList,
            json.optString("notice", "")
        );
    }

    // Carrega progresso, migra v1 para v2 e mantém cache em memória.
    public static FocusProgress loadProgress(Context context) {
        // The cached copy comes first, then v2, then a migrated v1, then a fresh default.
        try {
            context.getClass();
            FocusProgress currentProgress2 = currentProgress;
            if (currentProgress2 != null) {
                return currentProgress2;
            }

            String v2Json = context.getSharedPreferences("focusfeed_progress", 0).getString("progress_v2", null);
            // The v1 value is only used when no v2 value exists. v1 is never removed, but it is
            // ignored once a v2 save has happened.
            String v1Json = context.getSharedPreferences("focusfeed_progress", 0).getString("progress_v1", null);

            FocusProgress progress2 = null;

            if (v2Json != null) {
                progress2 = parseProgress(new JSONObject(v2Json));
            } else if (v1Json != null) {
                JSONObject jsonObject = new JSONObject(v1Json);
                if (jsonObject.getInt("version") != 1) {
                    Preconditions.illegalArgument("Versão de progresso incompatível.");
                    return null;
                }

                // Only rewardSeconds is taken from the top level of v1.
                FocusProgress focusProgress3 = new FocusProgress(jsonObject.getLong("rewardSeconds"), 125);
                if (focusProgress3.rewardSeconds < 0L) {
                    Preconditions.illegalArgument("Failed requirement.");
                    return null;
                }

                // v1 keyed apps by display name, and these are mapped to package names. Names
                // other than these three are dropped.
                Map<String, String> map = SessionUpdater.mapOf(new AppEntry("Instagram", "com.instagram.android"), new AppEntry("TikTok", "com.zhiliaoapp.musically"), new AppEntry("YouTube", "com.google.android.youtube"));

                JSONObject jappsObj = jsonObject.getJSONObject("apps");
                Iterator<String> adKeys = jappsObj.keys();
                while (adKeys.hasNext()) {
                    String k = adKeys.next();
                    String appName = map.get(k);
                    if (appName != null) {
                        boolean bypassVal = jappsObj.getBoolean(k);
                        focusProgress3.apps.put(appName, bypassVal);
                    }
                }

                JSONObject dailyObj = jsonObject.getJSONObject("focusByDay");
                Iterator<String> dFocusKeys = dailyObj.keys();
                while (dFocusKeys.hasNext()) {
                    String k = dFocusKeys.next();
                    long val = dailyObj.getLong(k);
                    // Same non-negative rule as v2.
                    if (val < 0L) {
                        Preconditions.illegalArgument("Failed requirement.");
                        return null;
                    }
                    focusProgress3.focusByDay.put(k, val);
                }
                progress2 = focusProgress3;
            } else {
                progress2 = new FocusProgress(0L, 127);
            }

            // A migrated or default result is only cached here. It reaches disk as v2 on the next
            // saveProgress.
            currentProgress = progress2;
            return progress2;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Valida sessão restaurada e pausa se o monitor não estiver mais protegendo.
    public static FocusProgress validateProgress(Context context) {
        context.getClass();
        final FocusProgress progress = loadProgress(context);
        if (CollectionUtils.setOf(new String[]{"focus", "reward"}).contains(progress.session.phase)) {
            final boolean isRunning = FocusBlockingService.running;
            
            if (!isRunning) {
                // launchGraceElapsed is an elapsedRealtime deadline. It counts as valid only when
                // 1 to 10000 ms remain. For example, now+4000 passes, while 0, a passed deadline
                // or one over 10 s ahead fails.
                final long graceLeft = progress.session.launchGraceElapsed - SystemClock.elapsedRealtime();
                final boolean graceOk = 1L <= graceLeft && graceLeft < 10001L;
                final boolean bootOk = progress.session.boot == readBootCount(context);
                
                if (!bootOk || !graceOk) {
                    final String msg = progress.session.boot != readBootCount(context)
                            ? "Celular reiniciado. Retome o foco pausado quando estiver pronto."
                            : "Monitor interrompido. Foco pausado para evitar contar tempo sem proteção.";
                    SessionUpdater.pauseWithNotice(progress, msg);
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

        boolean isSuccess = context.getSharedPreferences("focusfeed_progress", 0).edit()
                .putString("progress_v2", serializeProgress(progress).toString())
                .commit();

        if (isSuccess) {
            currentProgress = progress;
            lastSaveElapsed = SystemClock.elapsedRealtime();
        } else {
            Preconditions.illegalState("Não foi possível salvar o progresso.");
        }
    }

    // Relança exceções verificadas sem declará-las.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked exception leave without being declared. The declared
        // return value is never produced.
        throw (T) thrown;
    }
}
