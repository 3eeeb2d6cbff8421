package com.belnelor.shopkeeper.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.belnelor.shopkeeper.R;
import com.belnelor.shopkeeper.base.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Shows a PDF from a URL: extras "url", "title" and "header" (a JSON object of request headers).
 * The file is downloaded to the cache and each page is drawn below the other.
 */
public class PDFActivity extends Activity {

    private LinearLayout pagesLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        ScrollView scrollView = new ScrollView(this);
        pagesLayout = new LinearLayout(this);
        pagesLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(pagesLayout);
        setContentView(scrollView);

        final String url = getIntent().getStringExtra("url");
        final String header = getIntent().getStringExtra("header");
        // Download and render run on a worker thread. Only showPages touches views, so it is
        // posted back to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = download(url, header);
                // A failed download skips rendering. A null list is what showPages treats as
                // failure.
                final List<Bitmap> pages = file == null ? null : render(file);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showPages(pages);
                    }
                });
            }
        }).start();
    }

    private File download(String url, String header) {
        try {
            Request.Builder builder = new Request.Builder().url(url);
            if (!TextUtils.isEmpty(header)) {
                JSONObject headers = new JSONObject(header);
                Iterator<String> keys = headers.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Each member of the JSON object becomes one request header. Non-string values
                    // are sent in their string form.
                    builder.addHeader(key, headers.optString(key));
                }
            }
            // The cache file name is fixed, so each load overwrites the file from the previous
            // one.
            File file = new File(getCacheDir(), "view.pdf");
            try (Response response = new OkHttpClient().newCall(builder.build()).execute()) {
                // A non-2xx status or a missing body counts as a failure, and no file is returned.
                if (!response.isSuccessful() || response.body() == null) {
                    return null;
                }
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
            }
            return file;
        } catch (Exception e) {
            LogUtil.logError(e);
            return null;
        }
    }

    private List<Bitmap> render(File file) {
        List<Bitmap> pages = new ArrayList<>();
        int width = getResources().getDisplayMetrics().widthPixels;
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(fd)) {
            for (int i = 0; i < renderer.getPageCount(); i++) {
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    // This keeps the page's aspect ratio at screen width, using integer division.
                    // For example, width 1080 and a 612x792 page give 1080*792/612 = 1397.
                    int height = width * page.getHeight() / page.getWidth();
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    // A page without its own background would draw on a transparent bitmap.
                    // Erasing to white first gives it a white one.
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    pages.add(bitmap);
                }
            }
            return pages;
        } catch (Exception e) {
            LogUtil.logError(e);
            return null;
        }
    }

    private void showPages(List<Bitmap> pages) {
        // The activity may be closing by the time the worker finishes. No toast or views are added
        // then.
        if (isFinishing()) {
            return;
        }
        if (pages == null) {
            Toast.makeText(this, R.string.pdf_load_failed, Toast.LENGTH_LONG).show();
            return;
        }
        for (Bitmap page : pages) {
            ImageView imageView = new ImageView(this);
            // This lets the WRAP_CONTENT height follow the bitmap's aspect ratio at full width.
            imageView.setAdjustViewBounds(true);
            imageView.setImageBitmap(page);
            pagesLayout.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
