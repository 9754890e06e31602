/*
 * Builds the list of text-to-speech engines offered to the user. A "default" entry comes first,
 * labelled with the system default engine's name, then each installed engine found by an intent
 * query, then an "own" entry last. findEngine looks up a package name in a freshly built list and
 * falls back to a default entry.
 */
package app.alert;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Settings;

import ch.garmevio.battery.core.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Enumerates installed TTS engines, plus the "default" and "own" entries.
 */
public enum TtsEngineLookup
{
  INSTANCE;

  public static String readDefaultTtsPackage(Context context)
  {
    try {
      // Reads the system's default engine package from secure settings. Any failure yields null,
      // which listEngines treats as having no default.
      return Settings.Secure.getString(context.getContentResolver(), "tts_default_synth");
    } catch (Throwable t) {
      return null;
    }
  }


  private TtsEngine defaultEngine(Context c, String defaultLabel)
  {
    TtsEngine defaultEngine = new TtsEngine();
    defaultEngine.packageName = "default";
    // The label is a formatted string with the default engine's name inserted, and that name may
    // be empty.
    defaultEngine.label = c.getString(R.string.other_engine_name, defaultLabel);
    return defaultEngine;
  }

  private TtsEngine ownEngine(Context c)
  {
    TtsEngine ownEngine = new TtsEngine();
    ownEngine.packageName = "own";
    ownEngine.label = c.getString(R.string.inbuilt_tts_engine);
    return ownEngine;
  }


  public static class TtsEngine{
    public String label;
    public String packageName;

    public boolean isDefault(){
      return TtsEngine.DEFAULT_ENGINE.equals(packageName);
    }

    public boolean isOwn()
    {
      return TtsEngine.OWN_ENGINE.equals(packageName);
    }

    private static final String DEFAULT_ENGINE = "default";
    private static final String OWN_ENGINE = "own";
  }

  public TtsEngine findEngine(Context c, String packageName)
  {
    TtsEngine defaultEngine = null;
    List<TtsEngine> list = listEngines(c);
    for (TtsEngine engine: list) {
      // The list is rebuilt on every call. A null or unknown package name yields a new default
      // entry whose label gets an empty name, not the label shown in the list.
      if (packageName != null && engine != null && packageName.equals(engine.packageName)) {
        defaultEngine = engine;
        break;
      }
    }
    if(defaultEngine == null){
      defaultEngine = defaultEngine(c, "");
    }

    return defaultEngine;
  }

  /**
   * Ask the system which TTS engines are available and return them as a list.
   *
   */
  public List listEngines(Context c)
  {
    List list = new ArrayList();
    Intent i = new Intent();
    // Installed engines are found as activities that handle the check-data action, and each match
    // becomes an entry named by its resolved label.
    i.setAction("android.speech.tts.engine.CHECK_TTS_DATA");

    PackageManager pm = c.getPackageManager();
    List<ResolveInfo> engines = pm.queryIntentActivities(i, PackageManager.GET_META_DATA);

    // get the default engine label and put our default engine on top
    String defaultPackageName = readDefaultTtsPackage(c);
    String defaultLabel = "";
    // add installed engines
    for (int j = 0; j < engines.size(); j++) {
      TtsEngine name = new TtsEngine();
      name.label = engines.get(j).loadLabel(pm).toString();
      name.packageName = engines.get(j).activityInfo.applicationInfo.packageName;

      // If no installed engine matches the system default, or no default is known, the default
      // entry's label gets an empty string.
      if ((defaultPackageName != null) && defaultPackageName.equals(name.packageName))
      {
        defaultLabel = name.label;
      }
      list.add(name);
    }
    // The default entry goes in at index 0 after the loop, because its label is only known then;
    // "own" is appended last.
    list.add(0, defaultEngine(c, defaultLabel));
    list.add(ownEngine(c));

    return list;
  }

}
