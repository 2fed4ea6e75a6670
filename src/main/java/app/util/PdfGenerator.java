/*
 * Builds a text-only PDF from a PropertyValuationBean without any drawing API. generate flattens
 * the bean into titled label-value lines, write lays each line out top-down into per-page content
 * streams in pages while tracking the pen height in y, and document wraps those streams in
 * catalog, page, font and cross-reference objects. pages and y carry state between write calls, so
 * one generate call must finish before another starts.
 */
package app.util;

import android.content.Context;
import android.os.Environment;

import com.solteto.meoraemp.beans.PropertyValuationBean;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Writes a valuation report as an A4 PDF named after its reference number, in the root of external
 * storage: the company's name and address, then the performa's three pages as label and value
 * lines, on as many pages as they need. The PDF is written directly (text in the standard
 * Helvetica fonts), so it needs no renderer.
 */
public class PdfGenerator {
    /**
     * A4 in PDF points; the 40-point margin leaves 515 points of line width.
     */
    static final int PAGE_WIDTH = 595, PAGE_HEIGHT = 842, MARGIN = 40;

    final List<StringBuilder> pages = new ArrayList<>();
    /**
     * Baseline of the last line written, in points up from the bottom edge.
     */
    float y;

    public boolean generate(Context context, PropertyValuationBean b, String companyName, String companyAddress) {
        String[][] sections = {
                {"Details", "Reference No", b.getRefno(), "Date", b.getDate(), "Prepared For", b.getPreparedfor(),
                        "Address", b.getAddress(), "Owner", b.getOwner(), "Mobile No", b.getMobileno(),
                        "Purchaser", b.getPurchaser(), "Reference Name", b.getRefName(), "Reference Number", b.getRefnumber(),
                        "Power of Attorney", b.getPoa(), "Prepared By", b.getPreparedby()},
                {"Construction", "Latitude", b.getLat(), "Longitude", b.getLng(), "Foundations", b.getFoundations(),
                        "Superstructure", b.getSuperstructure(), "Whitewash / Paints", b.getWhitewashpaints(),
                        "Floors", b.getFloors(), "Joinery", b.getJoinery(), "Roof", b.getRoof()},
                {"Property and Valuation", "Electrical", b.getElectrical(), "Sanitary", b.getSanitary(),
                        "Total Plot Area", b.getTotalareaYards(), "Unit", b.getUnit(), "Occupied By", b.getOccupiedby(),
                        "Locality", b.getLocality(), "Within MC Limit", b.isWithinMCLimit() ? "Yes" : "No",
                        "Year of Construction", b.getYearC(), "Building", b.getBuilding(), "Heights", b.getHeights(),
                        "Ground Floor", b.getGroundFloor(), "First Floor", b.getFirstFloor(), "Second Floor", b.getSecondFloor(),
                        "East", b.getEast(), "West", b.getWest(), "North", b.getNorth(), "South", b.getSouth(),
                        "Land Rate", String.valueOf(b.getLandrate()), "Property Dealer", b.getName(),
                        "Property Dealer Mobile", b.getpMobile(), "Remarks", b.getRemarks()}};
        // y is not reset here; the empty page list makes the first write start a page, which
        // resets it.
        pages.clear();
        write(companyName, 18, true);
        write(companyAddress, 12, false);
        for (String[] section : sections) {
            // A 12-point gap before each section title; it can push y low enough that the title
            // starts a new page.
            y -= 12;
            write(section[0], 14, true);
            // Each section is a title followed by label-value pairs, so i steps by 2 over the
            // labels; a null value prints as the bare label.
            for (int i = 1; i < section.length; i += 2)
                write(section[i] + ": " + (section[i + 1] == null ? "" : section[i + 1]), 11, false);
        }
        try {
            // A null reference number names the file null.pdf, and an existing file of the same
            // name is overwritten.
            FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), b.getRefno() + ".pdf"));
            try {
                // ISO-8859-1 writes one byte per character, so the string lengths used for offsets
                // and /Length match the bytes; characters outside it become single ? bytes.
                out.write(document().getBytes(StandardCharsets.ISO_8859_1));
            } finally {
                out.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Adds the text at the left margin, broken over as many lines, and pages, as it needs. A
     * Helvetica character is taken as 0.6 of the font size wide.
     */
    private void write(String text, int size, boolean bold) {
        text = text == null ? "" : text.replace('\n', ' ');
        // Characters per line is the width over 0.6 times the size: for 11-point text, 515 * 5 /
        // 33 = 78, and for the 18-point name, 47.
        int perLine = (PAGE_WIDTH - 2 * MARGIN) * 5 / (3 * size);
        do {
            // A new page starts when the next baseline would fall below the bottom margin; its
            // first baseline is 802 minus size plus 4, so 787 for 11 points.
            if (pages.isEmpty() || y - size < MARGIN) {
                pages.add(new StringBuilder());
                y = PAGE_HEIGHT - MARGIN;
            }
            y -= size + 4;
            // Lines break at exactly perLine characters, even mid-word; the do-while still emits
            // one line for empty text.
            String part = text.substring(0, Math.min(perLine, text.length()));
            text = text.substring(part.length());
            // Backslashes are escaped before parentheses so the added escapes are not doubled; y
            // is written in float form, such as 787.0.
            pages.get(pages.size() - 1).append("BT /F").append(bold ? 2 : 1).append(' ').append(size).append(" Tf ")
                    .append(MARGIN).append(' ').append(y).append(" Td (")
                    .append(part.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj ET\n");
        } while (!text.isEmpty());
    }

    /**
     * The whole file: catalog, page tree, the two fonts, then each page and its content, then the
     * cross-reference table. Every character is one byte, so offsets are string lengths.
     */
    private String document() {
        List<String> objects = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages.size(); i++)
            kids.append(5 + 2 * i).append(" 0 R ");
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica-Bold /Encoding /WinAnsiEncoding >>");
        for (int i = 0; i < pages.size(); i++) {
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + PAGE_WIDTH + " " + PAGE_HEIGHT
                    + "] /Resources << /Font << /F1 3 0 R /F2 4 0 R >> >> /Contents " + (6 + 2 * i) + " 0 R >>");
            objects.add("<< /Length " + pages.get(i).length() + " >>\nstream\n" + pages.get(i) + "endstream");
        }
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.size(); i++) {
            // Each xref entry is the byte offset where its object starts, padded to ten digits;
            // Locale.ROOT keeps the digits ASCII.
            xref.append(String.format(Locale.ROOT, "%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xrefOffset = pdf.length();
        // /Size counts the free entry 0 as well as the objects.
        return pdf.append(xref).append("trailer\n<< /Size ").append(objects.size() + 1)
                .append(" /Root 1 0 R >>\nstartxref\n").append(xrefOffset).append("\n%%EOF\n").toString();
    }
}
