package app.lorvetra.bijiland.activities;

public class AppExitHelper {

    /**
     * Leaves the app by ending its process.
     */
    public static void exit() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
