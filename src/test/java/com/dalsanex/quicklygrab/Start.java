/*
 * Resolves the launcher activity from an ACTION_MAIN, CATEGORY_LAUNCHER intent limited to this
 * package and builds it. It then prints the consent dialog's title, text and both buttons, presses
 * the positive one and prints what was started. It asserts nothing, so it fails only when a step
 * throws, as when no dialog appears.
 */
package com.dalsanex.quicklygrab;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (README): launches the app as Android would, GrabApplication and then the manifest's
 * LAUNCHER activity, with the LeanCloud server replacement running, and prints what the screen
 * shows. Surefire's default run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // The superclass is printed because the running application is TestGrabApplication, whose
        // parent is the app's own class; calling server() here also starts the replacement if it
        // is not yet up.
        System.out.println("App: " + RuntimeEnvironment.getApplication().getClass().getSuperclass().getSimpleName()
                + ", LeanCloud server replacement: " + TestSupport.server().getUrl());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) takes the first match and throws if the package declares no launcher activity.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Robolectric.buildActivity(launcher, launch).setup();
        System.out.println("Screen: " + launcher.getSimpleName());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        System.out.println("Dialog title: " + dialog.getTitleView().getText());
        System.out.println("Dialog text: " + ((android.widget.TextView) dialog.getCustomView().findViewById(R.id.tv_content)).getText());
        System.out.println("Buttons: " + dialog.getActionButton(DialogAction.NEGATIVE).getText()
                + " / " + dialog.getActionButton(DialogAction.POSITIVE).getText());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // A single idle runs only what is already queued on the main thread, so work still running
        // elsewhere can leave no started activity, which is printed as nothing.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("After 同意: " + (next == null ? "nothing" : next.getComponent().getShortClassName()));
    }
}
