package com.garvirex.epgamer;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start command's entry (mvn -q -Prun test): runs the app under Robolectric from a plain
 * main(); JUnitCore drives the Robolectric runner over AppSession. Native graphics (for a
 * screenshot) only where the native runtime on the class path has a library for this OS and CPU.
 */
public class AppMain {
    public static void main(String[] args) {
        String os = System.getProperty("os.name").toLowerCase().startsWith("linux") ? "linux" : "mac";
        String arch = System.getProperty("os.arch").matches("amd64|x86_64") ? "x86_64" : "aarch64";
        String lib = "native/" + os + "/" + arch + "/librobolectric-nativeruntime." + (os.equals("linux") ? "so" : "dylib");
        boolean nativeGraphics = AppMain.class.getClassLoader().getResource(lib) != null;
        Class<?> session = nativeGraphics ? AppSession.WithScreenshot.class : AppSession.class;
        Result r = JUnitCore.runClasses(session);
        for (Failure f : r.getFailures()) {
            System.out.println(f.getTestHeader() + ": " + f.getMessage());
            f.getException().printStackTrace(System.out);
        }
        System.out.println("app session " + (r.wasSuccessful() ? "finished" : "FAILED") + " in " + r.getRunTime() + " ms");
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
