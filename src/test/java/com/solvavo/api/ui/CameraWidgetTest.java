/*
 * Creates a camera widget through CameraLib, as a script would, and checks it on Robolectric's
 * camera shadow. A click on the preview leaves the camera previewing but takes no picture yet.
 * Only when the auto-focus callback reports success does a value appear under the widget's base64
 * attribute.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.solvavo.js.api.CameraLib;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The script's camera on Robolectric's camera shadow: a click focuses, then the picture is kept. */
@RunWith(RobolectricTestRunner.class)
public class CameraWidgetTest {

    @Test
    public void aClickOnThePreviewTakesThePictureOnceFocused() {
        LuaTable props = new LuaTable();
        props.setTable("id", "cam");
        // The property table is the only creation argument, and the result is cast to CameraWidget
        // so the test can reach its camera field.
        CameraWidget camera = (CameraWidget) new CameraLib().createInstance(new Object[] {props}, 0L);
        SurfaceView preview = (SurfaceView) camera.getWidget();
        // The preview starts once its surface exists, as the platform reports it.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            // Every callback registered on the shadow's holder is told the surface exists, so the
            // preview has a surface to start on.
            callback.surfaceCreated(preview.getHolder());
        }
        preview.performClick();
        assertTrue(shadowOf(camera.camera).isPreviewing());
        // Until focus succeeds the base64 attribute stays nil, so the click alone stores no
        // picture.
        assertEquals(LuaNil.nil, camera.getTable(CameraWidget.ATTR_BASE64));

        // A successful auto-focus report is what leads to the picture value being stored.
        shadowOf(camera.camera).invokeAutoFocusCallback(true, camera.camera);
        assertEquals("", camera.getTable(CameraWidget.ATTR_BASE64));
    }
}
