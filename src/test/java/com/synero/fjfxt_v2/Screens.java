package com.synero.fjfxt_v2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Test support: what a screen shows, read the way a person reads it. */
public class Screens {
    protected Screens() {
    }

    /** The shown texts of a view, joined by "|" (hidden children left out). */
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

    /** Every row of the list's adapter, each as its shown texts. */
    public static List<String> rows(AbsListView list) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> out = new ArrayList<String>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            out.add(texts(list.getAdapter().getView(i, null, list)));
        }
        return out;
    }

    /** Waits until the list shows these rows, then checks them. */
    public static void awaitRows(AbsListView list, String expected) throws Exception {
        TestServer.waitFor(() -> expected.equals(rows(list).toString()));
        org.junit.Assert.assertEquals(expected, rows(list).toString());
    }

    /** Taps the adapter row that shows this text. */
    public static void tapRow(AbsListView list, String text) throws Exception {
        assertTrue(TestServer.waitFor(() -> rows(list).contains(text)));
        int position = rows(list).indexOf(text);
        shadowOf(Looper.getMainLooper()).idle();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of a view of the screen's content (not of its title bar). */
    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(android.R.id.content).findViewById(id)).getText().toString();
    }

    /** The title bar's text. */
    public static String title(Activity a) {
        return ((TextView) a.getWindow().getDecorView().findViewById(R.id.tvTitle)).getText().toString();
    }

    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger's tap on the middle of the view, given to the screen's window as a whole. */
    public static void touch(Activity a, View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
