// The `run` command's entry: ./run <ActivityClassSimpleName> [--user <seed user>] [--extra KEY=VALUE ...]
package co.valmera.run;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Hands the arguments to ScreenHost as system properties, runs it under JUnit, and exits 1 on
 * failure.
 */
public class Run {
    public static void main(String[] args) {
        StringBuilder extras = new StringBuilder();
        for (int i = 1; i < args.length; i++) {
            if (args[i].equals("--user")) System.setProperty("run.user", args[++i]);
            else if (args[i].equals("--extra")) extras.append(args[++i]).append('\n');
        }
        System.setProperty("run.activity", args[0]);
        System.setProperty("run.extras", extras.toString());
        System.setProperty("run.png", System.getProperty("run.png", "target/" + args[0] + ".png"));
        Result result = JUnitCore.runClasses(ScreenHost.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
