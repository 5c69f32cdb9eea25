/*
 * Runs a bingo caller screen. It holds one BingoGame, shows the current call in large text with
 * the history of calls below it, and speaks each call through TextToSpeech when the sound checkbox
 * is ticked. Starting a new game or continuing a saved one enables the Next and Repeat buttons.
 * Each Next advances the game, speaks, redraws and stores the new index. The game and the sound
 * setting live in one private SharedPreferences file, with the call order stored as 75 integers
 * under the keys "0" to "74", so a game can be resumed after the activity is recreated.
 */
package com.pridanix.bingo.bingoannouncer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Locale;
import java.util.Random;

public class Bingo extends ActionBarActivity
{
    /**
     * The game that every button handler reads. StartNewGame and continueGameOnClick replace it
     * outright, and only nextNumberOnClick changes it in place, through Next.
     */
    private BingoGame bingo = new BingoGame();
    private int MY_DATA_CHECK_CODE = 0;
    private TextToSpeech myTTS = null;

    /**
     * Key names within the preferences file. Sequence entries are stored under their position as a
     * string instead, so they never clash with these.
     */
    private String currentIndexString = "index";
    private String sequenceString = "sequence";
    private String soundOnString = "soundOn";

    private BingoGame restoredBingo = null;

    /**
     * Name of the private preferences file used by every save and load method here.
     */
    private String preferenceName = "com.pridanix.bingoannouncer.bingo.Winnetou";
    private static final String TOAST_TEXT = "Test ads are being shown. " +
            "To show live ads, replace the ad unit ID in res/values/strings.xml with your own ad unit ID.";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bingo);
        // Restores the checkbox before anything is spoken, because Synthesize reads the checkbox
        // rather than the stored flag.
        EnableSoundOnCheckbox();
        // Look up the AdView as a resource and load a request.
        AdView adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // The engine initialises asynchronously. The language is set only once onInit reports a
        // status other than ERROR.
        tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener()
        {
            public void onInit(int status)
            {
                if (status != TextToSpeech.ERROR)
                    tts.setLanguage(Locale.US);
            }
        });
    }

    /**
     * Engine used by Synthesize, assigned in onCreate and shut down in onDestroy.
     */
    TextToSpeech tts;

    @Override
    protected void onStart()
    {
        super.onStart();
        Log.d("Bingo: ", "onStart()");

        // Announces the title on every start, then blocks the main thread for one second. Any
        // failure, including an interrupted sleep, is ignored.
        try
        {
            Synthesize("Bingo Announcer by Example Studio",false);
            Thread.sleep(1000);
        }
        catch (Exception ex)
        { }

        // Re-evaluated on each start so the button reflects what is currently stored.
        EnableContinueButton();
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        Log.d("Bingo: ", "onRestart()");
        EnableContinueButton();
        EnableSoundOnCheckbox();
    }

    @Override
    protected void onDestroy()
    {
        // Releases the speech engine before the activity is torn down.
        tts.shutdown();
        super.onDestroy();
    }

    /**
     * Enables Continue only when a stored game passes IsIntegrityIntact and the current-number
     * view still shows text starting with "Bin". Once a call such as "B-7" is displayed, that
     * prefix no longer matches, so Continue stays off while a game is in progress.
     */
    private void EnableContinueButton()
    {
        BingoGame bg=LoadGame();
        Button b = (Button) findViewById(R.id.continueGame);
        b.setEnabled(bg != null);
        TextView tv=(TextView)findViewById(R.id.currentNumber);
        if (!tv.getText().toString().startsWith("Bin"))
            {b.setEnabled(false);}
    }

    private void EnableSoundOnCheckbox()
    {
        boolean b=LoadSoundOn();
        CheckBox cb=(CheckBox)findViewById(R.id.soundCheckBox);
        cb.setChecked(b);
        cb.invalidate();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        Log.d("Bingo: ", "onSaveInstanceState");

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        Log.d("Bingo: ", "onRestartInstanceState");
    }

    private void SaveSoundOn()
    {
        SharedPreferences settings = getSharedPreferences(preferenceName, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        CheckBox cb=(CheckBox)findViewById(R.id.soundCheckBox);
        boolean isSoundOn=cb.isChecked();
        editor.putBoolean(soundOnString,isSoundOn);

        // Commit the edits!
        editor.commit();
    }

    /**
     * Defaults to true when nothing is stored, so sound is on for a first run. It returns false
     * only if reading the preferences throws.
     */
    private boolean LoadSoundOn()
    {
        boolean b=false;
        try
        {
            SharedPreferences settings = getSharedPreferences(preferenceName, MODE_PRIVATE);
            b = settings.getBoolean(soundOnString, true);
        }
        catch (Exception ex)
        {  }
        return b;
    }

    /**
     * Writes the index first, then the full sequence, each with its own commit. This is needed
     * after a new shuffle; when only the index moves, SaveCurrentIndex alone is enough because the
     * order is unchanged.
     */
    private void SaveCurrentGame()
    {
        SaveCurrentIndex();
        SaveSequence();
        Log.d("Bingo: ", "SavecurrentGame()");
    }

    private void SaveCurrentIndex()
    {
        // We need an Editor object to make preference changes.
        SharedPreferences settings = getSharedPreferences(preferenceName, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        // CurrentIndex is the position of the number now on display, with 0 for the first call.
        editor.putInt(currentIndexString, bingo.CurrentIndex);
        // Commit the edits!
        editor.commit();
    }

    private void SaveSequence()
    {
        // We need an Editor object to make preference changes.
        SharedPreferences settings = getSharedPreferences(preferenceName, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        // Writes one entry per position; for example, key "0" holds the first number called.
        for (int i = 0;i < bingo.SequenceLength;i++)
        {
            editor.putInt(""+i, bingo.Sequence[i]);
        }
        // Commit the edits!
        editor.commit();
    }

    /**
     * Rebuilds a game from preferences and returns null unless it passes the integrity check. With
     * nothing stored, the index and every sequence entry come back as -1, which fail that check,
     * so a first run yields null.
     */
    private BingoGame LoadGame()
    {
        Log.d("Bingo: ", "LocadGame()");
        int restoredIndex=LoadCurrentIndex();
        int[] restoredSequence=LoadCurrentSequence();
        // The constructor shuffles a fresh sequence, but both fields are overwritten right after,
        // so that shuffle has no effect on the result.
        BingoGame tmp = new BingoGame();
        tmp.CurrentIndex=restoredIndex;
        tmp.Sequence=restoredSequence;

        if (tmp.IsIntegrityIntact())
        {
            Log.d("Bingo: ", "game of the saved game intact");
        }
        else
        {
             Log.d("Bingo: ", "LoadGame() - integrity of the restored game compromised");
            tmp = null;
        }
        return tmp;
    }

    private int LoadCurrentIndex()
    {
        int i=-1;
        try
        {
            SharedPreferences settings = getSharedPreferences(preferenceName, MODE_PRIVATE);
            i = settings.getInt(currentIndexString, -1);
        }
        catch (Exception ex)
        { }
        return i;

    }

    /**
     * A throwaway BingoGame supplies an array of the right length. Every slot is overwritten from
     * preferences, with -1 for a missing key. If reading throws, null is returned and the
     * integrity check rejects it.
     */
    private int[] LoadCurrentSequence()
    {
        int[] sequence = null;
        BingoGame tmp = new BingoGame();

        try
        {
            SharedPreferences settings = getSharedPreferences(preferenceName, MODE_PRIVATE);
            for (int i = 0; i < tmp.SequenceLength; i++)
            {
                int n=settings.getInt(""+i,-1);
                tmp.Sequence[i]=n;
            }
            sequence=tmp.Sequence;
        }
        catch (Exception ex)
        {  }

        return sequence;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_bingo, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings)
        {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks for confirmation before discarding the current game. Only the Yes button calls
     * StartNewGame, and because the dialog is not cancelable, the back key does not dismiss it.
     */
    public void newGameOnClick(View view)
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // set title
        alertDialogBuilder.setTitle("New Game");

        // set dialog message
        alertDialogBuilder
                .setMessage("Start a new game?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // if this button is clicked, start a new game
                        StartNewGame();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // if this button is clicked, just close
                        // the dialog box and do nothing
                        dialog.cancel();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
      }

    /**
     * The new game must exist before its first number is put into the spoken message and shown. It
     * is saved last so the stored game matches what is on screen. Continue is disabled because the
     * stored game is about to be overwritten.
     */
    private void StartNewGame()
    {
        bingo = new BingoGame();

        findViewById(R.id.continueGame).setEnabled(false);
        String newGameMessage="Starting a new game.  Please clear your cards. Mark the Free Square in the center. The first number is "+GetCurrentLetterAndNumber();
        Toast.makeText(this, "Starting a new game.", Toast.LENGTH_LONG).show();
        Synthesize(newGameMessage); //synthesizes speech

        TextView currentNumberView = (TextView) findViewById(R.id.currentNumber);
        // Switches the current-number view to its 128sp call size; continueGameOnClick does the
        // same.
        currentNumberView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 128);
        currentNumberView.invalidate();

        DisplayCurrentNumber();

        Button b = (Button) findViewById(R.id.nextNumber);
        b.setEnabled(true);
        Button repeatButton = (Button) findViewById(R.id.repeat);
        repeatButton.setEnabled(true);
        SaveCurrentGame();
    }

    private void Synthesize(String s)
    {
        Synthesize(s,false);
    }

    /**
     * Speaks only when the sound checkbox is ticked at call time. QUEUE_FLUSH drops anything still
     * being spoken, so a quick Next cuts off the previous call. A toast appears only when
     * showError is true and speak threw; otherwise failures are silent.
     */
    private void Synthesize(String s, boolean showError)
    {
        CheckBox cb=(CheckBox)findViewById(R.id.soundCheckBox);
        boolean isSoundOn=cb.isChecked();
        if (isSoundOn)
        {
            boolean error=false;
            try
            {
                tts.speak(s, TextToSpeech.QUEUE_FLUSH, null); //synthesizes speech
            }
            catch (Exception ex)
            {
                if (showError)
                    error=true;
            }
            if (error && showError)
            {
                Toast.makeText(this, "Speech synthesis is not available on your device.", Toast.LENGTH_LONG).show();
            }
        }
    }

    private String GetCurrentLetterAndNumber()
    {
        return bingo.GetCurrentLetterAndNumber();
    }

    /**
     * Replaces the in-memory game with the stored one. The button is enabled only after
     * EnableContinueButton found a stored game that passed the integrity check. The sequence is
     * not saved again because it came from storage.
     */
    public void continueGameOnClick(View view)
    {
        findViewById(R.id.continueGame).setEnabled(false);
        bingo = LoadGame();

        TextView currentNumberView = (TextView) findViewById(R.id.currentNumber);
        currentNumberView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 128);
        currentNumberView.invalidate();

        DisplayCurrentNumber();

        Button b = (Button) findViewById(R.id.nextNumber);
        b.setEnabled(true);

        Button repeatButton = (Button) findViewById(R.id.repeat);
        repeatButton.setEnabled(true);
    }

    /**
     * Persists the checkbox state on each toggle so LoadSoundOn restores it next time.
     */
    public void soundOnClick(View view)
    {
         SaveSoundOn();
    }

    public void repeatOnClick(View view)
    {
        try
        {
            String text;
            Random random = new Random();
            // Picks one of six phrasings at random, values 0 to 5, so repeats do not all sound the
            // same.
            int s = random.nextInt(6);

            switch (s)
            {
                case 0:
                    text = GetCurrentLetterAndNumber()+". The number is "+GetCurrentLetterAndNumber();
                    break;
                case 1:
                    text = "The number is "+GetCurrentLetterAndNumber()+". Again. "+GetCurrentLetterAndNumber();
                    break;
                case 2:
                    // Numbers above 10 are split into digits so each digit is spoken separately;
                    // for 47 this gives "G-47. G 4 7". Numbers of 10 and below are spoken whole,
                    // as in "B-7. B  7".
                    text = GetCurrentLetterAndNumber() + ". "+bingo.Letter()+" "+((bingo.Number()>10)?((bingo.Number()/10)+" "+(bingo.Number()%10)):" "+bingo.Number());
                    break;
                case 3:
                    text = bingo.Letter() + " "+((bingo.Number()>10)?((bingo.Number()/10)+" "+(bingo.Number()%10)):" "+bingo.Number())+". The number is "+GetCurrentLetterAndNumber();
                    break;
                case 4:
                    text = "The number is "+GetCurrentLetterAndNumber()+". The number is "+GetCurrentLetterAndNumber();
                    break;
                case 5:
                    text = "The number is " + bingo.Letter() + " "+((bingo.Number() > 10) ? ((bingo.Number() / 10) + " " + (bingo.Number() % 10)) : " " + bingo.Number())+". The number is "+GetCurrentLetterAndNumber();
                    break;
                default:
                    text = GetCurrentLetterAndNumber() + ". " + GetCurrentLetterAndNumber();
                    break;
            }
            // Passes showError as true so a failed speak call gets a toast here. Any other
            // exception while building the text is ignored.
            Synthesize(text,true);
        }
        catch(Exception ex)
        {  }
    }

    /**
     * Advances, speaks, redraws and stores only the index, since the sequence was saved when the
     * game began. Next stops at the last position, so after all 75 numbers each press repeats the
     * final call.
     */
    public void nextNumberOnClick(View view)
    {
        findViewById(R.id.continueGame).setEnabled(false);
        bingo.Next();
        Synthesize(bingo.GetCurrentLetterAndNumber());
        DisplayCurrentNumber();
        SaveCurrentIndex();
    }

    /**
     * Shows the current call and, below it, every call from the first up to the current one, as
     * built by GetSequenceString.
     */
    private void DisplayCurrentNumber()
    {
        Display display = getWindowManager().getDefaultDisplay();
        int height = display.getHeight();

        TextView currentNumberView = (TextView) findViewById(R.id.currentNumber);
        currentNumberView.setText(bingo.GetCurrentLetterAndNumber());
        currentNumberView.invalidate();

        TextView sequenceView = (TextView) findViewById(R.id.sequence);
        // Height is in pixels. On short screens the history text is set to 6 pt, and it is not
        // reset on taller ones.
        if (height < 600)
            sequenceView.setTextSize(TypedValue.COMPLEX_UNIT_PT,6);

        sequenceView.setText(bingo.GetSequenceString());
        sequenceView.invalidate();
    }
}
