package com.synero.fjfxt_v2.rainfall;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.TestServer;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RainProbeTest {
    static void dump(Object o, int depth, String path) throws Exception {
        if (o == null || depth > 3) return;
        for (Class<?> c = o.getClass(); c != null && c != Object.class && !c.getName().startsWith("android."); c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers())) continue;
                f.setAccessible(true);
                Object v = f.get(o);
                String t = v == null ? "null" : v.getClass().getName();
                if (v instanceof java.util.Collection) t += " size=" + ((java.util.Collection<?>) v).size();
                System.out.println("F " + path + "." + f.getName() + " : " + t);
                if (v != null && v.getClass().getName().startsWith("com.amap")) dump(v, depth + 1, path + "." + f.getName());
            }
        }
    }

    @Test
    public void probe() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Intent intent = TestServer.menuIntent(app, RainActivity.class, "yqfw");
        final RainActivity a = Robolectric.buildActivity(RainActivity.class, intent).setup().get();
        final android.widget.ExpandableListView lv = (android.widget.ExpandableListView) a.findViewById(R.id.lvYQlist);
        TestServer.waitFor(() -> lv.getChildCount() > 2);
        ((it.sephiroth.slider.widget.MultiDirectionSlidingDrawer) a.findViewById(R.id.sdMap)).open();
        TestServer.waitFor(() -> false);
        MapView mv = (MapView) a.findViewById(R.id.map);
        System.out.println("MAP " + mv.getWidth() + "x" + mv.getHeight() + " shown=" + mv.isShown());
        AMap map = mv.getMap();
        System.out.println("SCREEN " + map.getMapScreenMarkers().size());
        for (View v = mv; v != null && v.getParent() instanceof View; v = (View) v.getParent())
            System.out.println("V " + v.getClass().getSimpleName() + " " + v.getWidth() + "x" + v.getHeight() + " vis=" + v.getVisibility() + " ty=" + v.getTranslationY()+ " top=" + v.getTop());
        View h = a.findViewById(R.id.btnCheLan);
        System.out.println("H " + ((View) h.getParent()).getHeight() + " ty=" + ((View) h.getParent()).getTranslationY()+ " top=" + ((View) h.getParent()).getTop());
    }
}
