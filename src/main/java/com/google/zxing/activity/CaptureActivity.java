package com.google.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnelor.shopkeeper.R;
import com.belnelor.shopkeeper.base.util.LogUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.InputStream;

/**
 * QR code scanner: decodes the camera's preview frames with zxing, or an image picked from the
 * album (extra isShowAlbum). Answers RESULT_OK with result_type 1 and result_string, or
 * result_type 2 when a picked image holds no code; RESULT_CANCELED when left.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private Camera camera;
    /**
     * One reader serves every decode. decode resets it after each attempt, so state never carries
     * over between frames or images.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    /**
     * Drops frames while one is being decoded. It stays true after a success, so no second result
     * arrives before finish.
     */
    private boolean decoding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String toolbarTitle = intent.getStringExtra(ZXConsts.EXTRA_TITLE_TOOLBAR);
        if (toolbarTitle != null) {
            setTitle(toolbarTitle);
        }

        FrameLayout root = new FrameLayout(this);
        SurfaceView preview = new SurfaceView(this);
        preview.getHolder().addCallback(this);
        root.addView(preview);

        LinearLayout texts = new LinearLayout(this);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        addText(texts, intent.getStringExtra(ZXConsts.EXTRA_TITLE_TOP), getString(R.string.scan_top_title));
        addText(texts, intent.getStringExtra(ZXConsts.EXTRA_TITLE_BOTTOM), getString(R.string.scan_bottom_title));
        // Without the extra the album button is shown, since the default is true.
        if (intent.getBooleanExtra(ZXConsts.EXTRA_IS_SHOW_ALBUM, true)) {
            Button album = new Button(this);
            album.setText(R.string.scan_album);
            album.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    pick.setType("image/*");
                    startActivityForResult(pick, ZXConsts.RESULT_CODE_OPEN_ALBUM);
                }
            });
            texts.addView(album);
        }
        root.addView(texts, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);
    }

    private void addText(LinearLayout parent, String text, String fallback) {
        TextView view = new TextView(this);
        view.setText(text != null ? text : fallback);
        parent.addView(view);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Camera.open() takes the first back-facing camera. Any failure here is logged and the
            // screen stays without a preview.
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            // Rotates only the on-screen preview. The frame bytes keep the sensor orientation and
            // are decoded as they are.
            camera.setDisplayOrientation(90);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            LogUtil.logError(e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This also runs from surfaceDestroyed. The null check in releaseCamera makes the second
        // call harmless.
        releaseCamera();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (decoding || data == null) {
            return;
        }
        decoding = true;
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The whole frame is decoded with no crop. Only the leading width times height luminance
        // bytes of the YUV data are used.
        Result result = decode(new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false));
        if (result != null) {
            finishWith(ZXConsts.RESULT_SUCCESS, result.getText());
        } else {
            decoding = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or another request code leaves the scanner open with no result set.
        if (requestCode == ZXConsts.RESULT_CODE_OPEN_ALBUM && resultCode == RESULT_OK && data != null
                && data.getData() != null) {
            Result result = null;
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap != null) {
                    // Holds one ARGB int per pixel at full image size, so large pictures need
                    // width times height times 4 bytes.
                    int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
                    bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
                    result = decode(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels));
                }
            } catch (Exception e) {
                LogUtil.logError(e);
            }
            if (result != null) {
                finishWith(ZXConsts.RESULT_SUCCESS, result.getText());
            } else {
                // An unreadable image and an image with no code both end as RESULT_FAILED.
                finishWith(ZXConsts.RESULT_FAILED, null);
            }
        }
    }

    private Result decode(LuminanceSource source) {
        try {
            // Any exception, including no code found, becomes null, so callers only test for null.
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (Exception e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    private void finishWith(int type, String text) {
        Intent data = new Intent();
        data.putExtra(ZXConsts.RESULT_TYPE, type);
        if (text != null) {
            data.putExtra(ZXConsts.RESULT_STRING, text);
        }
        // The activity result is always RESULT_OK, and the result_type extra tells success from
        // failure.
        setResult(RESULT_OK, data);
        finish();
    }

    private void releaseCamera() {
        if (camera != null) {
            // The callback is cleared first, so no frame reaches onPreviewFrame after the camera
            // is released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
