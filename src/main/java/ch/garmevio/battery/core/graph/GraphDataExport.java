/*
 * Writes the given text to a file and then hands it on in one of three ways: through a send
 * chooser with a subject and a body line, as a saved-file notice showing its path, or through a
 * viewer chooser. Every public method calls the private writer first. exportMail and
 * exportExternalStorage show any exception in a message box, while exportToCSVApp catches only
 * IOException.
 */
package ch.garmevio.battery.core.graph;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import ch.garmevio.battery.core.R;
import ch.garmevio.common.tools.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class GraphDataExport
{

  public static void exportMail(Context context, String text, String filename)
  {
    try {
      // Write CSV file
      File file = writeToExternalStorage(context, text, filename);

      // Create intent
      Intent i = new Intent(android.content.Intent.ACTION_SEND);
      i.setType(MimeTypeMap.getSingleton().getMimeTypeFromExtension("csv"));
      i.putExtra(android.content.Intent.EXTRA_SUBJECT, filename);
      i.putExtra(android.content.Intent.EXTRA_TEXT, context.getString(R.string.graph_export_email_text));
      // A file URI exposes the raw path, so the receiving app reads the file directly. This is why
      // the writer makes it readable by everyone.
      i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));

      // Start activity
      Intent chooserIntent = Intent.createChooser(i, null);
      context.startActivity(chooserIntent);
    } catch (Exception ex) {
      Tools.messageBox(context, "Error writing file: " + ex.toString());
    }
  }

  public static void exportExternalStorage(Context context, String text, String filename)
  {
    // Write CSV file
    try {
      File file = writeToExternalStorage(context, text, filename);
      // The "#1" placeholder in the string resource is replaced with the file's full path.
      Tools.messageBox(context, context.getString(R.string.graph_export_saved_to_file).replace("#1", file.getPath()));
    } catch (Exception ex) {
      Tools.messageBox(context, "EXPORT_EXTERNAL_STORAGE, Exception:\n" + ex.toString());
    }
  }

  public static void exportToCSVApp(Context context, String text, String filename)
  {
    try {
      // Write CSV file
      File file = writeToExternalStorage(context, text, filename);

      // Create intent
      Intent i = new Intent(android.content.Intent.ACTION_VIEW);
      i.setDataAndType(Uri.fromFile(file), MimeTypeMap.getSingleton().getMimeTypeFromExtension("csv"));
      i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

      // Start activity
      Intent chooserIntent = Intent.createChooser(i, null);
      context.startActivity(chooserIntent);
    } catch (IOException ex) {
      Tools.messageBox(context, "EXPORT_CVS_APP, IOException:\n" + ex.toString());
    }
  }

  private static File writeToExternalStorage(Context context, String text, String filename) throws IOException
  {
    // Get the directory
    File path = context.getExternalFilesDir(null);
    // getExternalFilesDir returns null when shared storage is unavailable, so the file goes to
    // internal storage instead.
    if (path == null)
      path = context.getFilesDir();
    path.mkdirs();

    // Write to file
    File file = new File(path.getPath() + File.separator + filename);
    // If the file already exists, createNewFile leaves it alone, and the stream below truncates
    // and overwrites it.
    file.createNewFile();
    file.setReadable(true, false);
    file.setWritable(true, false);
    FileOutputStream stream = new FileOutputStream(file);
    try {
      // getBytes uses the platform default charset, which is UTF-8 on Android. The finally block
      // closes the stream even if the write throws.
      stream.write(text.getBytes());
    } finally {
      stream.close();
    }

    // Return the file
    return file;
  }
}
