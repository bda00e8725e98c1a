/*
 * Robolectric tests of FocusProgressManager's storage and timing rules. The manager caches the
 * loaded FocusProgress in the static currentProgress and the last save time in lastSaveElapsed, so
 * reset clears both, plus FocusBlockingService.running, before each test. Tests plant a session
 * through cached() and move the shadow clock to drive refreshProgress and validateProgress. Data
 * is stored in the focusfeed_progress preferences under progress_v2; progress_v1 is read only for
 * migration.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.provider.Settings;

import io.github.alunoadsnoite.focusfeed.FocusBlockingService;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class FocusProgressManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        FocusProgressManager.currentProgress = null;
        FocusProgressManager.lastSaveElapsed = 0L;
        FocusBlockingService.running = false;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("focusfeed_progress", 0);
    }

    // A cached progress whose session is in phase with secondsLeft to its deadline.
    private FocusProgress cached(String phase, long secondsLeft) {
        // Both deadlines lie secondsLeft ahead, in elapsed and in wall time, and the boot is the
        // current one, so no reboot is seen unless a test changes it.
        FocusProgress progress = new FocusProgress(0L, 127);
        progress.session = new FocusSession("s1", phase, 1500L, secondsLeft, 0L, SystemClock.elapsedRealtime() + secondsLeft * 1000L,
                System.currentTimeMillis() + secondsLeft * 1000L, FocusProgressManager.readBootCount(context), false, 0L);
        FocusProgressManager.currentProgress = progress;
        return progress;
    }

    @Test
    public void savedProgressLoadsBackFromItsJson() throws Exception {
        FocusProgress progress = new FocusProgress(42L, 125);
        progress.apps.put("com.instagram.android", true);
        progress.focusByDay.put("2026-12-15", 1500L);
        progress.credited.add("s0");
        progress.events.add(new FocusAppItem("e1", "Título", "Mensagem"));
        progress.notice = "aviso";
        FocusProgressManager.saveProgress(context, progress);
        // Saving also replaces the cache, so load returns the same object until the cache is
        // cleared.
        assertSame(progress, FocusProgressManager.loadProgress(context));

        FocusProgressManager.currentProgress = null;
        FocusProgress loaded = FocusProgressManager.loadProgress(context);
        // The reload is checked by comparing the serialized JSON of both objects.
        assertEquals(FocusProgressManager.serializeProgress(progress).toString(), FocusProgressManager.serializeProgress(loaded).toString());
        assertEquals(42L, loaded.rewardSeconds);
    }

    @Test
    public void v1IsMigratedAndNothingStoredGivesTheDefault() throws Exception {
        // With nothing stored, load gives an idle default with a 1500 second focus and does not
        // write progress_v2.
        FocusProgress fresh = FocusProgressManager.loadProgress(context);
        assertEquals(0L, fresh.rewardSeconds);
        assertEquals("idle", fresh.session.phase);
        assertEquals(1500L, fresh.session.focusTotalSeconds);
        assertFalse(prefs().contains("progress_v2"));

        FocusProgressManager.currentProgress = null;
        // v1 stored display names. Migration maps the known names to package ids with their flags,
        // drops the unknown name, and keeps the reward and day totals as longs.
        prefs().edit().putString("progress_v1", "{\"version\":1,\"rewardSeconds\":90,"
                + "\"apps\":{\"Instagram\":true,\"TikTok\":false,\"Orkut\":true},\"focusByDay\":{\"2026-12-01\":600}}").commit();
        FocusProgress migrated = FocusProgressManager.loadProgress(context);
        assertEquals(90L, migrated.rewardSeconds);
        assertEquals(Map.of("com.instagram.android", true, "com.zhiliaoapp.musically", false), migrated.apps);
        assertEquals(Map.of("2026-12-01", 600L), migrated.focusByDay);
    }

    @Test
    public void parseProgressRefusesBrokenRules() throws Exception {
        String good = FocusProgressManager.serializeProgress(new FocusProgress(0L, 127)).toString();
        // The unaltered JSON must parse, so each failure below is caused by a single replaced
        // fragment.
        FocusProgressManager.parseProgress(new JSONObject(good));
        String[][] breaks = {
                {"\"version\":2", "\"version\":1"},
                {"\"apps\":{}", "\"apps\":{\"com.a\":\"true\"}"},
                {"\"rewardSeconds\":0", "\"rewardSeconds\":-1"},
                {"\"focusByDay\":{}", "\"focusByDay\":{\"2026-12-01\":-5}"},
                {"\"phase\":\"idle\"", "\"phase\":\"running\""},
                {"\"focusTotalSeconds\":1500", "\"focusTotalSeconds\":3601"},
                {"\"focusTotalSeconds\":1500", "\"focusTotalSeconds\":0"},
                {"\"rewardRemainingSeconds\":0", "\"rewardRemainingSeconds\":-1"},
        };
        for (String[] change : breaks) {
            String broken = good.replace(change[0], change[1]);
            // This guards against a fragment that no longer occurs, which would let the test pass
            // without breaking anything.
            assertNotEquals(change[0], good, broken);
            assertThrows(broken, IllegalArgumentException.class, () -> FocusProgressManager.parseProgress(new JSONObject(broken)));
        }
    }

    @Test
    public void finishedFocusCreditsOnceAndGoesIdle() {
        FocusProgress progress = cached("focus", 1L);
        // The day key comes from the deadline's wall time in yyyy-MM-dd, matching the key the
        // credit is stored under.
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(progress.session.deadlineWall));
        // One second reaches the deadline; the 1500 second focus credits 300 seconds of reward.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        FocusProgressManager.refreshProgress(context);
        assertEquals("idle", progress.session.phase);
        assertEquals(300L, progress.rewardSeconds);
        assertEquals(Long.valueOf(1500L), progress.focusByDay.get(day));
        assertEquals("focus-s1", progress.events.get(0).id);
        assertEquals("Foco concluído! Você ganhou 5 min.", progress.events.get(0).message);
        assertEquals("Foco concluído. Recompensa adicionada ao saldo.", progress.notice);

        // Setting the phase back to focus tests the second pass: session s1 is already credited,
        // so neither the reward nor the events grow, and the credit was saved.
        progress.session.phase = "focus";
        FocusProgressManager.refreshProgress(context);
        assertEquals("idle", progress.session.phase);
        assertEquals(300L, progress.rewardSeconds);
        assertEquals(1, progress.events.size());
        FocusProgressManager.currentProgress = null;
        assertEquals(300L, FocusProgressManager.loadProgress(context).rewardSeconds);
    }

    @Test
    public void endedRewardResumesTheFocusLeftOrLocks() {
        FocusProgress progress = cached("reward", 0L);
        progress.session.focusRemainingSeconds = 300L;
        progress.session.resumeFocus = true;
        // A reward ending now with 300 seconds of focus left resumes focus, with a deadline of the
        // reward end plus 300000 ms.
        long rewardEnd = progress.session.deadlineElapsed;
        FocusProgressManager.refreshProgress(context);
        assertEquals("focus", progress.session.phase);
        assertEquals(rewardEnd + 300000L, progress.session.deadlineElapsed);
        assertEquals(300L, progress.session.focusRemainingSeconds);
        assertEquals("Pausa encerrada", progress.events.get(0).title);

        // Without resumeFocus, as cached() sets it, the ended reward locks.
        progress = cached("reward", 0L);
        FocusProgressManager.refreshProgress(context);
        assertEquals("locked", progress.session.phase);
    }

    @Test
    public void aChangedBootPausesTheRunningSession() {
        FocusProgress progress = cached("focus", 600L);
        // A boot count one higher means a reboot: the running session pauses and its deadline is
        // cleared to 0.
        Settings.Global.putInt(context.getContentResolver(), "boot_count", progress.session.boot + 1);
        FocusProgressManager.refreshProgress(context);
        assertEquals("paused", progress.session.phase);
        assertEquals(0L, progress.session.deadlineElapsed);
        assertTrue(progress.notice.startsWith("Celular reiniciado. O foco foi pausado"));
    }

    @Test
    public void refreshSavesOnAChangeOrAfterFiveSeconds() {
        FocusProgress progress = cached("focus", 600L);
        FocusProgressManager.saveProgress(context, progress);
        // After the prefs are cleared, an unchanged refresh within five seconds of the last save
        // writes nothing; at five seconds it saves again.
        prefs().edit().clear().commit();
        FocusProgressManager.refreshProgress(context);
        assertFalse(prefs().contains("progress_v2"));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        FocusProgressManager.refreshProgress(context);
        assertTrue(prefs().contains("progress_v2"));
    }

    @Test
    public void aSessionThatLostItsMonitorIsPaused() {
        FocusProgress progress = cached("focus", 600L);
        // While the launch grace lasts, a focus session without a running service is left alone.
        // When the 4 seconds pass, it is paused and saved at once.
        progress.session.launchGraceElapsed = SystemClock.elapsedRealtime() + 4000L;
        FocusProgressManager.validateProgress(context);
        assertEquals("focus", progress.session.phase);

        ShadowSystemClock.advanceBy(Duration.ofSeconds(4));
        FocusProgressManager.validateProgress(context);
        assertEquals("paused", progress.session.phase);
        assertEquals("Monitor interrompido. Foco pausado para evitar contar tempo sem proteção.", progress.notice);
        assertTrue(prefs().contains("progress_v2"));

        // A reward with no focus left after a reboot locks instead of pausing, with the reboot
        // notice.
        progress = cached("reward", 60L);
        progress.session.focusRemainingSeconds = 0L;
        progress.session.boot += 1;
        FocusProgressManager.validateProgress(context);
        assertEquals("locked", progress.session.phase);
        assertEquals("Celular reiniciado. Retome o foco pausado quando estiver pronto.", progress.notice);
    }
}
