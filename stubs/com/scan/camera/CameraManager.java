// Stand-in for the zxing capture code's camera manager: the camera is a device, so no camera is opened (preview and torch do nothing).
package com.scan.camera;

import android.content.Context;
import android.view.SurfaceHolder;

import java.io.IOException;

public class CameraManager {
    private static CameraManager cameraManager;

    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager();
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
    }

    public void closeDriver() {
    }

    /** Torch on. */
    public void openF() {
    }

    /** Torch off. */
    public void stopF() {
    }
}
