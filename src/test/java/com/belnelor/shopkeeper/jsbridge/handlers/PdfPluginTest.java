package com.belnelor.shopkeeper.jsbridge.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.view.ViewGroup;

import com.belnelor.shopkeeper.AppTestSupport;
import com.belnelor.shopkeeper.R;
import com.belnelor.shopkeeper.view.PDFActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** PDFPlugin open shows the PDF fetched with the page's header; without it the server refuses. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PdfPluginTest.PdfEngine.class, PdfPluginTest.PdfEnginePage.class})
public class PdfPluginTest {

    private PDFActivity open(MediaPage main, String id, String header) throws Exception {
        assertTrue(main.call("PDFPlugin", "open", "{\"url\":\"" + StandInServer.BASE
                + "/pdf/contract.pdf\",\"title\":\"Contract\"" + header + "}", id).getBoolean("success"));
        Intent intent = shadowOf(main.activity).getNextStartedActivity();
        assertEquals(PDFActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PDFActivity.class, intent).setup().get();
    }

    @Test
    public void thePdfIsFetchedWithTheHeaderAndShown() throws Exception {
        MediaPage main = new MediaPage();
        PDFActivity pdf = open(main, "1", ",\"header\":{\"token\":\"t-9\"}");
        ViewGroup pages = (ViewGroup) ((ViewGroup) pdf.findViewById(android.R.id.content)).getChildAt(0);
        AppTestSupport.waitFor(() -> ((ViewGroup) pages.getChildAt(0)).getChildCount() == 1);
        assertEquals("Contract", pdf.getTitle().toString());
        String file = new String(Files.readAllBytes(new File(pdf.getCacheDir(), "view.pdf").toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(file.contains("(contract.pdf for token t-9)"));

        open(main, "2", "");
        AppTestSupport.waitFor(() -> main.activity.getString(R.string.pdf_load_failed).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The platform's PDF engine is native (pdfium), absent here: this one reads page count and size. */
    @Implements(PdfRenderer.class)
    public static class PdfEngine {
        @RealObject
        private PdfRenderer real;
        private int pages;
        private int width;
        private int height;

        @Implementation
        protected void __constructor__(ParcelFileDescriptor input) throws IOException {
            String pdf = new String(new FileInputStream(input.getFileDescriptor()).readAllBytes(), StandardCharsets.ISO_8859_1);
            Matcher box = Pattern.compile("/MediaBox \\[0 0 (\\d+) (\\d+)\\]").matcher(pdf);
            if (!pdf.startsWith("%PDF-") || !box.find()) {
                throw new IOException("not a PDF");
            }
            pages = pdf.split("/Type /Page\\b").length - 1;
            width = Integer.parseInt(box.group(1));
            height = Integer.parseInt(box.group(2));
        }

        @Implementation
        protected int getPageCount() {
            return pages;
        }

        @Implementation
        protected PdfRenderer.Page openPage(int index) {
            return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                    ClassParameter.from(PdfRenderer.class, real), ClassParameter.from(int.class, index));
        }

        @Implementation
        protected void close() {
        }
    }

    /** A page of PdfEngine's document; drawing leaves the page blank. */
    @Implements(PdfRenderer.Page.class)
    public static class PdfEnginePage {
        private PdfEngine document;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            document = Shadow.extract(renderer);
        }

        @Implementation
        protected int getWidth() {
            return document.width;
        }

        @Implementation
        protected int getHeight() {
            return document.height;
        }

        @Implementation
        protected void render(Bitmap destination, Rect clip, Matrix transform, int renderMode) {
        }

        @Implementation
        protected void close() {
        }
    }
}
