/*
 * Runs the single ExampleRun test and prints each failure's trace. The exit code is 0 only when
 * the test passed and exactly one test ran, so a run of no tests also fails.
 */
package io.lorrerel.example;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * Starts ExampleRun under Robolectric: mvn -q test-compile exec:java@example
 */
public class ExampleMain {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(ExampleRun.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() && result.getRunCount() == 1 ? 0 : 1);
    }
}
