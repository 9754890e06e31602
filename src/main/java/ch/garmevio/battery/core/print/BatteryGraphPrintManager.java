/*
 * Renders a BatteryGraph view onto a single-page PDF, writes it to app-private storage and hands
 * the file name to BatteryPrintJob for printing. printGraph calls generatePdfDocument, then
 * savePdfDocument, and prints only if the file exists afterwards. generatePdfDocument lays the
 * view out to the page canvas size, turns print mode and a dark background on around the draw,
 * then lays it out again at its earlier size with a transparent background. mLayoutParams holds
 * that earlier size between the two layouts, and the context comes from BatteryApp when the enum
 * instance is built.
 */
package ch.garmevio.battery.core.print;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;
import android.print.PrintAttributes;
import android.print.pdf.PrintedPdfDocument;
import android.util.Log;
import android.view.ViewGroup;

import ch.garmevio.battery.core.app.BatteryApp;
import ch.garmevio.battery.core.graph.BatteryGraph;
import ch.garmevio.common.tools.Tools;

import java.io.FileOutputStream;
import java.io.IOException;

@TargetApi(19)
public enum BatteryGraphPrintManager
{
    INSTANCE;

    /**
     * These two values are used both as the print resolution in mPrintAttrs and as the PDF page
     * size; 827 / 1169 ≈ 0.707, close to 1/√2.
     */
    private static final int DOCUMENT_WIDTH_MM = 827; //A4 paper size, ratio 1:√2.
    private static final int DOCUMENT_HEIGHT_MM = 1169;
    private static final int PAGE_NUMBER = 1;
    private static final int MINE_SHAFT_COLOR = Color.rgb(32, 32, 32);
    private static final String PDF_DOCUMENT_PATH = "battery_graph_pdf";
    private static final String RESOLUTION_ID = "print_resolution_id";
    /**
     * Enum constants are initialised before other static fields, so this tag is still null while
     * the INSTANCE constructor runs and must not be used there.
     */
    private static final String LOG_TAG_NAME = INSTANCE.getClass().getSimpleName();

    private Context mContext;
    /**
     * Used here only to hold the graph's width and height while it is laid out at page size, so
     * they can be put back after drawing.
     */
    private ViewGroup.LayoutParams mLayoutParams;

    /**
     * Colour, ISO A4 and no margins; PrintedPdfDocument takes its page setup from these
     * attributes.
     */
    PrintAttributes mPrintAttrs = new PrintAttributes.Builder()
            .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
            .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
            .setResolution(new PrintAttributes.Resolution(RESOLUTION_ID, Context.PRINT_SERVICE,
                                                          DOCUMENT_WIDTH_MM, DOCUMENT_HEIGHT_MM))
            .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
            .build();

    BatteryGraphPrintManager()
    {
        // Read once, when INSTANCE is first touched, so BatteryApp must already have its context
        // by then.
        mContext = BatteryApp.getAppContext();
        mLayoutParams = new ViewGroup.LayoutParams(0, 0);
    }

    public void printGraph(BatteryGraph batteryGraph, Activity activity)
    {
        PdfDocument pdfDocument = generatePdfDocument(batteryGraph);
        savePdfDocument(PDF_DOCUMENT_PATH, pdfDocument);
        // This check is what skips printing after a failed write, because savePdfDocument deletes
        // the file when an IOException occurs.
        if (mContext.getFileStreamPath(PDF_DOCUMENT_PATH).exists())
        {
            BatteryPrintJob.INSTANCE.printDocument(PDF_DOCUMENT_PATH, activity);
        }
    }

    private PdfDocument generatePdfDocument(BatteryGraph batteryGraph)
    {
        PdfDocument pdfDocument = new PrintedPdfDocument(BatteryApp.getAppContext(), mPrintAttrs);
        // The page uses the same width and height constants as the print resolution, and it is the
        // only page in the document.
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(DOCUMENT_WIDTH_MM,
                                                                         DOCUMENT_HEIGHT_MM,
                                                                         PAGE_NUMBER).create();
        PdfDocument.Page page = pdfDocument.startPage(pageInfo);

        //Remember the graph size, then lay it out to match the pdf page size
        mLayoutParams.height = batteryGraph.getHeight();
        mLayoutParams.width = batteryGraph.getWidth();
        // Forces the view to the page canvas bounds, so draw fills the whole page whatever size
        // the view had on screen.
        batteryGraph.layout(0, 0, page.getCanvas().getWidth(), page.getCanvas().getHeight());
        batteryGraph.setBackgroundColor(MINE_SHAFT_COLOR);
        // Print mode is on only for this one draw onto the PDF canvas and is switched off again
        // before the page is finished.
        batteryGraph.setPrintMode(true);
        batteryGraph.draw(page.getCanvas());
        batteryGraph.setPrintMode(false);
        pdfDocument.finishPage(page);

        //Back to previous state
        batteryGraph.layout(0, 0, mLayoutParams.width, mLayoutParams.height);
        batteryGraph.setBackgroundColor(Color.TRANSPARENT);
        return pdfDocument;
    }

    /**
     * Writes to app-private internal storage under a fixed name, overwriting the previous file. On an
     * IOException the error is logged and the file removed, so printGraph does not start the print job.
     */
    private void savePdfDocument(String path, PdfDocument pdfDocument)
    {
        FileOutputStream outputStream = null;
        try
        {
            outputStream = mContext.openFileOutput(path, Context.MODE_PRIVATE);
            pdfDocument.writeTo(outputStream);
            // Closing inside the try means errors while flushing the PDF bytes are also caught and
            // lead to the file being deleted.
            outputStream.close();
        } catch (IOException e)
        {
            Log.e(LOG_TAG_NAME, e.getMessage());
            mContext.deleteFile(path);
        } finally
        {
            // The document is closed on every path, so it cannot be reused after this call; the
            // stream is closed again quietly in case the try block failed earlier.
            pdfDocument.close();
            Tools.closeResourceQuietly(outputStream);
        }
    }
}
