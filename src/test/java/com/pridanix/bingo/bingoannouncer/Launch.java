/*
 * Starts the app's launcher activity inside Robolectric and prints a text dump of its first
 * screen. The activity class is looked up from the manifest's launch intent rather than named in
 * the code. print then walks the content view depth-first and writes one line for each TextView.
 */
package com.pridanix.bingo.bingoannouncer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start here: launches, inside Robolectric, the activity that the manifest declares as
 * launcher and prints what its first screen shows. Not a test: run it with
 * mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch
{
    @Test
    public void start() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        // The package manager resolves the manifest's main launcher entry. If there is none, this
        // gives null and the next line fails with a NullPointerException.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the declared launcher is not an Activity.
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        System.out.println("Launched " + launcher.getSimpleName() + ", first screen:");
        // android.R.id.content is the frame that holds the inflated layout, so the window decor is
        // left out.
        print(activity.findViewById(android.R.id.content));
    }

    private static void print(View view)
    {
        // Only TextView leaves are printed. Other views that are not groups, such as the ad
        // banner, are skipped silently.
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
        }
        else if (view instanceof TextView)
        {
            // getResourceEntryName throws Resources.NotFoundException for a TextView that has no
            // id, so every printed view must carry one.
            String line = "  " + view.getResources().getResourceEntryName(view.getId())
                    + ": \"" + ((TextView) view).getText() + "\"" + (view.isEnabled() ? "" : " (disabled)");
            // CompoundButton extends TextView, so a checkbox reaches this branch and gets its
            // checked state appended.
            if (view instanceof CompoundButton)
                line += ((CompoundButton) view).isChecked() ? " [checked]" : " [unchecked]";
            System.out.println(line);
        }
    }
}
