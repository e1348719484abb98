/*
 * A FutureTask wraps doInBackground. Its call marks the task as started and, in finally, posts
 * finish to a main-thread handler, which picks onCancelled or onPostExecute from the cancelled
 * flag at the moment it runs. A task cancelled before its call runs never reaches finish that way,
 * so done() posts it instead. The future field guards against a second execute. Four shared
 * executors are offered; the default serial one feeds the bounded thread pool one task at a time.
 */
package com.syneno.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs doInBackground on a worker thread and hands its progress and result to the main thread,
 * like the platform's AsyncTask: onPreExecute runs at once on the calling thread, then
 * doInBackground on the executor, then onPostExecute on the main thread, or onCancelled instead
 * after cancel() or when doInBackground throws. A task runs once.
 */
public abstract class AsyncTask<Params, Progress, Result> {

    /**
     * Between 2 and 4: one processor gives max(2, 1) = 2, and eight give min(8, 4) = 4. It sets
     * the core size of the parallel pool and the size of the fixed pool.
     */
    private static final int POOL_SIZE = Math.max(2, Math.min(Runtime.getRuntime().availableProcessors(), 4));

    /** Runs tasks in parallel. */
    public static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE * 2 + 1,
            30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(128), threads("AsyncTask #"));
    /** A pool of its own, so long media queries never wait behind other tasks. */
    public static final Executor BACKUP_POOL_EXECUTOR = Executors.newCachedThreadPool(threads("AsyncTask backup #"));
    /** A fixed number of threads for heavy decoding. */
    public static final Executor FIXED_POOL_EXECUTOR = Executors.newFixedThreadPool(POOL_SIZE, threads("AsyncTask fixed #"));
    /** Runs tasks one at a time, in order; execute() uses it. */
    public static final Executor EXECUTOR = new SerialExecutor();

    /**
     * Bound to the main looper, so every progress and result callback runs on the main thread,
     * whichever thread posts it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by cancel() or by a throw from doInBackground. finish reads it when its runnable runs,
     * not when the work ends.
     */
    private final AtomicBoolean cancelled = new AtomicBoolean();
    /**
     * Set as the first step of call(), so done() can tell apart a task that was cancelled before
     * it ever started.
     */
    private final AtomicBoolean started = new AtomicBoolean();
    /**
     * Non-null after the first executeOnExecutor; cancel() also uses it as the handle.
     */
    private FutureTask<Result> future;

    private static ThreadFactory threads(final String name) {
        // Each factory numbers its own threads from 1, giving "AsyncTask #1", "AsyncTask #2" and
        // so on.
        final AtomicInteger count = new AtomicInteger(1);
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, name + count.getAndIncrement());
            }
        };
    }

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onCancelled(Result result) {
    }

    public final boolean isCancelled() {
        return cancelled.get();
    }

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> execute(Params... params) {
        return executeOnExecutor(EXECUTOR, params);
    }

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> executeOnExecutor(Executor executor, final Params... params) {
        // A second execute of the same task throws here, before onPreExecute can run again.
        if (future != null) {
            throw new IllegalStateException("A task can be executed only once");
        }
        // Runs on the calling thread before any work is queued, so setup is finished before
        // doInBackground can start.
        onPreExecute();
        future = new FutureTask<Result>(new Callable<Result>() {
            @Override
            public Result call() {
                started.set(true);
                Result result = null;
                try {
                    result = doInBackground(params);
                    return result;
                } catch (RuntimeException | Error e) {
                    cancelled.set(true);
                    throw e;
                } finally {
                    // Runs on success and on failure alike, so a task that throws or is cancelled
                    // while running still gets its callback.
                    finish(result);
                }
            }
        }) {
            @Override
            protected void done() {
                // A task cancelled before it started still gets its onCancelled.
                if (!started.get()) {
                    finish(null);
                }
            }
        };
        executor.execute(future);
        return this;
    }

    /** Stops the task: its result goes to onCancelled instead of onPostExecute. */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        cancelled.set(true);
        // If cancel comes before execute, only the flag is set and false is returned. A later
        // execute still runs the task, and its result then goes to onCancelled.
        return future != null && future.cancel(mayInterruptIfRunning);
    }

    @SafeVarargs
    protected final void publishProgress(final Progress... values) {
        // Progress published after a cancel is dropped, but progress already posted still reaches
        // onProgressUpdate.
        if (!isCancelled()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onProgressUpdate(values);
                }
            });
        }
    }

    private void finish(final Result result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The flag is read on the main thread when this runs, so a cancel that arrives
                // between the end of doInBackground and this point still sends the result to
                // onCancelled.
                if (isCancelled()) {
                    onCancelled(result);
                } else {
                    onPostExecute(result);
                }
            }
        });
    }

    /**
     * Queues wrapped tasks and passes them one at a time to THREAD_POOL_EXECUTOR. Each wrapper
     * schedules the next task in finally, so a task that throws does not stall the queue.
     */
    private static class SerialExecutor implements Executor {
        private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
        private Runnable active;

        @Override
        public synchronized void execute(final Runnable r) {
            tasks.offer(new Runnable() {
                @Override
                public void run() {
                    try {
                        r.run();
                    } finally {
                        scheduleNext();
                    }
                }
            });
            // Only starts the chain when nothing is active; otherwise the running task's finally
            // picks this one up.
            if (active == null) {
                scheduleNext();
            }
        }

        private synchronized void scheduleNext() {
            // active becomes null when the queue is empty, which lets the next execute start the
            // chain again.
            active = tasks.poll();
            if (active != null) {
                THREAD_POOL_EXECUTOR.execute(active);
            }
        }
    }
}
