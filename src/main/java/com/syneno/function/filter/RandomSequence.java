/*
 * Hands out indices 0 to length-1 in shuffled order without repeats until each has been used, then
 * reshuffles. next is synchronized, so concurrent callers draw from one shared sequence.
 */
package com.syneno.function.filter;

import com.android.absbase.helper.log.Logger;

import java.util.ArrayList;
import java.util.Random;

public class RandomSequence {

    private static final String TAG = RandomSequence.class.getName();

    private int position;
    private ArrayList<Integer> shuffledList;

    public synchronized int next(int length) {
        if (length > 1) {
            // A new shuffle starts when none exists, the current one is used up, or the length
            // changed; length 3 might give 2, 0, 1 and then a fresh order.
            if (shuffledList == null || position >= shuffledList.size() ||
                    shuffledList.size() != length) {
                shuffledList = createShuffled(length);
                position = 0;
            }
            int result = shuffledList.get(position++);
            Logger.log(TAG, "random next: " + result);
            return result;
        } else {
            // Lengths of 1 or less return 0 and leave the stored sequence untouched.
            return 0;
        }
    }

    private static ArrayList<Integer> createShuffled(int length) {
        ArrayList list = new ArrayList(length);
        for (int i = 0; i < length; i++) {
            list.add(i);
        }
        // Each pass moves a uniformly chosen element from the not-yet-moved front to the end and
        // shrinks that range, which yields a uniform permutation.
        while (length > 0) {
            int index = new Random().nextInt(length--);
            list.add(list.remove(index));
        }
        Logger.log(TAG, "random list: " + list.toString());
        return list;
    }
}
