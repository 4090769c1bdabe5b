package com.ak.android.base.util;

public final class ProcessUtils {
    /**
     * Attempt to get the process id of a process. Returns 0 if the pid can't be obtained.
     *
     * @param process
     * @return 0 if pid can't be obtained, pid if valid.
     */
    public static int getPid(Process process) {
        // The pid is taken as the text between the first "=" and the first "]". For example,
        // "Process[pid=1234]" gives 1234. Any other shape fails parsing and returns 0.
        String strPid = process.toString();
        int pid = 0;
        try {
            strPid = strPid.substring(strPid.indexOf("=") + 1, strPid.indexOf("]"));
            pid = Integer.parseInt(strPid);
        } catch (Exception e) {
            // do nothing
        }

        return pid;
    }

    /**
     * Kills the process by its pid, falling back to Process.destroy() if that fails.
     * Does nothing if the pid can't be obtained.
     *
     * @param process
     */
    private static void destroyProcess(Process process) {
        int pid = getPid(process);
        // A pid of 0 means unknown, and nothing is killed.
        if (pid != 0) {
            try {
                android.os.Process.killProcess(pid);
            } catch (Exception e) {
                try {
                    // destroy() is tried only when killProcess itself throws.
                    process.destroy();
                } catch (Exception ex) {
                    // do nothing
                }
            }
        }
    }
}
