// Stand-in for the zxing capture code's handler: no camera frames are decoded; a result handed to it reaches CaptureActivity.handleDecode.
package com.scan.decoding;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bm.xinteyao.R;
import com.bm.xinteyao.activity.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.Vector;

public class CaptureActivityHandler extends Handler {
    private final CaptureActivity activity;

    public CaptureActivityHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        super(Looper.getMainLooper());
        this.activity = activity;
        activity.drawViewfinder();
    }

    /** Plays the decoder finding a code in the preview (e.g. from a test): sends it as R.id.decode_succeeded. */
    public void decoded(Result result) {
        Message.obtain(this, R.id.decode_succeeded, result).sendToTarget();
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.decode_succeeded) {
            activity.handleDecode((Result) message.obj, null);
        }
    }

    /** The screen is going away: results not yet delivered are dropped. */
    public void quitSynchronously() {
        removeMessages(R.id.decode_succeeded);
    }
}
