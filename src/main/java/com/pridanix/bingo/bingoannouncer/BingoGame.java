/*
 * Models one game as a shuffled permutation of 1 to 75 plus a cursor into it. The constructor
 * fills and shuffles the array, Next moves the cursor and clamps it at the end, and the accessors
 * map the number under the cursor to its column letter. IsIntegrityIntact lets callers check a
 * game rebuilt from stored values before using it.
 */
package com.pridanix.bingo.bingoannouncer;

import android.util.Log;

import java.util.Random;

public class BingoGame
{
    /**
     * These fields are public and are set directly when a stored game is restored, so Sequence may
     * not match SequenceLength until IsIntegrityIntact confirms it.
     */
    public int SequenceLength = 75;
    public int[] Sequence = new int[SequenceLength];
    public int CurrentIndex = 0;

    public BingoGame()
    {
        CurrentIndex = 0;
        for (int i = 0; i < SequenceLength; i++)
        {
            Sequence[i] = i + 1;
        }
        Shuffle();
    }


    public int Number()
    {
        return Number(CurrentIndex);
    }

    private int Number(int index)
    {
        return Sequence[index];
    }

    public char Letter()
    {
        return Letter(CurrentIndex);
    }

    /**
     * Columns of 15: 1-15 B, 16-30 I, 31-45 N, 46-60 G, 61-75 O. For example, 31 fails the first
     * two tests and gives N.
     */
    private char Letter(int index)
    {
        int number = Number(index);
        return (number < 16) ? 'B'
                : (number < 31) ? 'I'
                : (number < 46) ? 'N'
                : (number < 61) ? 'G'
                : 'O';
    }

    public void Shuffle()
    {
        Shuffle(1);
    }

    public String GetCurrentLetterAndNumber()
    {
        return Letter()+"-"+Number();
    }

    /**
     * Lists every call from position 0 through CurrentIndex, each preceded by a space; for
     * example, " B-7 I-22" when CurrentIndex is 1.
     */
    public String GetSequenceString()
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i <= CurrentIndex; i++)
        {
            sb.append(" ");
            sb.append(Letter(i));
            sb.append("-");
            sb.append(Number(i));
        }
        return sb.toString();
    }

    /**
     * Each pass swaps every position with a random position anywhere in the array, so the contents
     * stay a permutation. The cursor is reset to the first call afterwards.
     */
    private void Shuffle(int cycles)
    {
        Random random = new Random();
        while (cycles-- > 0)
        {
            for (int i = 0; i < SequenceLength; i++)
            {
                int j = random.nextInt(SequenceLength);
                int t = Sequence[j];
                Sequence[j] = Sequence[i];
                Sequence[i] = t;
            }
        }
        CurrentIndex = 0;
    }

    /**
     * True only when the cursor lies within 0 to 74 and the array has exactly 75 entries holding
     * each value 1 to 75 once. A null array also gives false.
     */
    public boolean IsIntegrityIntact()
    {
        boolean b=false;

        if (CurrentIndex<0 || CurrentIndex>=SequenceLength)
        {
            Log.d("Bingo.IsIntegrityIntact", "CurrentIndex="+CurrentIndex);
            return b;
        }

        if (Sequence==null)
        {
            Log.d("IsIntegrityIntact","Sequence=null");
        }
        else if (Sequence.length!=SequenceLength)
        {
            Log.d("Bingo.IsIntegrityIntact", "Sequence.length="+Sequence.length);
        }
        else
        {
            for (int i = 1; i <= SequenceLength; i++)
            {
                if (!Contains(i))
                {
                    Log.d("Bingo.IsIntegrityIntact", "Does not contain" + i);
                    return b;
                }
            }
            int distinctCount=DistinctCount();
            if (distinctCount!=SequenceLength)
            {
                Log.d("Bingo.IsIntegrityIntact", "DistinctCount()=" + distinctCount);
                return b;
            }
            b=true;
        }
        return b;
    }

    private boolean Contains(int n)
    {
        return Contains(Sequence, n);
    }

    private boolean Contains(int[] s, int n)
    {
        boolean c = false;
        if (s != null)
        {
            for (int i = 0; i < s.length; i++)
            {
                if (s[i] == n)
                {
                    c = true;
                    break;
                }
            }
        }
        return c;
    }

    /**
     * Counts how many of the values 1 to the array length occur exactly once. It assumes Sequence
     * is non-null, which IsIntegrityIntact checks first.
     */
    private int DistinctCount()
    {
        int d = 0;
        for (int i = 1; i <= Sequence.length; i++)
        {
            int o = Occurences(i);
            if (o == 1)
                d++;
        }
        return d;
    }

    private int Occurences(int n)
    {
        return Occurences(Sequence, n);
    }

    private int Occurences(int[] s, int n)
    {
        int o = 0;
        if (s != null)
        {
            for (int i = 0; i < s.length; i++)
            {
                if (s[i] == n)
                    o = o + 1;
            }
        }
        return o;
    }

    /**
     * Stops at the last position instead of running past it, so calls after the 75th keep
     * returning the final number.
     */
    public void Next()
    {
        CurrentIndex++;
        if (CurrentIndex >= SequenceLength)
            CurrentIndex = SequenceLength - 1;
    }
}
