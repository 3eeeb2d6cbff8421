package com.belnelor.shopkeeper;

import static com.belnelor.shopkeeper.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.belnelor.shopkeeper.base.util.FileHashUtils;
import com.belnelor.shopkeeper.config.PreferenceStore;
import com.belnelor.shopkeeper.config.WebResourceManager;
import com.belnelor.shopkeeper.view.MainActivity;

import java.io.File;
import java.net.URI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** MainActivity checks the version with the stand-in server; the update branches. */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {

    /**
     * The Robolectric application, refreshed for each test in setUp.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshApp();
        app = RuntimeEnvironment.getApplication();
    }

    private ActivityController<MainActivity> startMain() {
        String index = WebResourceManager.getInstance(app).getIndexUrl();
        return Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("url", index)).setup();
    }

    /** The update dialog (or the update choice) once the check at start has answered. */
    private Dialog dialogAfterCheck() throws Exception {
        // && binds tighter than ||, so an AlertDialog counts even before it shows; instanceof on
        // null is false, so no dialog yet simply keeps waiting.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.rl_web_view_choose) != null
                || ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return ShadowDialog.getLatestDialog();
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void currentVersionSaysLatestOnlyWhenAsked() throws Exception {
        MainActivity main = startMain().get();
        // the check at start shows its loading dialog, then nothing
        waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());
        // Asking for the result makes the same check report that the version is the latest.
        main.setShowResult(true);
        waitFor(() -> app.getString(R.string.latest_version).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void webBundleUpdateInstallsAndReopensMain() throws Exception {
        // Set before MainActivity starts, because the check runs at start; 1.0.1 is above the
        // bundled 1.0.0, so the web choose dialog appears.
        System.setProperty("standin.web.version", "1.0.1");
        ActivityController<MainActivity> controller = startMain();
        Dialog dialog = dialogAfterCheck();
        dialog.findViewById(R.id.btn_web_view_choose_update).performClick();
        Intent[] reopened = new Intent[1];
        // A one-slot array because a lambda may only capture effectively final locals.
        waitFor(() -> (reopened[0] = nextStarted()) != null);
        String url = reopened[0].getStringExtra("url");
        assertTrue(url, url.endsWith("/webview/loan-V1.0.1/index.html"));
        assertTrue(new File(URI.create(url)).isFile());
        assertEquals("1.0.1", PreferenceStore.getInstance(app).getWebVersion());
        // newIntent hands the intent to the running activity instead of building a new one; it
        // must then load the new URL.
        controller.newIntent(reopened[0]);
        assertEquals(url, shadowOf(AppTestSupport.webViewOf(controller.get())).getLastLoadedUrl());
        // the newer downloaded bundle is the index from now on
        assertEquals(url, WebResourceManager.getInstance(app).getIndexUrl());

        // the same bundle downloaded again stays installed
        String webDir = new File(URI.create(url)).getParentFile().getParent();
        // The MD5 is read from the zip already in the web directory, so it matches; a second
        // install must return the same index URL and keep the file.
        assertEquals(url, WebResourceManager.getInstance(app).downloadAndInstall(app.getString(R.string.setting_web_bundle_url)
                + "loan-V1.0.1.zip", "1.0.1", "loan-V1.0.1.zip", FileHashUtils.getMd5(webDir, "loan-V1.0.1.zip"), (max, progress) -> { }));
        assertTrue(new File(URI.create(url)).isFile());
    }

    @Test
    public void wrongMd5IsRefused() throws Exception {
        System.setProperty("standin.web.version", "1.0.1");
        // The check's MD5 no longer matches the download, so the bundle must be refused.
        System.setProperty("standin.web.badSign", "true");
        startMain();
        dialogAfterCheck().findViewById(R.id.btn_web_view_choose_update).performClick();
        waitFor(() -> ShadowToast.showedToast(app.getString(R.string.file_invalid)));
        // After the refusal the dialog closes, nothing is reopened, no version is stored and the
        // index stays on V1.0.0.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(nextStarted());
        assertNull(PreferenceStore.getInstance(app).getWebVersion());
        assertTrue(WebResourceManager.getInstance(app).getIndexUrl().endsWith("/loan-V1.0.0/index.html"));
    }

    @Test
    public void appUpdateDownloadsTheApkForTheInstaller() throws Exception {
        // An app version above the installed one gets the AlertDialog instead of the web choose
        // dialog.
        System.setProperty("standin.app.version", "4.8.0");
        ActivityController<MainActivity> controller = startMain();
        AlertDialog dialog = (AlertDialog) dialogAfterCheck();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = nextStarted()) != null);
        Intent update = started[0];
        assertEquals("com.belnelor.shopkeeper.update", update.getAction());
        String apkUrl = update.getStringExtra("com.belnelor.shopkeeper.update.url");
        assertTrue(apkUrl, apkUrl.endsWith("/download/apk/shopkeeper-4.8.0.apk"));

        // The update intent goes back to MainActivity, which downloads the APK into the external
        // cache and then asks the installer to view it.
        controller.newIntent(update);
        Intent[] install = new Intent[1];
        waitFor(() -> (install[0] = nextStarted()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        File apk = new File(app.getExternalCacheDir(), "download/shopkeeper-4.8.0.apk");
        assertTrue(apk.length() > 0);
    }

    @Test
    public void olderDownloadedBundleGivesWayToTheBundledOne() {
        PreferenceStore prefs = PreferenceStore.getInstance(app);
        // A stored 0.9.5 is older than the bundled 1.0.0, so getIndexUrl falls back to the bundled
        // index and clears the stored version.
        prefs.setWebName("loan-V0.9.5.zip");
        prefs.setWebVersion("0.9.5");
        String index = WebResourceManager.getInstance(app).getIndexUrl();
        assertTrue(index, index.endsWith("/loan-V1.0.0/index.html"));
        assertNull(prefs.getWebVersion());
    }
}
