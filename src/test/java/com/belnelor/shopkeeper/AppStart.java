package com.belnelor.shopkeeper;

import static com.belnelor.shopkeeper.AppTestSupport.waitFor;
import static com.belnelor.shopkeeper.AppTestSupport.webViewOf;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.belnelor.shopkeeper.config.PreferenceStore;
import com.belnelor.shopkeeper.config.SignatureVerifier;
import com.belnelor.shopkeeper.view.guide.GuideActivity;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start command (mvn -B test -Dtest=AppStart): runs the app in Robolectric with the stand-in
 * server from its launcher activity and prints each screen that comes up. The signature check
 * closes the unsigned build at the splash; the run then goes on behind the check where the splash
 * would go (the guide on a first start, then the main page).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    private Application app;

    @Test
    public void start() throws Exception {
        AppTestSupport.freshApp();
        app = RuntimeEnvironment.getApplication();
        System.out.println("\n=== Shopkeeper start (stand-in server on " + standin.StandInServer.BASE + ")");

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The package's first launcher activity is taken as the splash. get(0) throws if none is
        // declared.
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        Activity splash = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class)).setup().get();
        print(splash);
        // Runs the main looper until the splash finishes itself, for up to 20 s.
        waitFor(splash::isFinishing);
        // Null means the splash finished without starting any activity.
        Intent next = shadowOf(app).getNextStartedActivity();
        System.out.println("    signature valid: " + SignatureVerifier.getInstance(app).isSignatureValid()
                + " -> the splash closed" + (next == null ? " without opening a screen (Robolectric's package is unsigned)" : ""));

        System.out.println("\n--- behind the signature check, where the splash would go (first start: "
                + PreferenceStore.getInstance(app).isShowGuide() + ")");
        // Built directly, because in this run the splash does not open the guide.
        ActivityController<GuideActivity> guideController = Robolectric.buildActivity(GuideActivity.class).setup();
        Activity guide = guideController.get();
        print(guide);
        ViewPager pager = guide.findViewById(R.id.vp_guide);
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            // Without smooth scrolling the page switches at once, so its texts can be printed
            // right away.
            pager.setCurrentItem(page, false);
            System.out.print("    page " + (page + 1) + " of " + pager.getAdapter().getCount() + ":");
            printTexts(guide);
        }
        guide.findViewById(R.id.btn_guide_next).performClick();
        guideController.pause();
        Intent main = shadowOf(app).getNextStartedActivity();

        Activity mainActivity = Robolectric.buildActivity(
                Class.forName(main.getComponent().getClassName()).asSubclass(Activity.class), main).setup().get();
        print(mainActivity);
        WebView webView = webViewOf(mainActivity);
        String url = shadowOf(webView).getLastLoadedUrl();
        System.out.println("    WebView loads: " + url);
        // Expects a file: URL. A URL with any other scheme makes URI/File throw.
        String html = new String(Files.readAllBytes(new File(URI.create(url)).toPath()), "UTF-8");
        // The head is removed first so its title and scripts are not printed. Tags then become
        // spaces and whitespace is collapsed.
        System.out.println("    page text: " + html.replaceAll("(?s)<head>.*</head>", "").replaceAll("<[^>]+>", " ")
                .replaceAll("\\s+", " ").trim());
        // Waits until a dialog has been shown and then dismissed, which ends the version check.
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        System.out.println("    version check with the stand-in server answered: "
                + (org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == null ? "current, nothing to show"
                : org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        System.out.println("=== end\n");
    }

    private void print(Activity activity) {
        System.out.print("\n[screen] " + activity.getClass().getName() + ":");
        printTexts(activity);
    }

    private void printTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println(texts.isEmpty() ? " (no text)" : " " + String.join(" | ", texts));
    }

    private void collect(View view, List<String> texts) {
        // A hidden view is skipped together with its whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add("\"" + ((TextView) view).getText() + "\"");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
