package app.secure;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Class to detect whether the current Android device is rooted.
 *
 */
public class RootDetector {
  private static final String[] ROOT_PACKAGES = {"com.noshufou.android.su",
      "com.thirdparty.superuser", "eu.chainfire.supersu",
      "com.koushikdutta.superuser", "com.zachspong.temprootremovejb",
      "com.ramdroid.appquarantine"};
  private static final String[] SU_PATHS = {"/sbin/", "/system/bin/",
      "/system/xbin/", "/data/local/xbin/", "/data/local/bin/",
      "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/"};

  /**
   * Every package is probed without stopping early; any installed one makes the result true.
   */
  private static boolean hasRootPackage(Context context) {
    boolean result = false;
    for (String path : ROOT_PACKAGES) {
      try {
        context.getPackageManager().getPackageInfo(path, 0);
        result = true;
      } catch (PackageManager.NameNotFoundException e) {
        /* Ignore */
      }
    }
    return result;
  }

  /**
   * The checks are chained with ||, so after the first positive one the rest are skipped. The
   * shell check is not among them.
   */
  public static final boolean isDeviceRooted(Context context) {

    boolean result = false;
    result = result || hasTestKeys();
    result = result || hasSuperuserApk();
    result = result || hasRootPackage(context);
    result = result || hasSuBinaryInPaths();

    return result;

  }

  private static final boolean hasTestKeys() {
    // Check system for test keys
    String buildTags = Build.TAGS;
    return buildTags != null && buildTags.contains("test-keys");
  }

  private static final boolean hasSuperuserApk() {

    // Check for superuser apk
    try {
      // Only this fixed path is tested; any exception while checking counts as not found.
      File file = new File("/system/app/Superuser.apk");
      if (file.exists()) {
        return true;
      }
    } catch (Exception e) {
    }
    return false;
  }

  private static boolean hasSuBinaryInPaths() {

    // Check whether 'su' is in any of the paths
    for (String path : SU_PATHS) {
      // Each directory ends with a slash, so appending "su" gives the full path, for example
      // "/system/bin/su".
      path = path + "su";
      File file = new File(path);
      if (file.exists()) {
        return true;
      }
    }
    return false;
  }

  /** Run a shell command and checking the result. */
  private static final boolean hasSuBinaryOutput() {

    // Run which command to check for 'su'
    ArrayList<String> response = ShellRunner.runCommand(ShellRunner.ShellCommand.check_su_binary);
    // Any output line from "which su" counts as found; a failed launch gives null and counts as
    // not found.
    if (response != null && !response.isEmpty()) {
      return true;
    }
    return false;
  }

  /** Nested class that runs a set of commands in the shell. */
  private static final class ShellRunner {
    /** Not instantiable. */
    private ShellRunner() {}

    /** Valid shell commands. */
    private enum ShellCommand {
      check_su_binary(new String[] {"/system/xbin/which", "su"}),
      system_reboot(new String[] {"/system/bin/su", "-c", "reboot now"});

      /** Retrieve a command by its name. */
      public static ShellCommand fromName(final String name) {
        return ShellCommand.valueOf(ShellCommand.class, name);
      }

      public String[] args;

      ShellCommand(String[] args) {
        this.args = args;
      }
    };


    /** Execute the given command in a separate process.
     * @return null if an exception was thrown or the output result. */
    public static final ArrayList<String> runCommand(ShellCommand cmd) {
      // The process is not waited on, and a read error keeps the lines read so far.
      ArrayList<String> output = new ArrayList<String>();
      Process process = null;
      try {
        process = Runtime.getRuntime().exec(cmd.args);
      } catch (Exception e) {
        return null;
      }
      // getInputStream gets the command's output, which is
      // caught in a buffered reader.
      BufferedReader cmdOutput =
          new BufferedReader(new InputStreamReader(process.getInputStream()));
      String line = "";
      try {
        while ((line = cmdOutput.readLine()) != null) {
          output.add(line);
        }
      } catch (Exception e) {
        /* Ignore */
      }

      return output;
    }

  }
}
