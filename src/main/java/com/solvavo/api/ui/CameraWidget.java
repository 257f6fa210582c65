package com.solvavo.api.ui;

import android.content.Context;
import android.hardware.Camera;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.solvavo.android.KonyApplication;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * The script's camera (kony.ui.Camera): the device camera's preview; a click on it focuses and
 * takes a picture (CameraController), whose JPEG bytes the widget keeps as base64 before
 * onCapture(camera) runs on the VM thread.
 */
public class CameraWidget extends LuaWidget {
    public static final String TYPE = "Camera";

    public static String ATTR_ON_CAPTURE = "oncapture";
    public static final String ATTR_BASE64 = "base64";

    static {
        if (KonyApplication.usesCamelCaseApi()) {
            ATTR_ON_CAPTURE = "onCapture";
        }
    }

    Camera camera;
    private CameraController controller;

    public CameraWidget(LuaTable widget, LuaTable layout, LuaTable platform) {
        super(0, widget != null ? widget.map.size() : 0, 1.0F, true);
        init(widget, layout, platform);
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public View getWidget() {
        if (this.widgetView == null) {
            Context context = viewContext();
            SurfaceView preview = new SurfaceView(context);
            try {
                this.camera = Camera.open();
            } catch (RuntimeException e) {
                KonyApplication.getLogger().log(2, "KonyCamera", "no camera: " + e);
            }
            if (this.camera != null) {
                this.controller = new CameraController(this.camera, preview);
                this.controller.owner = this;
                preview.getHolder().addCallback(new SurfaceHolder.Callback() {
                    @Override
                    public void surfaceCreated(SurfaceHolder holder) {
                        Camera cam = CameraWidget.this.camera;
                        if (cam == null) {
                            return;
                        }
                        try {
                            cam.setPreviewDisplay(holder);
                            cam.startPreview();
                        } catch (java.io.IOException | RuntimeException e) {
                            KonyApplication.getLogger().log(2, "KonyCamera", "no preview: " + e);
                        }
                    }

                    @Override
                    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                    }

                    @Override
                    public void surfaceDestroyed(SurfaceHolder holder) {
                    }
                });
            }
            setWidgetID(preview);
            this.widgetView = preview;
            this.widgetState = KONY_WIDGET_RESTORE;
            Object visible = super.getTable(ATTR_WIDGET_ISVISIBLE);
            if (visible != LuaNil.nil) {
                setVisibility(Boolean.TRUE.equals(visible));
            }
        }
        return this.widgetView;
    }

    /** A picture was taken: its bytes are kept and the script told. */
    final void onCaptured(byte[] jpeg) {
        setTableRaw(ATTR_BASE64, Base64.encodeToString(jpeg != null ? jpeg : new byte[0], Base64.NO_WRAP));
        ScriptCallback.post(getTable(ATTR_ON_CAPTURE), this);
    }

    @Override
    public void cleanup() {
        if (this.camera != null) {
            this.camera.stopPreview();
            this.camera.release();
        }
        this.camera = null;
        this.controller = null;
        this.widgetView = null;
        this.widgetState = KONY_WIDGET_BACKUP;
    }
}
