import java.util.HashMap;

import settingstool.Settings;
import settingstool.SettingsTool;

/**
 * Sets each key=value argument in data/Settings.ini, then prints every setting.
 * Run after the build: java -cp target/classes examples/SettingsExample.java timeout=3000 nightmode=0
 */
public class SettingsExample {

  /**
   * @param args Settings to change, as key=value
   */
  public static void main(String[] args) {
    SettingsTool tool = new SettingsTool();
    HashMap<Settings, String> values = new HashMap<Settings, String>();
    for(String arg : args) {
      String[] pair = arg.split("=", 2);
      values.put(Settings.valueOf(pair[0]), pair[1]);
    }
    tool.setValues(values);
    for(Settings setting : Settings.values()) {
      System.out.println(setting + " = " + tool.getValue(setting));
    }
  }
}
