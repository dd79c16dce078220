/*
 * Terminates the current app process by passing its own pid to Android's Process.killProcess. The
 * guard arithmetic after that call only adjusts static guard fields. The private constructor keeps
 * the class static-only.
 */
package app.secure;

import android.os.Process;

public final class ProcessKiller {

    public static int versionOne = 1, guardValue = 76, guardModulus =2;
    public static int  guardNumber(){return 81;}

    public static void killProcess(){
        Process.killProcess(Process.myPid());
        int current = guardValue;
        switch (current * (versionOne + current) % guardModulus) {
            case 0:
                break;
            default:
                guardValue = guardNumber();
                versionOne = guardNumber();
                break;
        }
    }

    private ProcessKiller() {
    }
}
