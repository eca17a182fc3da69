// Stands in for libsu's Shell (com.github.topjohnwu.libsu is not served): runs no command and answers "no root".
package com.topjohnwu.superuser;

/** A shell without root: every job fails at once, as on a device where su is missing or refused. */
public abstract class Shell {

    private static int flags = 0;

    /** A job that runs [commands] once it is submitted. */
    public static Job cmd(String... commands) {
        // Drops the commands; libsu runs them in a root shell when submitted.
        return new Job();
    }

    public static final class Config {
        private Config() {}

        public static void setFlags(int value) {
            flags = value;
        }

        public static void verboseLogging(boolean verbose) {
            if (verbose) flags |= 0x04;
        }
    }

    public static final class Job {
        private Job() {}

        /** Hands the callback a failed result: there is no root shell to run the commands in. */
        public void submit(ResultCallback callback) {
            if (callback != null) callback.onResult(new Result());
        }
    }

    public interface ResultCallback {
        void onResult(Result result);
    }

    public static class Result {
        /** False: no command ran, as there is no root. */
        public boolean isSuccess() {
            return false;
        }
    }
}
