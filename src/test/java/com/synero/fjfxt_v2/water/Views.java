package com.synero.fjfxt_v2.water;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;

import com.synero.fjfxt_v2.TestServer;


/** Reading screens in the water, typhoon and engineering tests: rows on screen and started screens, besides Screens. */
public final class Views extends com.synero.fjfxt_v2.Screens {
    private Views() {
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
