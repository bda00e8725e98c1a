/*
 * Calls each method of the "focusfeed" channel through Phone and checks the answer text, which
 * reads "success <json>", "error <code>: <message>" or "not implemented". It also checks the
 * stored progress and whether the blocking service runs.
 */
package io.github.alunoadsnoite.focusfeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

import unnamed.FocusProgress;
import unnamed.FocusProgressManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Phone phone;

    @Before
    public void launch() {
        phone = new Phone();
    }

    /**
     * substring(8) drops the 8 characters of "success ", leaving the JSON of the whole progress.
     */
    private static JSONObject session(String answer) throws Exception {
        assertTrue(answer, answer.startsWith("success "));
        return new JSONObject(answer.substring(8)).getJSONObject("session");
    }

    private static ResolveInfo launcher(String pkg, String label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        // nonLocalizedLabel is what loadLabel returns, so it becomes the name in the answer.
        info.nonLocalizedLabel = label;
        return info;
    }

    @Test
    public void appsListsTheLaunchableAppsButThisOne() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // This app's own entry is registered too, to show that loadInstalledApps leaves it out.
        shadowOf(phone.app.getPackageManager()).addResolveInfoForIntent(intent, launcher(phone.app.getPackageName(), "FocusFeed"));
        shadowOf(phone.app.getPackageManager()).addResolveInfoForIntent(intent, launcher("com.instagram.android", "Instagram"));
        assertEquals("success [{package=com.instagram.android, name=Instagram}]", phone.call("apps", null));
    }

    @Test
    public void selectAndDurationChangeOnlyAnIdleSessionWithinTheirRules() throws Exception {
        assertTrue(phone.call("select", Map.of("package", "com.instagram.android", "selected", true)).contains("\"apps\":{\"com.instagram.android\":true}"));
        // The app's own package and a name with a space are refused, and a missing package gets a
        // message of its own.
        assertEquals("error session_error: Failed requirement.", phone.call("select", Map.of("package", phone.app.getPackageName())));
        assertEquals("error session_error: Failed requirement.", phone.call("select", Map.of("package", "com.a b")));
        assertEquals("error session_error: App ausente", phone.call("select", Map.of()));
        // 59 s is below the duration's lower bound; 90.7 arrives as a Double and is stored as 90.
        assertEquals("error session_error: Failed requirement.", phone.call("duration", Map.of("seconds", 59)));
        assertEquals(90L, session(phone.call("duration", Map.of("seconds", 90.7))).getLong("focusTotalSeconds"));

        phone.grant();
        phone.call("start", Map.of());
        // Once a focus runs, both settings stay locked until the session stops.
        assertEquals("error session_error: Pare o bloqueio antes de alterar a seleção.", phone.call("select", Map.of("package", "com.a", "selected", true)));
        assertEquals("error session_error: Pare a sessão antes de alterar a duração.", phone.call("duration", Map.of("seconds", 120)));
    }

    @Test
    public void startNeedsBothPermissionsAndStartsTheService() throws Exception {
        // Without usage access and the overlay permission nothing starts and no service exists.
        assertEquals("error session_error: Ative acesso ao uso e sobreposição no painel de permissões.", phone.call("start", Map.of()));
        assertNull(phone.service);

        phone.grant();
        // 3601 fails applySession's 1 to 3600 check, whose message is "Failed requirement."
        assertEquals("error session_error: Failed requirement.", phone.call("start", Map.of("seconds", 3601)));
        assertNull(phone.service);
        // The 60 s duration is then what start uses when no seconds are passed.
        phone.call("duration", Map.of("seconds", 60));
        JSONObject session = session(phone.call("start", Map.of()));
        assertEquals("focus", session.getString("phase"));
        assertEquals(60L, session.getLong("focusRemainingSeconds"));
        assertNotNull(phone.service);
        assertTrue(FocusBlockingService.running);
    }

    @Test
    public void pauseOnlyInFocusAndStopKeepsTheDuration() throws Exception {
        assertEquals("error session_error: Não há foco em andamento.", phone.call("pause", Map.of()));
        phone.grant();
        phone.call("duration", Map.of("seconds", 120));
        phone.call("start", Map.of());
        JSONObject paused = session(phone.call("pause", Map.of()));
        assertEquals("paused", paused.getString("phase"));
        // pauseWithNotice zeroes the deadlines, so a paused session counts no time.
        assertEquals(0L, paused.getLong("deadlineElapsed"));
        // Resuming with 30 s keeps the paused id and the total of 120, and runs for 30 s.
        JSONObject resumed = session(phone.call("start", Map.of("seconds", 30)));
        assertEquals(List.of("focus", paused.getString("id"), 120L, 30L), List.of(resumed.getString("phase"), resumed.getString("id"),
                resumed.getLong("focusTotalSeconds"), resumed.getLong("focusRemainingSeconds")));

        // stop clears the id but leaves a full 120 s focus ready.
        JSONObject stopped = session(phone.call("stop", Map.of()));
        assertEquals("idle", stopped.getString("phase"));
        assertEquals("", stopped.getString("id"));
        assertEquals(120L, stopped.getLong("focusTotalSeconds"));
        assertEquals(120L, stopped.getLong("focusRemainingSeconds"));
    }

    @Test
    public void rewardSpendsTheBalanceOnABreak() throws Exception {
        // Stores a fresh progress holding a 300 s balance.
        FocusProgressManager.saveProgress(phone.app, new FocusProgress(300L, 125));
        assertEquals("error session_error: Ative acesso ao uso e sobreposição antes de liberar as redes.", phone.call("reward", Map.of("seconds", 60)));
        phone.grant();
        // 301 exceeds the 300 s balance, and a call without seconds fails the same check.
        assertEquals("error session_error: Saldo de pausa insuficiente.", phone.call("reward", Map.of("seconds", 301)));
        assertEquals("error session_error: Saldo de pausa insuficiente.", phone.call("reward", Map.of()));

        // With no duration set, start uses the default session's 1500 s.
        phone.call("start", Map.of());
        String answer = phone.call("reward", Map.of("seconds", 120));
        JSONObject session = session(answer);
        assertEquals("reward", session.getString("phase"));
        assertTrue(session.getBoolean("resumeFocus"));
        // applyReward rounds the remaining focus up from the deadline, which is still about 1500 s
        // away.
        assertEquals(1500L, session.getLong("focusRemainingSeconds"));
        // 300 - 120 leaves 180 s in the balance.
        assertEquals(180L, new JSONObject(answer.substring(8)).getLong("rewardSeconds"));
        assertNotNull(phone.service);
    }

    @Test
    public void statusAndInitializeAnswerTheValidatedProgress() throws Exception {
        phone.grant();
        phone.call("start", Map.of());
        // The service is destroyed without a stop, so status finds a focus without its monitor and
        // answers it paused with a notice.
        phone.service.destroy();
        phone.service = null;
        JSONObject status = new JSONObject(phone.call("status", null).substring(8));
        assertEquals("paused", status.getJSONObject("session").getString("phase"));
        assertEquals("Monitor interrompido. Foco pausado para evitar contar tempo sem proteção.", status.getString("notice"));

        // A locked session with the overlay permission withdrawn is answered as it is, but no
        // service starts until the permission returns.
        FocusProgressManager.currentProgress.session.phase = "locked";
        ShadowSettings.setCanDrawOverlays(false);
        assertEquals("locked", session(phone.call("initialize", null)).getString("phase"));
        assertNull(phone.service);
        phone.grant();
        phone.call("initialize", null);
        assertNotNull(phone.service);
    }

    @Test
    public void anUnknownMethodIsNotImplemented() throws Exception {
        // An unknown method name gets notImplemented, shown as "not implemented".
        assertEquals("not implemented", phone.call("vibrate", Map.of()));
    }

    /**
     * Throws from startForegroundService to drive the catch path in SessionReplyTask.
     */
    public static class RefusedServiceActivity extends MainActivity {
        @Override
        public ComponentName startForegroundService(Intent service) {
            throw new IllegalStateException("not allowed in the background");
        }
    }

    @Test
    public void aRefusedServiceStartPutsTheProgressBack() throws Exception {
        phone = new Phone(RefusedServiceActivity.class);
        phone.grant();
        assertEquals("error service_error: Não foi possível iniciar o monitor. Tente novamente.", phone.call("start", Map.of()));
        assertEquals("idle", FocusProgressManager.currentProgress.session.phase);
        // Clearing currentProgress makes loadProgress read storage, which also holds idle, so the
        // earlier progress was saved back and not only kept in memory.
        FocusProgressManager.currentProgress = null;
        assertEquals("idle", FocusProgressManager.loadProgress(phone.app).session.phase);
        // The service was never created, so running stays false.
        assertFalse(FocusBlockingService.running);
    }
}
