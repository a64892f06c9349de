/*
 * Opens PicMonitorActivity through TestServer with the spjk entry and waits for the asynchronous
 * load to show one group row per city. It then expands the first city and checks each point's
 * number, name, status and county. Last, it taps a point and checks the PictureActivity intent it
 * starts. TestServer.closeAll runs after each test.
 */
package com.synero.fjfxt_v2.picmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.TestServer;
import com.synero.fjfxt_v2.picshow.PictureActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 图像监控 points (PicMonitorActivity, the monitor row of menu spjk) against the stub server: media_points.csv
 * with each point's newest photo (media_photos.csv) deciding 在线 (at most 2 h old) or 离线.
 */
@RunWith(RobolectricTestRunner.class)
public class PicMonitorActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads the text of the TextView with this id inside one on-screen row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @After
    public void close() {
        TestServer.closeAll();
    }

    @Test
    public void pointsAreGroupedByCityAndATapOpensItsPhotos() throws Exception {
        Intent intent = TestServer.menuIntent(app, PicMonitorActivity.class, "spjk");
        PicMonitorActivity a = TestServer.open(PicMonitorActivity.class, intent);
        ExpandableListView list = (ExpandableListView) a.findViewById(R.id.list);
        // getChildCount counts only the views laid out on screen, so 3 means the three collapsed
        // city headers. waitFor returns false if this never becomes true, and assertTrue then
        // fails.
        assertTrue(TestServer.waitFor(() -> list.getChildCount() == 3));
        assertEquals("福州市(2)", text(list.getChildAt(0), R.id.tvGroup));
        assertEquals("厦门市(1)", text(list.getChildAt(1), R.id.tvGroup));
        assertEquals("泉州市(1)", text(list.getChildAt(2), R.id.tvGroup));

        // Flat position 0 is the 福州市 header, and clicking it expands the group. Its two points
        // raise the visible rows to 5 (3 headers + 2 children), so positions 1 and 2 are its
        // points.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(TestServer.waitFor(() -> list.getChildCount() == 5));
        View first = list.getChildAt(1);
        // The four fields of the first point are joined with spaces so one assertion covers them
        // all.
        assertEquals("1 东张水库 在线 福清市", text(first, R.id.tvNum) + " " + text(first, R.id.tvName) + " "
                + text(first, R.id.tvStatus) + " " + text(first, R.id.tvCounty));
        assertEquals("闽江水口 离线", text(list.getChildAt(2), R.id.tvName) + " " + text(list.getChildAt(2), R.id.tvStatus));

        // Position 1 is the first child of the expanded group, the point whose id should be P001.
        list.performItemClick(first, 1, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PictureActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("P001", next.getStringExtra("id"));
        // The spjk menu entry travels on to the photo screen as the APP extra.
        assertEquals("spjk", new JSONObject(next.getStringExtra("APP")).getString("APPCODE"));
    }
}
