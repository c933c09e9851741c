package com.garvirex.epgamer;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start command's entry (mvn -q -Prun test): runs the app under Robolectric from a plain
 * main(); JUnitCore drives the Robolectric runner over AppSession.
 */
public class AppMain {
    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(AppSession.class);
        for (Failure f : r.getFailures()) {
            System.out.println(f.getTestHeader() + ": " + f.getMessage());
            f.getException().printStackTrace(System.out);
        }
        System.out.println("app session " + (r.wasSuccessful() ? "finished" : "FAILED") + " in " + r.getRunTime() + " ms");
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
