/*
 * Checks DownloadFileService end to end. A DownloadFileInfo is queued through the static
 * addDownloadFile, the service is started, and the test waits until the info's state is set.
 * Installs is registered on EventData beforehand to capture OP_INSTALL_APK events, standing in for
 * OtherApkActivity's subscriber.
 */
package com.synero.fjfxt_v2.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.synero.fjfxt_v2.TestServer;
import com.synero.fjfxt_v2.common.EventData;
import com.synero.fjfxt_v2.video.modal.DownloadFileInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.synero.common.androidutils.SDCardUtils;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The APK download queue (DownloadFileService) fed the way OtherApkActivity would feed it, against the stub
 * server's /apk/vplayer.apk (4096 bytes repeating its name, media_apks.csv).
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadFileServiceTest {

    /** Collects the OP_INSTALL_APK paths, as OtherApkActivity's subscriber would receive them. */
    public static class Installs {
        /**
         * Typed Object because it holds what EventData.get returns; each value is later compared
         * with the APK's absolute path.
         */
        final List<Object> paths = new ArrayList<Object>();

        @Subscribe
        public void onEvent(EventData e) {
            if ("OP_INSTALL_APK".equals(e.getOp())) {
                paths.add(e.get("APKPATH"));
            }
        }
    }

    @Test
    public void queuedFileIsDownloadedIntoTheAppsApkFolderAndHandedToTheInstaller() throws Exception {
        String url = TestServer.url() + "/apk/vplayer.apk";
        DownloadFileInfo info = new DownloadFileInfo(url);
        Installs installs = new Installs();
        EventData.register(installs);
        DownloadFileService.addDownloadFile(info);
        // Queued entries are found by URL, even before the service has started.
        assertEquals(info, DownloadFileService.getDownloadFile(url));

        // Runs onStartCommand with flags 0 and start id 1; the download finishes asynchronously,
        // so the test polls info.state.
        Robolectric.buildService(DownloadFileService.class).create().startCommand(0, 1);
        assertTrue(TestServer.waitFor(() -> info.state != null));
        // Unregistered as soon as the download ends, so events from later tests don't reach this
        // collector.
        EventData.unregister(installs);

        assertEquals("ok", info.state);
        assertEquals(1.0, info.getPercent(), 0);
        // A finished download leaves the queue: its URL no longer finds it.
        assertNull(DownloadFileService.getDownloadFile(url));
        // The file lands under strong/apks on the SD card path, named after the last part of the
        // URL.
        File apk = new File(SDCardUtils.getSDCardPath() + "strong/apks/vplayer.apk");
        assertEquals(1, installs.paths.size());
        assertEquals(apk.getAbsolutePath(), installs.paths.get(0));
        byte[] body = Files.readAllBytes(apk.toPath());
        assertEquals(4096, body.length);
        // The stub body repeats the file name, so its first 22 bytes are two copies of
        // vplayer.apk.
        assertEquals("vplayer.apkvplayer.apk", new String(body, 0, 22, "UTF-8"));
    }
}
