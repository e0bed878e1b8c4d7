package com.evvito.mod_portals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Shared steps of the screen tests. */
final class Screens {

    private Screens() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Creates, starts and resumes a screen opened with one extra (none when key is null). */
    static <T extends Activity> ActivityController<T> open(Class<T> screen, String key, String value) {
        Intent intent = new Intent();
        if (key != null) {
            intent.putExtra(key, value);
        }
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        idle();
        return controller;
    }

    /** The ad requests the stand-ins logged so far, oldest first. */
    static List<String> adRequests() {
        List<String> requests = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads")) {
            requests.add(item.msg);
        }
        return requests;
    }

    /** The activity the screen started last, checked against the expected screen. */
    static Intent started(Activity activity, Class<? extends Activity> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Runs the main looper until the view shows (a progress worker posts to it meanwhile). */
    static void awaitShown(View view) {
        long deadline = System.currentTimeMillis() + 60_000;
        while (view.getVisibility() != View.VISIBLE) {
            assertTrue("never shown", System.currentTimeMillis() < deadline);
            idle();
            Thread.yield();
        }
    }

    /**
     * Taps start and runs the main looper until the next button shows; returns every text the progress
     * label showed. Start stays disabled throughout, and the next button hidden until the last text.
     */
    static List<String> runProgress(View start, TextView label, View next) {
        List<String> texts = new ArrayList<>();
        List<Integer> nextVisibility = new ArrayList<>();
        label.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int a, int b, int c) {
            }

            @Override
            public void onTextChanged(CharSequence s, int a, int b, int c) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                texts.add(s.toString());
                nextVisibility.add(next.getVisibility());
            }
        });
        start.performClick();
        assertFalse(start.isEnabled());
        awaitShown(next);
        assertFalse(start.isEnabled());
        assertEquals(View.VISIBLE, (int) nextVisibility.remove(nextVisibility.size() - 1));
        assertFalse("next showed before the end: " + texts, nextVisibility.contains(View.VISIBLE));
        return texts;
    }

    /** Checks that the texts show each of the given ones, in this order. */
    static void assertInOrder(List<String> texts, String... expected) {
        int from = 0;
        for (String text : expected) {
            int at = texts.subList(from, texts.size()).indexOf(text);
            assertTrue("'" + text + "' after position " + from + " in " + texts, at >= 0);
            from += at + 1;
        }
    }
}
