package app.util;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.os.Environment;

import com.solteto.meoraemp.beans.PropertyValuationBean;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Writes a valuation report as an A4 PDF named after its reference number, in the root of external
 * storage: the company's name and address, then the performa's three pages as label and value
 * lines, on as many pages as they need.
 */
public class PdfGenerator {
    static final int PAGE_WIDTH = 595, PAGE_HEIGHT = 842, MARGIN = 40;

    PdfDocument document;
    PdfDocument.Page page;
    int pageNumber;
    float y;
    final Paint paint = new Paint();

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
        document = new PdfDocument();
        pageNumber = 0;
        try {
            newPage();
            write(companyName, 18, true);
            write(companyAddress, 12, false);
            for (String[] section : sections) {
                y += 12;
                write(section[0], 14, true);
                for (int i = 1; i < section.length; i += 2)
                    write(section[i] + ": " + (section[i + 1] == null ? "" : section[i + 1]), 11, false);
            }
            document.finishPage(page);
            FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), b.getRefno() + ".pdf"));
            try {
                document.writeTo(out);
            } finally {
                out.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            document.close();
        }
    }

    private void newPage() {
        page = document.startPage(new PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, ++pageNumber).create());
        y = MARGIN;
    }

    /**
     * Draws the text at the left margin, breaking it over as many lines, and pages, as it needs.
     */
    private void write(String text, float size, boolean bold) {
        paint.setTextSize(size);
        paint.setFakeBoldText(bold);
        text = text == null ? "" : text.replace('\n', ' ');
        do {
            if (y + size > PAGE_HEIGHT - MARGIN) {
                document.finishPage(page);
                newPage();
            }
            y += size + 4;
            int count = Math.max(1, paint.breakText(text, true, PAGE_WIDTH - 2 * MARGIN, null));
            page.getCanvas().drawText(text, 0, Math.min(count, text.length()), MARGIN, y, paint);
            text = text.substring(Math.min(count, text.length()));
        } while (!text.isEmpty());
    }
}
