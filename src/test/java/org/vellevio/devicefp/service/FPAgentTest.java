package org.vellevio.devicefp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.vellevio.devicefp.AnalyseDataTask;
import org.vellevio.devicefp.CipherUtil;
import org.vellevio.devicefp.EncodeUtil;
import org.vellevio.devicefp.exception.FPException;
import org.vellevio.devicefp.inter.FPCallback;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FPAgentTest {
    private Application app;
    private String url;
    private ServiceController<FPService> service;
    /**
     * Keyed by callback flag: a later answer with the same flag replaces an earlier one until
     * await takes it out.
     */
    private final Map<String, Map<String, String>> results = new ConcurrentHashMap<>();
    private final FPCallback cb = (flag, result) -> results.put(flag, result);

    @Before
    public void setUp() throws Exception {
        // The server must be up before any test triggers an upload.
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        // R.string.setting_fp_server_url; R's package com.belnelor is not compiled yet
        url = app.getString(app.getResources().getIdentifier("setting_fp_server_url", "string", app.getPackageName()));
        // the library keeps its state in statics, which outlive one test
        FPAgent.setBinder(null);
        FPAgent.setCallbackValue(null);
        FPAgent.setRootUrlValue(null);
        FPService.callback = null;
        FPService.rootUrl = null;
        // Leftover cached answers would be handed to the next callback set, as
        // callbackSetLateGetsCachedAnswers relies on.
        FPService.cachedResult = FPService.cachedEvent = FPService.cachedMessage = FPService.cachedData = null;
        service = Robolectric.buildService(FPService.class).create();
        // Binds go to this controller's binder, so the agent talks to the same service instance
        // that pump drives.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FPService.class), service.get().onBind(null));
    }

    /** Hands started intents to the service, as the system would, and runs the main looper's work. */
    private void pump() throws InterruptedException {
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            service.withIntent(i).startCommand(0, 1);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Gives work running off the main looper time to finish before the next round.
        Thread.sleep(20);
    }

    private Map<String, String> await(String flag) throws InterruptedException {
        // Polls for up to 20 s, then the assert names the flag that never came.
        for (long end = System.currentTimeMillis() + 20000; !results.containsKey(flag) && System.currentTimeMillis() < end; ) {
            pump();
        }
        assertTrue("no " + flag, results.containsKey(flag));
        // Removed, so a later await for the same flag waits for a new answer.
        return results.remove(flag);
    }

    private String eventLocEnrst(Integer scene, String user) throws InterruptedException {
        FPAgent.onEvent(app, scene, user);
        Map<String, String> answer = await("EVENT");
        assertEquals("0", answer.get("code"));
        // split takes a regex, so the pipe is escaped; only the part before the first "|" is
        // returned.
        return answer.get("locEnrst").split("\\|")[0];
    }

    @Test
    public void initCollectsAndTellsSdkReady() throws Exception {
        FPAgent.setCallback(cb);
        FPAgent.init(app, "APP01", url);
        Map<String, String> ready = await("SDK_READY");
        assertEquals(32, ready.get("id_smart").length());
        assertTrue(FPService.getFpInfoMap().containsKey("model"));
        assertTrue(FPService.isInitDone());
    }

    @Test
    public void sceneEventAnswersEvent() throws Exception {
        FPAgent.setCallback(cb);
        FPAgent.init(app, "APP01", url);
        FPAgent.onEvent(app, 7, " u1 ", "s1", null, null, "A9", "1.0");
        Map<String, String> answer = await("EVENT");
        assertEquals("0", answer.get("code"));
        assertEquals("7", answer.get("sceNum"));
        assertEquals("A9", answer.get("applyId"));
        assertTrue(answer.get("serNum").startsWith("APP01|1|"));
        assertEquals(answer.get("serNum"), answer.get("fpSerialNum"));
    }

    @Test
    public void loginRecordsLastLoginAndTellsLogin() throws Exception {
        FPAgent.setCallback(cb);
        FPAgent.init(app, "APP01", url);
        FPAgent.onEvent(app, 1, "u1");
        String serNum = await("EVENT").get("serNum");
        FPAgent.onLogin(app, 1);
        assertEquals("1", await("LOGIN").get("loginRst"));
        SharedPreferences prefs = app.getSharedPreferences("org.vellevio.devicefp", 0);
        // The user name is kept as the MD5 of the name plus "qwerty", never as given.
        assertEquals(EncodeUtil.md5("u1qwerty"), prefs.getString("LastUserName", null));
        assertEquals(1, prefs.getInt("LastLoginResult", -1));
        assertEquals("V2.2.12.0", prefs.getString("LastSdkVersion", null));
        assertEquals(serNum, prefs.getString("LastSerialNum", null));
    }

    @Test
    public void trackDataIsUploaded() throws Exception {
        FPAgent.setCallback(cb);
        FPAgent.init(app, "APP01", url);
        FPAgent.sendTrackData(app, "page=home", "s1", null, null, "A9", null);
        Map<String, String> answer = await("TRACK");
        assertEquals("0", answer.get("code"));
        assertEquals("page=home", answer.get("trackData"));
        assertEquals("s1", answer.get("serNum1"));
    }

    @Test
    public void setRootUrlMovesUploads() throws Exception {
        FPAgent.setCallback(cb);
        FPAgent.init(app, "APP01", StandInServer.BASE + "/nowhere");
        // The trailing slashes are dropped, giving back url. The init URL leads nowhere, so the
        // event below only succeeds if the new root is used.
        FPAgent.setRootUrl(app, url + "//");
        // The root URL reaches the service through a started intent, so it must be pumped before
        // it is read.
        pump();
        assertEquals(url, FPService.getServerUrl());
        FPAgent.onEvent(app, 1, "u1");
        assertEquals("0", await("EVENT").get("code"));
    }

    @Test
    public void locEnrstFollowsSceneAndLastLogin() throws Exception {
        FPAgent.setCallback(cb);
        FPAgent.init(app, "APP01", url);
        // Worked sequence: no login yet gives 3. After a failed login (0), the same user gives 5,
        // another user gives 4, and scene 0 gives 2.
        assertEquals("3", eventLocEnrst(1, "u1"));
        FPAgent.onLogin(app, 0);
        await("LOGIN");
        assertEquals("5", eventLocEnrst(1, "u1"));
        assertEquals("4", eventLocEnrst(1, "u2"));
        assertEquals("2", eventLocEnrst(0, "u2"));
    }

    @Test
    public void chkCodeLeavesOutMissingSceneAndLocFlag() throws Exception {
        // The task runs without init, so the service's URL and callback are set by hand.
        FPService.rootUrl = url;
        FPService.callback = cb;
        AnalyseDataTask task = new AnalyseDataTask();
        task.setLocalFlag(4);
        task.setSceneTs(1L);
        task.setSerialNumber("S1");
        task.setLocEnrst("3|1");
        task.run();
        Map<String, String> answer = await("EVENT");
        assertEquals("0", answer.get("code"));
        // No scene number was set, so sceNum comes back empty instead of missing.
        assertEquals("", answer.get("sceNum"));
    }

    @Test
    public void callbackSetLateGetsCachedAnswers() throws Exception {
        FPAgent.init(app, "APP01", url);
        FPAgent.onEvent(app, 1, "u1");
        FPAgent.onLogin(app, 1);
        // With no callback set, answers are cached rather than delivered, so the loop waits on the
        // cache. The login arrives last and is what cachedMessage holds.
        for (long end = System.currentTimeMillis() + 20000; FPService.cachedEvent == null && System.currentTimeMillis() < end; ) {
            pump();
        }
        assertEquals("LOGIN", FPService.cachedMessage);
        // Setting the callback hands over the cached answers at once, with no pump, and clears the
        // cache.
        FPAgent.setCallback(cb);
        assertEquals("0", results.get("EVENT").get("code"));
        assertEquals("1", results.get("LOGIN").get("loginRst"));
        assertNull(FPService.cachedEvent);
        assertNull(FPService.cachedMessage);
    }

    @Test
    public void uploadIsRetriedUntilAccepted() throws Exception {
        FPService.callback = cb;
        String payload = CipherUtil.encrypt("{\"trackData\":\"t\"}", "YOUR_AES_KEY_16B");
        Timer timer = new Timer();
        // A refused upload leaves the timer usable, so this schedule must not throw.
        FPService.uploadTrackData(payload, timer, 1, StandInServer.BASE + "/fp/sdkData/refused.json");
        timer.schedule(new TimerTask() {
            public void run() {
            }
        }, 60000);
        FPService.uploadTrackData(payload, timer, 1, url + "/sdkData/track.json");
        // Once an upload is accepted the timer no longer takes tasks, and java.util.Timer throws
        // IllegalStateException.
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            public void run() {
            }
        }, 60000));
        assertEquals("t", await("TRACK").get("trackData"));
    }

    @Test
    public void wrongInputThrows() {
        // Each call breaks one input rule: empty app id, null scene, login result 2, and a URL of
        // slashes only.
        assertThrows(FPException.class, () -> FPAgent.init(app, "", url));
        assertThrows(FPException.class, () -> FPAgent.onEvent(app, null, "u1"));
        assertThrows(FPException.class, () -> FPAgent.onLogin(app, 2));
        assertThrows(FPException.class, () -> FPAgent.setRootUrl(app, "///"));
    }
}
