// Stand-in for the android-pdfview library (com.joanzapata.pdfview), a PDF renderer that no
// registry serves: a plain page area. It opens the file it is given with the SDK's PdfRenderer,
// counts the pages and draws the first one on a white sheet with the page count under it, or
// says that the file could not be opened. Where the renderer gives no pages, it counts the
// file's page objects instead and draws a blank sheet.
package com.joanzapata.pdfview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean loaded;
    private int pageCount;
    private Bitmap firstPage;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * The library's Configurator also takes options before load, such as the pages to show, the
     * default page, swiping and load or page-change listeners; this stub's Configurator offers
     * load alone.
     */
    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    private void load(File file) {
        loaded = true;
        pageCount = 0;
        firstPage = null;
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(fd)) {
            pageCount = renderer.getPageCount();
            if (pageCount > 0) {
                try (PdfRenderer.Page page = renderer.openPage(0)) {
                    firstPage = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
                    firstPage.eraseColor(Color.WHITE);
                    page.render(firstPage, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                }
            }
        } catch (IOException | RuntimeException e) {
            Log.w("PDFView", "cannot render " + file, e);
        }
        if (pageCount == 0) {
            // Where the renderer gives nothing (a host without its native part), count the page objects.
            try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                byte[] bytes = new byte[(int) file.length()];
                in.readFully(bytes);
                Matcher page = Pattern.compile("/Type\\s*/Page(?!s)").matcher(new String(bytes, StandardCharsets.ISO_8859_1));
                while (page.find()) {
                    pageCount++;
                }
            } catch (IOException e) {
                Log.w("PDFView", "cannot open " + file, e);
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.LTGRAY);
        if (!loaded) {
            return;
        }
        float line = paint.getTextSize() * 2;
        int margin = Math.round(line / 2);
        int width = getWidth() - 2 * margin;
        // The sheet keeps the page's shape (A4 when there is no page), within the room above the caption.
        float ratio = firstPage != null ? (float) firstPage.getHeight() / firstPage.getWidth() : 1.414f;
        int height = (int) Math.min(width * ratio, getHeight() - 2 * margin - line);
        width = (int) Math.min(width, height / ratio);
        Rect sheet = new Rect((getWidth() - width) / 2, margin, (getWidth() + width) / 2, margin + height);
        paint.setColor(Color.WHITE);
        canvas.drawRect(sheet, paint);
        if (firstPage != null) {
            canvas.drawBitmap(firstPage, null, sheet, paint);
        }
        paint.setColor(Color.DKGRAY);
        canvas.drawText(pageCount > 0 ? "共 " + pageCount + " 页" : "无法打开此文件", getWidth() / 2f, sheet.bottom + line * 0.75f, paint);
    }

    /** Loads the file it was made for into the view. */
    public class Configurator {
        private final File file;

        private Configurator(File file) {
            this.file = file;
        }

        public void load() {
            PDFView.this.load(file);
        }
    }
}
