/*
 * Drives the Bingo activity as a user would, by clicking buttons, answering the new-game dialog
 * and toggling the sound box. Each check reads the visible TextViews, the last text handed to the
 * shadowed TextToSpeech, the latest toast and the stored preferences. Launches within one test
 * share the same preferences file, so a later launch sees what an earlier one saved. This is how
 * continueGame and the sound setting are tested across relaunches.
 */
package com.pridanix.bingo.bingoannouncer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.Menu;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** One test a job of the activity, each launching Bingo with its real layout, menu and theme. */
@RunWith(RobolectricTestRunner.class)
public class BingoTest
{
    private Bingo launch()
    {
        // setup() runs create, start and resume, so the activity is visible and its intro has
        // already been spoken.
        return Robolectric.buildActivity(Bingo.class).setup().get();
    }

    private static void answerNewGame(Bingo activity, int button)
    {
        activity.findViewById(R.id.newGame).performClick();
        // The click must open the confirmation dialog. Its message is asserted here so that a
        // wrong dialog fails loudly.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Start a new game?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        // Work that is posted from the dialog button runs only when the main looper is idled, so
        // the assertions that follow would otherwise see the old state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Bingo activity, int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean enabled(Bingo activity, int id)
    {
        return activity.findViewById(id).isEnabled();
    }

    private static String spoken(Bingo activity)
    {
        // This reads the activity's tts field directly. That field is also set to null later, to
        // simulate speech failing.
        return shadowOf(activity.tts).getLastSpokenText();
    }

    private static SharedPreferences saved(Bingo activity)
    {
        // This is the preferences file the activity saves the game and the sound flag to, with the
        // name used as it stands.
        return activity.getSharedPreferences("com.pridanix.bingoannouncer.bingo.Winnetou", Context.MODE_PRIVATE);
    }

    @Test
    public void startShowsTheTitleAndSpeaksTheIntro()
    {
        Bingo activity = launch();
        assertTrue(text(activity, R.id.currentNumber).startsWith("Bin"));
        assertEquals("", text(activity, R.id.sequence));
        assertTrue(enabled(activity, R.id.newGame));
        assertFalse(enabled(activity, R.id.continueGame));
        assertFalse(enabled(activity, R.id.nextNumber));
        assertFalse(enabled(activity, R.id.repeat));
        assertTrue(((CheckBox) activity.findViewById(R.id.soundCheckBox)).isChecked());
        // The intro is spoken as soon as the activity launches, before any click.
        assertEquals("Bingo Announcer by Example Studio", spoken(activity));
        assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
    }

    @Test
    public void newGameStartsOnlyOnYes()
    {
        Bingo activity = launch();
        answerNewGame(activity, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(text(activity, R.id.currentNumber).startsWith("Bin"));
        assertFalse(enabled(activity, R.id.nextNumber));
        // The default of -1 shows that answering No stored no index at all.
        assertEquals(-1, saved(activity).getInt("index", -1));

        answerNewGame(activity, AlertDialog.BUTTON_POSITIVE);
        String call = text(activity, R.id.currentNumber);
        assertTrue(call, call.matches("[BINGO]-\\d+"));
        // The history puts a space before every call, so after one call it is a space followed by
        // that call.
        assertEquals(" " + call, text(activity, R.id.sequence));
        assertTrue(enabled(activity, R.id.nextNumber));
        assertTrue(enabled(activity, R.id.repeat));
        assertFalse(enabled(activity, R.id.continueGame));
        assertTrue(spoken(activity).startsWith("Starting a new game."));
        assertTrue(spoken(activity).endsWith("The first number is " + call));
        assertEquals("Starting a new game.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, saved(activity).getInt("index", -1));
        // substring(2) drops the letter and dash, for example "G-47" becomes "47", which must
        // equal the number stored under key "0".
        assertEquals(call.substring(2), "" + saved(activity).getInt("0", -1));
    }

    @Test
    public void nextShowsSpeaksAndSavesTheNextCall()
    {
        Bingo activity = launch();
        answerNewGame(activity, AlertDialog.BUTTON_POSITIVE);
        String first = text(activity, R.id.currentNumber);
        activity.findViewById(R.id.nextNumber).performClick();
        String second = text(activity, R.id.currentNumber);
        assertEquals(" " + first + " " + second, text(activity, R.id.sequence));
        assertEquals(second, spoken(activity));
        assertEquals(1, saved(activity).getInt("index", -1));
    }

    @Test
    public void repeatSpeaksTheCurrentCallOrShowsAToastWhenSpeechFails()
    {
        Bingo activity = launch();
        answerNewGame(activity, AlertDialog.BUTTON_POSITIVE);
        activity.findViewById(R.id.repeat).performClick();
        assertTrue(spoken(activity).contains(text(activity, R.id.currentNumber)));
        // Repeat must flush the queue so the call is spoken at once rather than after older
        // speech.
        assertEquals(TextToSpeech.QUEUE_FLUSH, shadowOf(activity.tts).getQueueMode());

        // With no speech engine, repeat must fall back to a toast instead of speaking.
        activity.tts = null;
        activity.findViewById(R.id.repeat).performClick();
        assertEquals("Speech synthesis is not available on your device.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void continueRestoresAnIntactSavedGameOnly()
    {
        Bingo first = launch();
        answerNewGame(first, AlertDialog.BUTTON_POSITIVE);
        first.findViewById(R.id.nextNumber).performClick();

        // This launch reads the two calls the first launch saved, so continue is enabled.
        Bingo second = launch();
        assertTrue(enabled(second, R.id.continueGame));
        second.findViewById(R.id.continueGame).performClick();
        assertEquals(text(first, R.id.currentNumber), text(second, R.id.currentNumber));
        assertEquals(text(first, R.id.sequence), text(second, R.id.sequence));
        assertTrue(enabled(second, R.id.nextNumber));
        assertTrue(enabled(second, R.id.repeat));
        assertFalse(enabled(second, R.id.continueGame));

        // Copying call 0 into slot 1 makes the saved sequence repeat a number, so a new launch
        // must reject it and leave continue disabled.
        saved(first).edit().putInt("1", saved(first).getInt("0", -1)).commit();
        assertFalse(enabled(launch(), R.id.continueGame));
    }

    @Test
    public void soundOffSpeaksNothingAndIsRestoredOnRestartAndRelaunch()
    {
        ActivityController<Bingo> controller = Robolectric.buildActivity(Bingo.class).setup();
        Bingo activity = controller.get();
        answerNewGame(activity, AlertDialog.BUTTON_POSITIVE);
        CheckBox sound = (CheckBox) activity.findViewById(R.id.soundCheckBox);
        sound.performClick();
        // The count is taken after the sound box is clicked off, so any speech from the next click
        // would raise it.
        int spokenCount = shadowOf(activity.tts).getSpokenTextList().size();
        activity.findViewById(R.id.nextNumber).performClick();
        assertEquals(spokenCount, shadowOf(activity.tts).getSpokenTextList().size());
        assertFalse(saved(activity).getBoolean("soundOn", true));

        // The box is set on without going through its click, so nothing is saved. The restart must
        // restore the stored "off" value.
        sound.setChecked(true);
        controller.pause().stop().restart().start().resume();
        assertFalse(sound.isChecked());

        Bingo relaunched = launch();
        assertFalse(((CheckBox) relaunched.findViewById(R.id.soundCheckBox)).isChecked());
        // With sound saved as off, even the launch intro must stay silent.
        assertTrue(shadowOf(relaunched.tts).getSpokenTextList().isEmpty());
    }

    @Test
    public void settingsMenuItemIsShownAndConsumed()
    {
        Bingo activity = launch();
        // A fresh RoboMenu is passed in so the activity inflates its own menu into it.
        Menu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertEquals("Settings", menu.findItem(R.id.action_settings).getTitle().toString());
        // clickMenuItem returns true only when the activity reports the item as handled.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_settings));
    }
}
