/*
 * Tests the rainfall-distribution screen opened from menu entry jyfbt. Graphics run in native
 * mode, so the loaded bitmaps are real and their size and pixel colours can be checked. Each test
 * opens the screen through open(), waits for a first picture in the PhotoView, then works the day
 * arrows, the range panel or the error overlay. Expected time windows are computed from the real
 * clock with defaultStart and fmt, so the tests hold at any time of day.
 */
package com.synero.fjfxt_v2.ylfbt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.TestServer;
import com.synero.fjfxt_v2.sp.AppShare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import uk.co.senab.photoview.PhotoView;

/**
 * 降雨分布图 opened from the main menu (entry jyfbt) by a user of area 350000: the stub server draws a 400×400
 * picture of the stations' totals (20 px margin) and the menu's RECT {20,20,360,360} crops it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class YLFBTActivityTest {
    /** RainArea's grade colours, lowest grade first. */
    private static final String[] GRADE_COLORS = {"#A6F28F", "#3DBA3D", "#61B8FF", "#0000FF", "#FA00FA", "#800040"};

    private final Context context = RuntimeEnvironment.getApplication();

    private YLFBTActivity open() throws Exception {
        // Builds the same intent the main menu sends for jyfbt and runs the activity through
        // create, start and resume.
        return Robolectric.buildActivity(YLFBTActivity.class,
                TestServer.menuIntent(context, YLFBTActivity.class, "jyfbt")).setup().get();
    }

    private static String fmt(Calendar c) {
        // Minute precision in the same layout tvTime shows on both sides of " 至 ".
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(c.getTime());
    }

    private static String text(YLFBTActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits for a picture other than before in pvPhoto. */
    private static boolean pictureLoaded(YLFBTActivity a, final Drawable before) throws Exception {
        final PhotoView pv = (PhotoView) a.findViewById(R.id.pvPhoto);
        // The drawable is compared by identity, so only a newly set drawable ends the wait. With
        // before null, any first picture ends it.
        return TestServer.waitFor(() -> pv.getDrawable() != null && pv.getDrawable() != before);
    }

    private static Drawable picture(YLFBTActivity a) {
        return ((PhotoView) a.findViewById(R.id.pvPhoto)).getDrawable();
    }

    /** The 08:00 the default window starts at: today from noon on, else yesterday. */
    private static Calendar defaultStart() {
        Calendar c = Calendar.getInstance();
        // Before noon the window still starts yesterday. At 10:30 on the 5th it starts at 08:00 on
        // the 4th; at 13:00 on the 5th it starts at 08:00 on the 5th.
        if (c.get(Calendar.HOUR_OF_DAY) < 12) {
            c.add(Calendar.DATE, -1);
        }
        c.set(Calendar.HOUR_OF_DAY, 8);
        // Seconds are left as they are; fmt prints only up to minutes, so they never reach a
        // comparison.
        c.set(Calendar.MINUTE, 0);
        return c;
    }

    @Test
    public void menuOpensCroppedPictureAndServerLegendSinceEight() throws Exception {
        YLFBTActivity a = open();
        assertTrue(pictureLoaded(a, null));

        assertEquals("降雨分布图", text(a, R.id.tvTitle));
        // Only the start of the default window and the separator are checked; its end is not
        // compared.
        assertTrue(text(a, R.id.tvTime).startsWith(fmt(defaultStart()) + " 至 "));
        Bitmap photo = ((BitmapDrawable) picture(a)).getBitmap();
        // A 400-pixel picture cropped by RECT {20,20,360,360} comes out 360 wide. The last two
        // values therefore act as width and height (20 + 360 = 380 fits in 400); as right and
        // bottom they would give 340.
        assertEquals(360, photo.getWidth());
        assertEquals(360, photo.getHeight());
        // the legend shows a swatch in each colour of the server's grades
        Bitmap legend = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.ivLegend)).getDrawable()).getBitmap();
        // Every distinct pixel colour of the legend is collected, so each grade only has to appear
        // somewhere in it.
        Set<Integer> colours = new HashSet<Integer>();
        for (int y = 0; y < legend.getHeight(); y++) {
            for (int x = 0; x < legend.getWidth(); x++) {
                colours.add(legend.getPixel(x, y));
            }
        }
        for (String c : GRADE_COLORS) {
            // Color.parseColor yields opaque colours, so each swatch must be drawn fully opaque in
            // exactly that colour.
            assertTrue(c, colours.contains(Color.parseColor(c)));
        }
        // The loading overlay is hidden once the picture is shown.
        assertEquals(View.GONE, a.findViewById(R.id.flloadingui).getVisibility());
    }

    @Test
    public void arrowsStepWholeEightOClockDaysAndStopPastNow() throws Exception {
        YLFBTActivity a = open();
        ImageButton next = (ImageButton) a.findViewById(R.id.ibTimeNext);
        assertTrue(pictureLoaded(a, null));
        Calendar start = defaultStart();
        Calendar end = (Calendar) start.clone();
        // The expected window after one step back runs from the day before the default start to
        // the default start.
        start.add(Calendar.DATE, -1);

        a.findViewById(R.id.ibTimeBefore).performClick();
        assertTrue(pictureLoaded(a, picture(a)));
        assertEquals(fmt(start) + " 至 " + fmt(end), text(a, R.id.tvTime));
        // After a step back a later day exists, so the forward arrow shows its active drawable.
        assertEquals(R.drawable.btn_right_arrow, shadowOf(next.getDrawable()).getCreatedFromResId());

        // forward a day at a time while the window's end is not after now
        do {
            // Each step forward moves the start to the old end and the end one day on. The loop
            // stops at the first window whose end lies after now. At 15:00, for example, the step
            // back gives yesterday 08:00 to today 08:00, and one forward click gives today 08:00
            // to tomorrow 08:00, which ends the loop.
            next.performClick();
            assertTrue(pictureLoaded(a, picture(a)));
            start = (Calendar) end.clone();
            end.add(Calendar.DATE, 1);
            assertEquals(fmt(start) + " 至 " + fmt(end), text(a, R.id.tvTime));
        } while (!end.after(Calendar.getInstance()));

        // A further step past now is refused: toast, grey arrow, and an unchanged window and
        // picture request.
        next.performClick();
        // Runs the main-thread tasks that are still queued, so the toast exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已是最新时间", ShadowToast.getTextOfLatestToast());
        assertEquals(R.mipmap.btn_right_arrow_gray, shadowOf(next.getDrawable()).getCreatedFromResId());
        assertEquals(fmt(start) + " 至 " + fmt(end), text(a, R.id.tvTime));
        assertEquals(View.GONE, a.findViewById(R.id.flloadingui).getVisibility());
    }

    @Test
    public void rangePanelRefusesEndBeforeStartAndQueriesAGoodRange() throws Exception {
        YLFBTActivity a = open();
        assertTrue(pictureLoaded(a, null));
        String shown = text(a, R.id.tvTime);
        View panel = a.findViewById(R.id.rlTimeChoice);
        EditText begin = (EditText) a.findViewById(R.id.editBegin);
        EditText end = (EditText) a.findViewById(R.id.editEnd);
        Calendar t = Calendar.getInstance();
        t.add(Calendar.HOUR_OF_DAY, -2);
        String twoAgo = fmt(t);
        // t moves back two hours and then three more, so fiveAgo lies five hours before now.
        t.add(Calendar.HOUR_OF_DAY, -3);
        String fiveAgo = fmt(t);

        // The title bar's right button opens the range panel.
        a.getBtnRight().performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        begin.setText(twoAgo);
        end.setText(fiveAgo);
        // An end before the start is refused: toast, the panel stays open and the shown window is
        // left alone.
        a.findViewById(R.id.btnCx).performClick();
        assertEquals("查询时间范围不正确", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(shown, text(a, R.id.tvTime));

        begin.setText(fiveAgo);
        end.setText(twoAgo);
        // A valid range closes the panel, shows the typed strings verbatim and loads a new
        // picture.
        a.findViewById(R.id.btnCx).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(fiveAgo + " 至 " + twoAgo, text(a, R.id.tvTime));
        assertTrue(pictureLoaded(a, picture(a)));
    }

    @Test
    public void areaWithoutStationsShowsErrorWhoseRefreshAsksAgain() throws Exception {
        Intent intent = TestServer.menuIntent(context, YLFBTActivity.class, "jyfbt");
        // a user of 宁德市, where the data has no station
        AppShare.setValue(context, "curareacode", "{\"area_code\":\"350900\",\"area_name\":\"宁德市\",\"area_level\":\"2\"}");
        YLFBTActivity a = Robolectric.buildActivity(YLFBTActivity.class, intent).setup().get();
        final View refresh = a.findViewById(R.id.btnRefresh);
        // With no stations the request fails, and the overlay shows its refresh button and
        // message.
        assertTrue(TestServer.waitFor(() -> refresh.isShown()));
        assertEquals("数据获取失败", text(a, R.id.tvLoadingMsg));

        refresh.performClick();
        // A refresh switches the message back to loading at once, before the repeated request
        // fails the same way.
        assertEquals("数据加载中...", text(a, R.id.tvLoadingMsg));
        assertTrue(TestServer.waitFor(() -> refresh.isShown()));
        // No picture was ever set for this area.
        assertEquals(null, picture(a));
    }
}
