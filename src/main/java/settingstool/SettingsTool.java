package settingstool;

import static tool.LoggingTool.getLineNumber;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;

import tool.LoggingTool;

/**
 * This SettingsTool helps the program to write and read to the settings file.
 * This is prepared so the values can be easily transferred to dependent programms
 * @see LoggingTool.java for more examples concerning the LoggingTool
 * @see Settings.java for setting the Settings enum.
 */
public class SettingsTool {
  
  /**
   * Logged at construction so each log shows which tool version was in use.
   */
  public static final String version = "1.01";
  
  private File settingsFile;
  private File specSettingsFile = null; // this holds the reference to the specific settings file, in case it's needed
  /**
   * Fallback for every Settings key, and also the values a newly created file is written with.
   */
  private HashMap<Settings, String> defaultValues = new HashMap<Settings, String>();
  private HashMap<String, String> specDefaultValues = new HashMap<String, String>(); // this holds the default values for the specific settings file, in case it's needed
  
  
  public SettingsTool() {
    LoggingTool.log(getClass(), getLineNumber(), "Using SettingsTool-Version: " + version);
    // Defaults must be filled first, because prepareFile may write a new file from them.
    this.setDefaultValues();
    prepareFile();
  }

  /**
   * Prepares the File for future actions.
   * Will first look if the File is found or not. <br>
   * If the File is not found, a new one will be generated.
   */
  private void prepareFile() {
    // we're preparing for it to write a new file
    LoggingTool.log(getClass(), getLineNumber(), "Preparing the Settings File...");
    
    // get the filePath
    String path = Paths.get("").toAbsolutePath().toString();
    // Cut the working directory at its last app folder so the data folder sits beside it, e.g.
    // /opt/x/app/bin becomes /opt/x/data/. Without an app folder, data is placed inside the
    // working directory.
    int index = (path + File.separator).lastIndexOf(File.separator + "app" + File.separator);
    if(index >= 0) {
      path = path.substring(0, index);
    }
    path = path.concat(File.separator + "data" + File.separator);
    
    File f = new File(path);
    // Only the last folder is created and the result is ignored, so an existing folder is fine.
    f.mkdir();
    
    this.settingsFile = new File(path + "Settings.ini");
    // try to write a new file. If it throws an exception can't write new file and so it does not rewrite.
    try {
      // An existing file takes the same path as a failed create, so an existing file is left
      // untouched and only a missing one gets defaults.
      if(this.settingsFile.exists())
        throw new IOException();
      this.settingsFile.createNewFile();
      // if no exception was thrown, we can write a new one
      LoggingTool.log(getClass(), getLineNumber(), "Writing Settings File...");
      this.writeDefaultFile();
    } catch(IOException e) {
      // if the file couldn't be created, we shouldn't create a new one
      LoggingTool.log(getClass(), getLineNumber(), "Settings File already exists. No further Actions needed.");
    }
  }
  
  /**
   * stores the default values
   * only needed once at the start
   */
  private void setDefaultValues() {
    // set the default values
    this.defaultValues.put(Settings.nightmode, "1");
    this.defaultValues.put(Settings.timeout, "5000");
  }
  
  /**
   * sets the default values for the specific settings group
   * @param values the default values
   */
  public void setSpecDefaultValues(HashMap<String, String> values) {
    // Keeps the given map itself, so later changes by the caller show up in getSpecificValue.
    this.specDefaultValues = values;
  }
  
