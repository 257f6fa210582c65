/*
 * Drives kony.media players and recorders and kony.io.unzip from JavaScript, and checks them
 * through Robolectric's media player shadows and the app's files directory. setUp builds a context
 * with the file, media, record and unzip libraries and installs a KonyJavaScriptVM. It also tells
 * ShadowMediaPlayer how every source behaves and has it hand each created player's shadow to the
 * players list, where tests find it by creation order. Scripts keep what their callbacks receive
 * in a seen array, and the VmThread rule runs them.
 */
package com.solvavo.vmintf;

import static com.solvavo.vmintf.VmThread.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaPlayer;
import android.os.Looper;

import app.layout.FileLib;
import app.layout.MediaFactoryLib;
import app.layout.MediaLib;
import app.layout.RecordLib;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.IoUnzipLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** kony.media players and recorders and kony.io.unzip as a JavaScript app reaches them. */
@RunWith(RobolectricTestRunner.class)
public class MediaLibrariesTest {
    private final Application app = (Application) KonyApplication.getAppContext();
    /**
     * Filled by the create listener in the order players are made, so index 0 is the first player
     * a test creates.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

    @Rule
    public final VmThread vmThread = new VmThread();

    @Before
    public void setUp() throws InterruptedException {
        KonyJSVM.createContext(new Library[] {new FileLib(), new MediaFactoryLib(), new MediaLib(), new RecordLib(),
                new IoUnzipLibrary()});
        KonyMain.setVm(new KonyJavaScriptVM());
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // Every source reports 10000 ms of media and no preparation delay, so a player is
            // prepared as soon as it is made.
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(10000, 0);
            if (source.equals(org.robolectric.shadows.util.DataSource.toDataSource("http://127.0.0.1:1/gone.mp3"))) {
                // Only this stream fails, with an IO error 500 ms into playback, which a
                // one-second idle of the main looper reaches.
                info.scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_IO, 0);
            }
            return info;
        });
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @After
    public void dispose() {
        KonyJSVM.disposeContext(null);
    }

    @Test
    public void aFilePlaysPausesSeeksAndStopsWithTheScriptsCallbacks() throws Exception {
        // The three bytes only make the file exist; the shadow's media info, not the contents,
        // decides how it plays.
        Files.write(new File(app.getFilesDir(), "song.mp3").toPath(), new byte[] {1, 2, 3});
        run("var seen = []; var m = kony.media.createFromFile(new kony.io.File('song.mp3'));"
                + " m.setCallbacks({onMediaCompleted: function () { seen.push('done'); },"
                + " onMediaFailed: function (e) { seen.push('failed ' + e); }});");
        ShadowMediaPlayer player = players.get(0);
        assertTrue(player.isPrepared());
        run("m.play();");
        assertTrue(player.isReallyPlaying());
        run("m.pause(); seen.push(m.isPlaying);");
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
        run("m.seek(4); m.play();");
        // The seek argument is in seconds: 4 becomes a position of 4000 ms.
        assertEquals(4000, player.getCurrentPositionRaw());
        assertTrue(player.isReallyPlaying());
        // Completing playback by hand makes the onMediaCompleted callback push done.
        player.invokeCompletionListener();
        // The expected text is what seen holds: false from isPlaying after the pause, then done
        // from the completion callback.
        assertEquals("false,done", run("m.stop();"));
        assertEquals(ShadowMediaPlayer.State.STOPPED, player.getState());
    }

    @Test
    public void aStreamThatFailsReachesTheErrorCallback() throws Exception {
        run("var seen = []; var m = kony.media.createFromUri('http://127.0.0.1:1/gone.mp3');"
                + " m.setCallbacks({onMediaFailed: function (e) { seen.push(e); }});");
        run("m.play();");
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // The empty script only reads back what seen holds after the error reached onMediaFailed.
        assertEquals("MEDIA_ERROR_IO", run(""));
    }

    @Test
    public void aRecordingGoesToTheFileAndReachesOnSuccess() throws Exception {
        // Without this grant the recording fails, as the next test checks.
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        Files.write(new File(app.getFilesDir(), "note.wav").toPath(), new byte[0]);
        run("var seen = []; var r = kony.media.record(new kony.io.File('note.wav'),"
                + " {onSuccess: function (f) { seen.push('saved'); }, onFailure: function (e) { seen.push('failed ' + e); }});"
                + " r.startRecording();");
        // Nothing has reached either callback while the recording is still running.
        assertEquals("", run(""));
        assertEquals("saved", run("r.stopRecording();"));
        // The output lands beside the requested file with an m4a extension, and the requested wav
        // file is removed.
        assertTrue(new File(app.getFilesDir(), "note.m4a").exists());
        assertFalse(new File(app.getFilesDir(), "note.wav").exists());
    }

    @Test
    public void aRecordingWithoutThePermissionReachesOnFailure() throws Exception {
        // Without a RECORD_AUDIO grant, startRecording reports PermissionDenied to onFailure
        // within the same run.
        assertEquals("PermissionDenied", run("var seen = []; var r = kony.media.record(new kony.io.File('x.wav'),"
                + " {onSuccess: function (f) { seen.push('ok'); }, onFailure: function (e) { seen.push(e); }});"
                + " r.startRecording();"));
    }

    @Test
    public void anArchiveIsUnzippedIntoTheAppsFiles() throws Exception {
        File zip = new File(app.getCacheDir(), "pack.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The entry path has a folder, so unzip has to create www under the target directory.
            out.putNextEntry(new ZipEntry("www/index.txt"));
            out.write("hello".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        run("var seen; kony.io.unzip('" + zip + "', '" + app.getFilesDir() + "');");
        assertEquals("hello", new String(Files.readAllBytes(new File(app.getFilesDir(), "www/index.txt").toPath()),
                StandardCharsets.UTF_8));
        try {
            run("kony.io.unzip('" + new File(app.getCacheDir(), "none.zip") + "', '" + app.getFilesDir() + "');");
            fail("unzipped a missing archive");
        } catch (LuaError e) {
            // A missing archive surfaces in Java as a LuaError whose code is 100.
            assertEquals(100, e.getErrorCode());
        }
    }
}
