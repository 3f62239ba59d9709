/*
 * startPage records a white bitmap for each page and returns a real Page whose Canvas draws into
 * that bitmap. finishPage and close do nothing. writeTo serialises every recorded page in one
 * pass, so pages must be fully drawn before it is called. Object numbers and byte offsets are
 * worked out while writing, by the helper object.
 */
package com.developer.digital_parking.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * Test support: Robolectric lacks PdfDocument's natives, so each page is drawn on a bitmap canvas
 * and written as a plain PDF holding one grey image per page.
 */
@Implements(PdfDocument.class)
public class PdfDocumentShadow {
    /**
     * Pages are kept in start order, and their positions determine the PDF object numbers.
     */
    private final List<Bitmap> pages = new ArrayList<>();

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo info) throws Exception {
        Bitmap page = Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.WHITE);
        pages.add(page);
        // Page has no public constructor, so reflection wraps the bitmap's canvas and the page
        // info into a real Page.
        Constructor<PdfDocument.Page> make = PdfDocument.Page.class.getDeclaredConstructor(Canvas.class, PdfDocument.PageInfo.class);
        make.setAccessible(true);
        return make.newInstance(new Canvas(page), info);
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
    }

    @Implementation
    protected void close() {
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        // Object 1 is the catalog and object 2 is the page tree; each page then takes three
        // objects (page, image, contents), so page i is object 3 + 3i: page 0 is 3 and page 1 is
        // 6.
        for (int i = 0; i < pages.size(); i++) kids.append(3 + 3 * i).append(" 0 R ");
        object(pdf, offsets, "<< /Type /Catalog /Pages 2 0 R >>", null);
        object(pdf, offsets, "<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>", null);
        for (Bitmap page : pages) {
            // n is the number of objects written so far, so this page becomes object n + 1, its
            // image n + 2 and its contents n + 3: with n = 2 that gives 3, 4 and 5.
            int w = page.getWidth(), h = page.getHeight(), n = offsets.size();
            object(pdf, offsets, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + w + " " + h + "] /Resources << /XObject << /Im " + (n + 2)
                    + " 0 R >> >> /Contents " + (n + 3) + " 0 R >>", null);
            byte[] grey = new byte[w * h];
            // The red channel is taken as the grey level, one byte per pixel, row by row from the
            // top.
            for (int p = 0; p < grey.length; p++) grey[p] = (byte) Color.red(page.getPixel(p % w, p / w));
            object(pdf, offsets, "<< /Type /XObject /Subtype /Image /Width " + w + " /Height " + h
                    + " /ColorSpace /DeviceGray /BitsPerComponent 8 /Length " + grey.length + " >>", grey);
            // The content stream scales the unit image to the page size with cm and then paints
            // it.
            byte[] draw = (w + " 0 0 " + h + " 0 0 cm /Im Do").getBytes();
            object(pdf, offsets, "<< /Length " + draw.length + " >>", draw);
        }
        // Entry 0 is the free-list head, and each object then gets its byte offset as a 10-digit
        // field, in object-number order.
        StringBuilder xref = new StringBuilder("xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) xref.append(String.format("%010d 00000 n \n", offset));
        // startxref must point at the start of the xref table, which is the buffer size before the
        // table is written.
        xref.append("trailer\n<< /Size ").append(offsets.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(pdf.size()).append("\n%%EOF\n");
        pdf.write(xref.toString().getBytes());
        out.write(pdf.toByteArray());
    }

    private static void object(ByteArrayOutputStream pdf, List<Integer> offsets, String dictionary, byte[] stream) throws IOException {
        // The file header goes in before the first object, so the first offset falls after it.
        if (offsets.isEmpty()) pdf.write("%PDF-1.4\n".getBytes());
        // The offset is recorded before the object is written, and the object's number is its
        // 1-based position in the list, which keeps the xref entries and the numbering in step.
        offsets.add(pdf.size());
        pdf.write((offsets.size() + " 0 obj\n" + dictionary + "\n" + (stream == null ? "" : "stream\n")).getBytes());
        if (stream != null) pdf.write(stream);
        pdf.write(((stream == null ? "" : "\nendstream\n") + "endobj\n").getBytes());
    }
}