  /**
   * Writes the Default File which the user had not yet already created
   */
  private void writeDefaultFile() {
    try {
      // FileWriter creates or truncates the file, so any previous content is replaced.
      BufferedWriter out = new BufferedWriter(new FileWriter(this.settingsFile));
      out.write("# ADVICE: ONLY EDIT THIS FILE FOLLOWING CERTIFIED OR PEER REVIEWED INSTRUCTIONS");
      out.newLine();
      out.write("# General Settings:");
      out.newLine();
      out.newLine();
      out.write("# " + Settings.nightmode + ": [0,1]; Should the Application use the Dark Design or not?");
      out.newLine();
      // Value lines use 'key = value' with a space before '=', since setValues only matches that
      // form.
      out.write(Settings.nightmode + " = " + this.defaultValues.get(Settings.nightmode));
      out.newLine();
      out.newLine();
      out.write("# " + Settings.timeout + ": [Integer > 0]; The default value of timeout in ms. After this amount of time the Application will cancel trying to connect to the Server in multiple Tasks.");
      out.newLine();
      out.write(Settings.timeout + " = " + this.defaultValues.get(Settings.timeout));
      out.newLine();
      out.newLine();
      out.write("# Updater Settings:");
      out.newLine();
      out.newLine();
      out.write("# Launcher Settings:");
      out.newLine();
      out.close();
    } catch (IOException e) {
      LoggingTool.log(getClass(), getLineNumber(), "Error while writing the Settings File! See Error Log for further Information!");
      LoggingTool.logError(getClass(), getLineNumber(), "Error while writing the Settings File! See below for further Information.");
      e.printStackTrace();
    }
    LoggingTool.log(getClass(), getLineNumber(), "Finished writing the Settings File");
  }

  /**
   * Reads the Settings File and returns the Value under the Setting.
   * This also uses {@link #defaultValues defaultValues} it it can't find the selected Setting.<br>
   * @param setting The Setting of which the Value will be returned. See {@link Settings Settings}
   * @return The Value of the selected Setting
   */
  public String getValue(Settings setting) {
    try {
      String line;
      // The file is read anew on every call, so edits made while running take effect at once.
      BufferedReader in = new BufferedReader(new FileReader(settingsFile));
      line = in.readLine();
      while(line != null) {
        if(!line.isEmpty()) {
          if(!line.startsWith("#")) {
            // The first non-comment line whose name before '=' is the setting wins.
            if(line.split("=", 2)[0].stripTrailing().equals(setting.toString())) {
              // The value is everything after the first '=', trimmed: 'timeout = 5000' gives
              // '5000'. A line without '=' returns the whole line, since indexOf gives -1.
              String res = line.substring(line.indexOf("=") + 1);
              res = res.trim();
              LoggingTool.log(getClass(), getLineNumber(), "Setting for " + setting.toString() + " is: " + res);
              in.close();
              return res;
            }
          }
        }
        line = in.readLine();
      }
      in.close();
      // A key missing from the file falls back to its default.
      return this.defaultValues.get(setting);
    } catch (FileNotFoundException e) {
      LoggingTool.log(getClass(), getLineNumber(), "Couldn't find the Settings File. Reverting back to the default value for " + setting.toString());
      LoggingTool.logError(getClass(), getLineNumber(), "Couldn't find the Settings File. Reverting back to the default value for " + setting.toString());
      e.printStackTrace();
      return this.defaultValues.get(setting);
    } catch (IOException e) {
      LoggingTool.log(getClass(), getLineNumber(), "Error while reading the Settings File. Reverting back to the default value for " + setting.toString());
      LoggingTool.logError(getClass(), getLineNumber(), "Error while reading the Settings File. Reverting back to the default value for " + setting.toString());
      e.printStackTrace();
      return this.defaultValues.get(setting);
    } 
  }
  
