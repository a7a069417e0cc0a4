/*
 * Runs as a plain program: main hands the class to JUnit, so Robolectric prepares the app before
 * the single test, play, takes over standard input. play dispatches each line through call, which
 * picks a method by name and argument count and converts the words with convert. After each call,
 * idle gives main-looper work and background threads time to finish before the result is printed.
 */
package com.ixtenix.talkingtomfunfair;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;

/**
 * Starts the app under Robolectric, its Android host, and plays the game's part: each line read from standard
 * input names a public method of UnityPlayerActivity and its arguments (separated by spaces; a Context argument is
 * the activity, and a String[] takes the rest of the line split on "|"), which is called on the activity as the C#
 * side would call it. The return value is printed after "=>"; the UnityPlayer stand-in prints each message the app
 * sends to the game. A void method prints "done".
 */
@RunWith(RobolectricTestRunner.class)
public class GameConsole {

    /**
     * Instrumented jars are switched off before JUnit starts Robolectric; each failure trace goes
     * to standard error and the exit status is 1 on failure, otherwise 0.
     */
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(GameConsole.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        idle();
        System.out.println("Started. Type a method of UnityPlayerActivity and its arguments, e.g. loadRewardAd");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // The loop ends, and with it the test, at end of input; blank lines are skipped and other
        // lines are trimmed first.
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.trim().isEmpty()) {
                Object result = call(activity, line.trim());
                idle();
                System.out.println("=> " + result);
            }
        }
    }

    /**
     * Five rounds of draining the main looper, with 20 ms pauses between them, let work started
     * off the main thread post back and still run before the result is printed.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Candidates are public methods declared by UnityPlayerActivity itself; inherited ones are
     * skipped. The first one whose name and parameter count fit is called: "SendAgeGate 1 2010"
     * has three words and so needs two parameters, each word converted to that parameter's type.
     * Words split on single spaces, so a double space gives an empty argument.
     */
    private static Object call(UnityPlayerActivity activity, String line) {
        String[] words = line.split(" ");
        for (Method method : UnityPlayerActivity.class.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (!method.getName().equals(words[0]) || method.getDeclaringClass() != UnityPlayerActivity.class) {
                continue;
            }
            // A lone String[] parameter takes the whole rest of the line whatever its word count,
            // so "m a|b c" passes {"a", "b c"}.
            boolean restIsArray = types.length == 1 && types[0] == String[].class;
            if (!restIsArray && types.length != words.length - 1) {
                continue;
            }
            try {
                Object[] values = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    values[i] = restIsArray ? line.substring(words[0].length()).trim().split("\\|")
                            : convert(types[i], words[i + 1], activity);
                }
                // Static methods are invoked without a receiver; a void method reports "done" in
                // place of its null result.
                Object result = method.invoke(Modifier.isStatic(method.getModifiers()) ? null : activity, values);
                return method.getReturnType() == void.class ? "done" : result;
            } catch (Exception e) {
                // An exception thrown by the method arrives wrapped, so its cause is returned; a
                // failed conversion such as a bad int has no cause and is returned itself, and no
                // other overload is tried.
                return e.getCause() != null ? e.getCause() : e;
            }
        }
        return "no public method " + words[0] + " with " + (words.length - 1) + " arguments";
    }

    /**
     * Only int, boolean, Context and File are converted, and every other type gets the raw word. A
     * Context parameter gets the activity whatever the word says, and parseBoolean turns anything
     * but "true" (in any case) into false.
     */
    private static Object convert(Class<?> type, String word, Context activity) {
        if (type == int.class) {
            return Integer.parseInt(word);
        }
        if (type == boolean.class) {
            return Boolean.parseBoolean(word);
        }
        if (type == Context.class) {
            return activity;
        }
        if (type == File.class) {
            return new File(word);
        }
        return word;
    }
}
