/*
 * A manual runner that boots the app's entry screen under Robolectric and prints the first thing
 * it shows, either the next screen with its extras or an update dialog, polling the simulated
 * clock for up to 20 seconds.
 */
package com.telberio.videoplus.ipai;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric, in the launcher's part: resolves the manifest's MAIN/LAUNCHER
 * activity, starts it, lets its version check and its 500 ms pass, and prints what it opened next.
 * Not a test (surefire does not pick it up); run it as the README says.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void start() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        // The intent gets the resolved component, as a real launch would deliver it.
        main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        @SuppressWarnings("unchecked")
        Class<Activity> launcher = (Class<Activity>) Class.forName(info.activityInfo.name);
        Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
        System.out.println("Started " + info.activityInfo.name);
        // 200 steps of 100 ms give the simulated clock 20 seconds; the real 50 ms pauses give
        // background work time between steps.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                System.out.println("Opened " + next.getComponent().getClassName() + " " + next.getExtras());
                return;
            }
            // Progress dialogs are also AlertDialogs, so they are excluded to catch only a prompt
            // waiting on the user.
            if (ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)) {
                AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
                // A visible negative button means the user may skip the update; without it the
                // prompt is reported as forced.
                boolean soft = dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility() == View.VISIBLE;
                System.out.println((soft ? "Soft" : "Forced") + " update prompt: " + shadowOf(dialog).getMessage());
                return;
            }
            Thread.sleep(50);
        }
        System.out.println("Nothing opened after the splash");
    }
}