  /**
   * Sets the Value to the corresponding setting in the File.
   * If the File isn't found, a new one will be generated.
   * 
   * @param settingsMap The Settings which should be set and their matching new Values
   */
  public void setValues(HashMap<Settings, String> settingsMap) {
    LoggingTool.log(getClass(), getLineNumber(), "Trying to set the Values for " + settingsMap.keySet().toString());
    try {
      // prepare the file that will overwrite existing settings.ini file
      File f = new File(settingsFile.getAbsolutePath().replace("Settings.ini", "tmp.ini"));
      // prepare the reader and writer
      BufferedReader in = new BufferedReader(new FileReader(this.settingsFile));
      BufferedWriter out = new BufferedWriter(new FileWriter(f));
      // rewrite the whole file line by line into the temporary file
      String line = in.readLine();
      while (line != null) {
        boolean written = false; // indicates if the setting was written in the file and therefore if it should be rewritten
        // only check if the line is no blank or is a commentary, as they are ignored anyways
        if(!line.isEmpty() && !line.startsWith("#")) {
          for(Settings settings : settingsMap.keySet()) {
            // Only lines starting with the name and exactly one space before '=' match, so
            // 'timeout=10' is copied unchanged. Keys missing from the file are not appended.
            if(line.startsWith(settings.toString() + " =")) {
              LoggingTool.log(this.getClass(), getLineNumber(), "Found matching parameter for " + settings.toString() + ". Writing new Value " + settingsMap.get(settings) + "...");
              LoggingTool.log(this.getClass(), getLineNumber(), "Writing: " + settings.toString() + " = " + settingsMap.get(settings));
              out.write(settings.toString() + " = " + settingsMap.get(settings));
              written = true;
            }
          }
        }
        // write if the setting wasn't in the File
        if(!written) {
          out.write(line);
        }
        out.newLine();
        line = in.readLine();
      }
      
      in.close();
      out.close();
      LoggingTool.log(this.getClass(), getLineNumber(), "New Values written, overwriting File...");
      // The original is removed only after the temporary copy is complete and closed.
      Files.deleteIfExists(settingsFile.toPath());
      Files.move(f.toPath(), settingsFile.toPath());
    } catch(FileNotFoundException e) {
      // An existing file means it or the temporary file couldn't be opened, so the values stay.
      if(this.settingsFile.exists()) {
        LoggingTool.log(this.getClass(), getLineNumber(), "Couldn't open the Settings File or its temporary File. Aborted operating the File. See the ErrorLog.");
        LoggingTool.logError(this.getClass(), getLineNumber(), "Couldn't open the Settings File or its temporary File. Aborted operating the File.");
        e.printStackTrace();
        return;
      }
      LoggingTool.log(this.getClass(), getLineNumber(), "Settings File wasn't found. Creating default File!");
      LoggingTool.logError(this.getClass(), getLineNumber(), "Settings File wasn't found. Creating default File!");
      // Recreate the defaults, then retry with the same map so the retry reads the new file.
      this.writeDefaultFile();
      // Without the default file the retry would fail again and again.
      if(!this.settingsFile.exists()) return;
      LoggingTool.log(this.getClass(), getLineNumber(), "Retrying to set the Values for " + settingsMap.toString());
      this.setValues(settingsMap);
    } catch(IOException e) {
      LoggingTool.log(this.getClass(), getLineNumber(), "Error while operating the Settings File. Aborted operating the File. Check for possible Errors in the Spelling and see the ErrorLog.");
      LoggingTool.logError(this.getClass(), getLineNumber(), "Error while operating the Settings File. Aborted operating the File. Check for possible Errors in the Spelling.");
      e.printStackTrace();
    }
    
    LoggingTool.log(this.getClass(), getLineNumber(), "Changed the Settings File to accomodate the Changes.");
  }
  
  /**
   * Adds a File which is specific to a group of settings
   * @param file The File in which the specific settings will be saved
   */
  public void addSpecificSettingsFile(File file) {
    // Must be set before the specific getters and setters are used; with a null file they throw
    // NullPointerException, which is not caught.
    this.specSettingsFile = file;
  }
  
