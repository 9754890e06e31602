/*
 * Sends a PDF already saved in app-private storage to the Android print framework. printDocument
 * takes the PrintManager from the activity and passes it an adapter built by
 * generatePrintDocumentAdapter. The framework calls onLayout, which describes one document named
 * after the file, and then onWrite, which copies the file's bytes into the descriptor the
 * framework supplies. The file is read again on every onWrite call, so it must still exist while
 * the job is being written. The job name is built once, in the constructor, from the app_name
 * resource.
 */
package ch.garmevio.battery.core.print;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.util.Log;

import ch.garmevio.battery.core.R;
import ch.garmevio.battery.core.app.BatteryApp;
import ch.garmevio.common.tools.Tools;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@TargetApi(19)
public enum BatteryPrintJob
{
    INSTANCE;

    private static final String LOG_TAG_NAME = INSTANCE.getClass().getSimpleName();
    private final String PDF_JOB_NAME;
    private Context mContext;

    BatteryPrintJob()
    {
        mContext = BatteryApp.getAppContext();
        // For an app_name of X the job is named "X PDF Document"; it stays fixed for the life of
        // the process.
        PDF_JOB_NAME = mContext.getString(R.string.app_name) + " PDF Document";
    }

    public void printDocument(String filePath, Activity activity)
    {
        // The print service is taken from the activity, since the framework shows its print dialog
        // over an activity.
        PrintManager printManager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
        PrintDocumentAdapter printDocumentAdapter = generatePrintDocumentAdapter(filePath);
        // Null attributes let the print dialog start with its own defaults; the PDF itself was
        // already laid out for A4.
        printManager.print(PDF_JOB_NAME, printDocumentAdapter, null);
    }

    private PrintDocumentAdapter generatePrintDocumentAdapter(final String filePath)
    {
        PrintDocumentAdapter pda = new PrintDocumentAdapter()
        {
            @Override
            public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
                                CancellationSignal cancellationSignal,
                                WriteResultCallback callback)
            {
                //Prepare streams for copying our PDF document to file descriptor
                InputStream input = null;
                OutputStream output = null;

                try
                {
                    // Opens the file by name in internal storage, where BatteryGraphPrintManager
                    // saved it.
                    input = mContext.openFileInput(filePath);
                    output = new FileOutputStream(destination.getFileDescriptor());

                    // Copies in 1024-byte chunks; a 2500-byte file is written as 1024, 1024 and
                    // 452 bytes before read reports the end.
                    byte[] buf = new byte[1024];
                    int bytesRead;

                    //Copy data to the file descriptor, according to Android documentation
                    //we need to call onWriteFinished when the job completes.
                    while ((bytesRead = input.read(buf)) > 0)
                    {
                        output.write(buf, 0, bytesRead);
                    }

                    // Reports all pages whatever range was asked for, because the whole file is
                    // always copied.
                    callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
                } catch (IOException e)
                {
                    // The framework is told the write failed, so the job does not go on with a
                    // partial document.
                    callback.onWriteFailed(e.getMessage());
                    Log.e(LOG_TAG_NAME, e.getMessage());
                } finally
                {
                    // Either stream may still be null here if opening the file or the descriptor
                    // failed.
                    Tools.closeResourceQuietly(input);
                    Tools.closeResourceQuietly(output);
                }
            }

            @Override
            public void onLayout(PrintAttributes oldAttributes,
                                 PrintAttributes newAttributes,
                                 CancellationSignal cancellationSignal,
                                 LayoutResultCallback callback,
                                 Bundle extras)
            {
                // A cancelled layout is reported back; otherwise the layout is always described
                // the same way.
                if (cancellationSignal.isCanceled())
                {
                    callback.onLayoutCancelled();
                } else
                {
                    // The document name is the file name; the page count is left unset.
                    PrintDocumentInfo pdi = new PrintDocumentInfo
                            .Builder(filePath)
                            .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                            .build();
                    // True tells the framework the layout changed, so it asks for a new write each
                    // time.
                    callback.onLayoutFinished(pdi, true);
                }
            }
        };
        return pda;
    }
}
