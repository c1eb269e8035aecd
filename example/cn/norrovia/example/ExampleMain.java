package cn.norrovia.example;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start: mvn -B test-compile exec:java -Dexec.args="'eventShowChannelPay={\"payId\":\"1001\"}' ..."
 */
public class ExampleMain {
    public static void main(String[] args) {
        // ExampleRun runs in Robolectric's sandbox, on its own copy of the class: hand the events over as a property
        System.setProperty(ExampleRun.EVENTS_PROPERTY, String.join("\n", args));
        Result result = JUnitCore.runClasses(ExampleRun.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("[example] failed: " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
