/*
 * Checks BingoGame through its public fields: Sequence holds the order of calls and CurrentIndex
 * the position of the current call. Each test writes those fields directly to build its case, then
 * reads the result back through Next, GetSequenceString, GetCurrentLetterAndNumber and
 * IsIntegrityIntact.
 */
package com.pridanix.bingo.bingoannouncer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of BingoGame that the jobs rest on. Robolectric hosts android.util.Log. */
@RunWith(RobolectricTestRunner.class)
public class BingoGameTest
{
    @Test
    public void newGameIsAPermutationAtTheFirstCall()
    {
        BingoGame game = new BingoGame();
        // The clone is sorted so that the game's own call order stays as it was dealt.
        int[] sorted = game.Sequence.clone();
        Arrays.sort(sorted);
        int[] expected = new int[75];
        Arrays.setAll(expected, i -> i + 1);
        assertArrayEquals(expected, sorted);
        assertEquals(0, game.CurrentIndex);
        assertTrue(game.IsIntegrityIntact());
    }

    @Test
    public void lettersFollowTheColumnRangesInTheHistory()
    {
        BingoGame game = new BingoGame();
        // These are the two bounds of each 15-number column: 1 and 15 for B, 16 and 30 for I, and
        // so on up to 61 and 75 for O.
        int[] calls = {1, 15, 16, 30, 31, 45, 46, 60, 61, 75};
        System.arraycopy(calls, 0, game.Sequence, 0, calls.length);
        // Index 9 points at 75, so the history covers all ten calls and the current call is O-75.
        game.CurrentIndex = calls.length - 1;
        assertEquals(" B-1 B-15 I-16 I-30 N-31 N-45 G-46 G-60 O-61 O-75", game.GetSequenceString());
        assertEquals("O-75", game.GetCurrentLetterAndNumber());
    }

    @Test
    public void nextStaysOnTheLastCall()
    {
        BingoGame game = new BingoGame();
        // Eighty calls of Next are more than the 74 steps there are, so the index must stop at the
        // last slot.
        for (int i = 0; i < 80; i++)
            game.Next();
        assertEquals(74, game.CurrentIndex);
    }

    @Test
    public void integrityRejectsABadIndexARepeatOrAShortGame()
    {
        BingoGame game = new BingoGame();
        game.CurrentIndex = -1;
        assertFalse(game.IsIntegrityIntact());
        game.CurrentIndex = 75;
        assertFalse(game.IsIntegrityIntact());

        game.CurrentIndex = 74;
        game.Sequence[1] = game.Sequence[0];
        assertFalse(game.IsIntegrityIntact());

        // The fresh sequence is cut to 74 entries, one short of a full game, so integrity must
        // fail even though no number repeats.
        game.Sequence = Arrays.copyOf(new BingoGame().Sequence, 74);
        assertFalse(game.IsIntegrityIntact());
    }
}
