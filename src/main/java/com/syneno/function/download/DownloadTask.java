/*
 * Describes a download job that is started and observed through DownloadCallback listeners, with
 * integer state codes kept in the nested State holder. The static helpers and State's getters read
 * the same private static codes, so either route yields the same value.
 */
package com.syneno.function.download;

public interface DownloadTask {
    public void start();
    public void addCallback(DownloadCallback callback);

    /**
     * These static shortcuts read State's private fields directly, which a nested class permits.
     */
    static int idle() { return State.IDLE; }
    static int running() { return State.RUNNING; }
    static int completed() { return State.FINISHED; }
    static int error() { return State.ERROR; }
    static int canceled() { return State.CANCELED; }

    /**
     * Singleton holding the state codes. IDLE keeps Java's default 0, so the codes run from -1 to
     * 5.
     */
    public final static class State {
        /**
         * The only instance, since the constructor is private; its getters return the same static
         * codes as the interface shortcuts.
         */
        public static final State INSTANCE = new State();

        private static int NONE = -1;
        private static int IDLE;
        private static int RUNNING = 1;
        private static int PAUSED = 2;
        private static int FINISHED = 3;
        private static int CANCELED = 4;
        private static int ERROR = 5;

        private State() {
        }

        /**
         * CANCELED and ERROR have no getter here and are reached only through the static shortcuts
         * above.
         */
        public final int getNone() {
            return NONE;
        }

        public final int getIdle() {
            return IDLE;
        }

        public final int getRunning() {
            return RUNNING;
        }

        public final int getPaused() {
            return PAUSED;
        }

        public final int getFinished() {
            return FINISHED;
        }
    }
}