  /**
   * Sets the given Values of the specific setting to their new Values
   * @param settingsMap The Settings and their corresponding new Values
   */
  public void setSpecificValues(HashMap<String, String> settingsMap) {
    LoggingTool.log(getClass(), getLineNumber(), "Trying to set Specific settings: '" + settingsMap.keySet().toString() + "' to their new Values!");
    try {
      // prepare the file that will overwrite the existing specific settings file, named after it
      File f = new File(this.specSettingsFile.getAbsolutePath() + ".tmp");
      // prepare the reader and writer
      BufferedReader in = new BufferedReader(new FileReader(this.specSettingsFile));
      BufferedWriter out = new BufferedWriter(new FileWriter(f));
      // rewrite the whole file line by line into the temporary file
      String line = in.readLine();
      while (line != null) {
        boolean written = false; // indicates if a new value was written instead of the original line
        // only check if the line is no blank or is a commentary, as they are ignored anyways
        if(!line.isEmpty() && !line.startsWith("#")) {
          for(String settings : settingsMap.keySet()) {
            // Same matching rule as setValues: the line starts with the key followed by ' ='.
            if(line.startsWith(settings + " =")) {
              LoggingTool.log(this.getClass(), getLineNumber(), "Found matching parameter for " + settings + ". Writing new Value " + settingsMap.get(settings) + "...");
              out.write(settings + " = " + settingsMap.get(settings));
              written = true;
            }
          }
        }
        // Unmatched lines, comments and blanks are copied as they are.
        if(!written) out.write(line);
        out.newLine();
        line = in.readLine();
      }
      
      in.close();
      out.close();
      LoggingTool.log(this.getClass(), getLineNumber(), "New Values written, overwriting File...");
      Files.deleteIfExists(this.specSettingsFile.toPath());
      Files.move(f.toPath(), this.specSettingsFile.toPath());
    } catch(FileNotFoundException e) {
      LoggingTool.log(this.getClass(), getLineNumber(), "Specific Settings File wasn't found!");
      // Unlike setValues, no default file is written for the specific group, so nothing is
      // changed.
      LoggingTool.logError(this.getClass(), getLineNumber(), "Specific Settings File wasn't found!");
    } catch(IOException e) {
      LoggingTool.log(this.getClass(), getLineNumber(), "Error while operating the Settings File. Aborted operating the File. Check for possible Errors in the Spelling and see the ErrorLog.");
      LoggingTool.logError(this.getClass(), getLineNumber(), "Error while operating the Settings File. Aborted operating the File. Check for possible Errors in the Spelling.");
      e.printStackTrace();
    }
    
    LoggingTool.log(this.getClass(), getLineNumber(), "Changed the specific Settings File to accomodate the Changes.");
  }
  
  /**
   * Reads the Specific Settings File and returns the Value under the Setting.
   * This also uses {@link #specDefaultValues specDefaultValues} it it can't find the selected Setting.<br>
   * @param setting The name of the Setting of which the Value will be returned
   * @return The Value of the selected Setting
   */
  public String getSpecificValue(String setting) {
    try {
      String line;
      BufferedReader in = new BufferedReader(new FileReader(this.specSettingsFile));
      line = in.readLine();
      while(line != null) {
        if(!line.isEmpty()) {
          if(!line.startsWith("#")) {
            // Same matching rule as getValue: the name before '=' is the setting.
            if(line.split("=", 2)[0].stripTrailing().equals(setting)) {
              String res = line.substring(line.indexOf("=") + 1);
              res = res.trim();
              LoggingTool.log(getClass(), getLineNumber(), "Setting for " + setting + " is: " + res);
              in.close();
              return res;
            }
          }
        }
        line = in.readLine();
      }
      in.close();
      // Returns null if the name has no entry in specDefaultValues.
      return this.specDefaultValues.get(setting);
    } catch (FileNotFoundException e) {
      LoggingTool.log(getClass(), getLineNumber(), "Couldn't find the Settings File. Reverting back to the default value for " + setting);
      LoggingTool.logError(getClass(), getLineNumber(), "Couldn't find the Settings File. Reverting back to the default value for " + setting);
      e.printStackTrace();
      return this.specDefaultValues.get(setting);
    } catch (IOException e) {
      LoggingTool.log(getClass(), getLineNumber(), "Error while reading the Settings File. Reverting back to the default value for " + setting.toString());
      LoggingTool.logError(getClass(), getLineNumber(), "Error while reading the Settings File. Reverting back to the default value for " + setting.toString());
      e.printStackTrace();
      return this.specDefaultValues.get(setting);
    } 
  }
}
