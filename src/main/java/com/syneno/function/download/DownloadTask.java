package com.syneno.function.download;

public interface DownloadTask {
    public void onStart();
    public void onStateChanged(DownloadCallback callback);

    /**
     * Singleton holding the state codes. IDLE keeps Java's default 0, so the codes run from -1 to
     * 4.
     */
    public final static class State {
        public static final State INSTANCE = new State();

        private static int NONE = -1;
        private static int IDLE;
        private static int RUNNING = 1;
        private static int PAUSED = 2;
        private static int FINISHED = 3;
        private static int CANCELED = 4;

        private State() {
        }

        /**
         * Codes are read through getters on INSTANCE.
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
