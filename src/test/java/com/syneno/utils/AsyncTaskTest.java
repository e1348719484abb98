/*
 * Checks the app's AsyncTask through Task, which records each callback into the shared events
 * list. It covers callback order, the thread doInBackground runs on, an exception in
 * doInBackground ending in onCancelled with null instead of onPostExecute, and a cancel before the
 * queued command runs skipping doInBackground. run wraps the given executor so the finished latch
 * counts down after the command returns. It waits for that latch, then idles the main looper
 * before the list is checked.
 */
package com.syneno.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AsyncTaskTest {

    /**
     * Synchronized because doInBackground adds from a pool thread while the other callbacks add
     * from the main thread.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    /**
     * JUnit makes a new instance for each test, so each run waits on a fresh latch.
     */
    private final CountDownLatch finished = new CountDownLatch(1);

    private class Task extends AsyncTask<String, Integer, String> {
        Thread worker;

        @Override
        protected void onPreExecute() {
            events.add("pre");
        }

        @Override
        protected String doInBackground(String... params) {
            worker = Thread.currentThread();
            events.add("background " + params[0]);
            // Published before the possible throw, so the failing run still records progress 50.
            publishProgress(50);
            if ("fail".equals(params[0])) {
                throw new IllegalStateException(params[0]);
            }
            return params[0].toUpperCase();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            events.add("progress " + values[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            events.add("post " + result);
        }

        @Override
        protected void onCancelled(String result) {
            events.add("cancelled " + result);
        }
    }

    /** Runs the task on a pool thread, waits for it, then lets the main thread deliver. */
    private Task run(Executor executor, String param) throws InterruptedException {
        Task task = new Task();
        task.executeOnExecutor(command -> executor.execute(() -> {
            command.run();
            finished.countDown();
        }), param);
        // The five-second cap fails the test instead of letting it hang.
        assertTrue(finished.await(5, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        return task;
    }

    @Test
    public void backgroundRunsOffTheMainThreadAndTheResultComesAfter() throws Exception {
        Task task = run(AsyncTask.THREAD_POOL_EXECUTOR, "ok");
        assertNotSame(Looper.getMainLooper().getThread(), task.worker);
        assertEquals(List.of("pre", "background ok", "progress 50", "post OK"), events);
    }

    @Test
    public void aFailingBackgroundEndsInOnCancelled() throws Exception {
        run(AsyncTask.BACKUP_POOL_EXECUTOR, "fail");
        assertEquals(List.of("pre", "background fail", "progress 50", "cancelled null"), events);
    }

    @Test
    public void aTaskCancelledBeforeItRunsNeverRunsItsBackground() {
        List<Runnable> queued = new ArrayList<>();
        Task task = new Task();
        // queued::add holds the command without running it, so cancel(true) comes after
        // onPreExecute and before any background work.
        task.executeOnExecutor(queued::add, "late");
        task.cancel(true);
        queued.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("pre", "cancelled null"), events);
    }
}
