package com.synero.fjfxt_v2.water;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.TextView;

import com.synero.fjfxt_v2.TestServer;

import java.util.ArrayList;
import java.util.List;

/** Reading screens in the water, typhoon and engineering tests: shown texts, list rows, started screens. */
public final class Views {
    private Views() {
    }

    /** The texts shown in a view, joined by "|". */
    public static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View child = ((ViewGroup) v).getChildAt(i);
                String t = child.getVisibility() == View.VISIBLE ? texts(child) : "";
                if (!t.isEmpty()) {
                    sb.append(sb.length() > 0 ? "|" : "").append(t);
                }
            }
        }
        return sb.toString();
    }

    /** The list's rows (groups and the rows of expanded groups), each as its texts, through its adapter. */
    public static List<String> rows(AbsListView list) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> out = new ArrayList<String>();
        Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            out.add(texts(adapter.getView(i, null, list)));
        }
        return out;
    }

    /** Waits until the list shows these rows. */
    public static void awaitRows(AbsListView list, String expected) throws Exception {
        TestServer.waitFor(() -> rows(list).toString().equals(expected));
        assertEquals(expected, rows(list).toString());
    }

    public static View row(AbsListView list, String text) throws Exception {
        TestServer.waitFor(() -> rows(list).contains(text));
        list.setSelection(rows(list).indexOf(text));
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).equals(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " on screen in " + rows(list));
    }

    /** Taps a row as the list does. */
    public static void clickRow(AbsListView list, View row) {
        list.performItemClick(row, list.getPositionForView(row), 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen the activity started last, which must be of this class. */
    public static Intent started(Activity activity, Class<?> screen) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }
}
