/*
 * Tests each public job of SettingsTool against real files in a data folder found from the working
 * directory. Before each test, removeFiles deletes both ini files, so every test starts with no
 * files. Each test then writes or deletes files directly between calls to check how the tool
 * reacts. The logging test captures standard output and standard error to check the tagged lines.
 */
package settingstool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/**
 * Tests each job of the SettingsTool as a caller uses it. Surefire runs in target/app/bin, so the
 * data folder sits beside the app folder: target/data.
 */
public class SettingsToolTest {

  /**
   * The working directory's parent's parent plus "data": for example /p/target/app/bin gives
   * /p/target/data.
   */
  private static final Path DATA = Paths.get("").toAbsolutePath().getParent().getParent().resolve("data");
  private static final Path SETTINGS = DATA.resolve("Settings.ini");
  private static final Path LAUNCHER = DATA.resolve("Launcher.ini");

  @Before
  public void removeFiles() throws IOException {
    // deleteIfExists lets a run pass when a file is already absent; the data folder itself stays.
    Files.deleteIfExists(SETTINGS);
    Files.deleteIfExists(LAUNCHER);
  }

  @Test
  public void firstUseWritesDefaultFileBesideAppFolderAndKeepsAnExistingOne() throws IOException {
    new SettingsTool();
    List<String> lines = Files.readAllLines(SETTINGS);
    assertTrue(lines.get(0).startsWith("# ADVICE"));
    assertTrue(lines.contains("nightmode = 1"));
    assertTrue(lines.contains("timeout = 5000"));

    // A file that already exists must come through a second construction unchanged.
    Files.write(SETTINGS, List.of("timeout = 7"));
    new SettingsTool();
    assertEquals(List.of("timeout = 7"), Files.readAllLines(SETTINGS));
  }

  @Test
  public void getValueReadsFirstUncommentedLineElseTheDefault() throws IOException {
    SettingsTool tool = new SettingsTool();
    // The lines cover a comment, a blank line, a longer key that must not match, padded spaces
    // that get trimmed to "300", and a later duplicate that is ignored.
    Files.write(SETTINGS, List.of("# timeout = 1", "", "timeouts = 2", "timeout =  300 ", "timeout = 400"));
    assertEquals("300", tool.getValue(Settings.timeout));
    assertEquals("1", tool.getValue(Settings.nightmode));

    Files.delete(SETTINGS);
    // Once the file is gone, getValue falls back to the default.
    assertEquals("5000", tool.getValue(Settings.timeout));
  }

  @Test
  public void setValuesRewritesMatchingLinesAndWritesDefaultsWhenFileIsMissing() throws IOException {
    SettingsTool tool = new SettingsTool();
    Files.write(SETTINGS, List.of("# note", "sessiontimeout = 1", "nightmode = 1", "timeout = 5000"));
    tool.setValues(new HashMap<>(Map.of(Settings.timeout, "3000")));
    // Only the exact timeout line changes; sessiontimeout, the comment and the line order stay as
    // they were.
    assertEquals(List.of("# note", "sessiontimeout = 1", "nightmode = 1", "timeout = 3000"), Files.readAllLines(SETTINGS));

    // A temporary file that can't be written leaves the values as they are.
    Files.createDirectory(DATA.resolve("tmp.ini"));
    // The finally block removes the blocking directory even when setValues throws, so later steps
    // and tests are not affected.
    try {
      tool.setValues(new HashMap<>(Map.of(Settings.timeout, "1")));
    } finally {
      Files.delete(DATA.resolve("tmp.ini"));
    }
    assertEquals("3000", tool.getValue(Settings.timeout));

    Files.delete(SETTINGS);
    // With the file missing, the defaults are written first and the change is then applied on top
    // of them.
    tool.setValues(new HashMap<>(Map.of(Settings.nightmode, "0")));
    List<String> lines = Files.readAllLines(SETTINGS);
    assertTrue(lines.contains("nightmode = 0"));
    assertTrue(lines.contains("timeout = 5000"));

    // Without the data folder no default file can be written, so setValues gives up.
    Files.delete(SETTINGS);
    // Files.delete only removes an empty directory, and at this point both files and tmp.ini are
    // gone.
    Files.delete(DATA);
    tool.setValues(new HashMap<>(Map.of(Settings.nightmode, "0")));
    assertFalse(Files.exists(DATA));
  }

  @Test
  public void getSpecificValueReadsNamedFileElseTheSpecificDefault() throws IOException {
    SettingsTool tool = new SettingsTool();
    tool.addSpecificSettingsFile(LAUNCHER.toFile());
    tool.setSpecDefaultValues(new HashMap<>(Map.of("port", "80", "host", "localhost")));
    Files.write(LAUNCHER, List.of("# port = 1", "portal = 9", "port = 81"));
    assertEquals("81", tool.getSpecificValue("port"));
    assertEquals("localhost", tool.getSpecificValue("host"));
    // A key found neither in the file nor in the specific defaults gives null.
    assertNull(tool.getSpecificValue("user"));

    Files.delete(LAUNCHER);
    assertEquals("80", tool.getSpecificValue("port"));
  }

  @Test
  public void setSpecificValuesRewritesNamedFileAndCreatesNoneWhenMissing() throws IOException {
    SettingsTool tool = new SettingsTool();
    tool.addSpecificSettingsFile(LAUNCHER.toFile());
    Files.write(LAUNCHER, List.of("# launcher", "export = 1", "port = 80", "host = example.org"));
    tool.setSpecificValues(new HashMap<>(Map.of("port", "81", "export", "2")));
    // The export line is rewritten in place, and the host line is left alone.
    assertEquals(List.of("# launcher", "export = 2", "port = 81", "host = example.org"), Files.readAllLines(LAUNCHER));

    Files.delete(LAUNCHER);
    tool.setSpecificValues(new HashMap<>(Map.of("port", "82")));
    // Unlike setValues, a missing specific file is not created.
    assertFalse(Files.exists(LAUNCHER));
  }

  @Test
  public void logsStepsWithClassAndLineAndErrorsToStandardError() throws IOException {
    // The original streams are kept so the finally block can restore them, even if an assertion
    // fails.
    PrintStream out = System.out;
    PrintStream err = System.err;
    ByteArrayOutputStream logged = new ByteArrayOutputStream();
    ByteArrayOutputStream errors = new ByteArrayOutputStream();
    System.setOut(new PrintStream(logged, true));
    System.setErr(new PrintStream(errors, true));
    try {
      SettingsTool tool = new SettingsTool();
      // Deleting the file after construction makes getValue take its error-and-default path.
      Files.delete(SETTINGS);
      tool.getValue(Settings.timeout);
    } finally {
      System.setOut(out);
      System.setErr(err);
    }
    // The version is logged from the constructor's line that holds its text.
    List<String> source = Files.readAllLines(DATA.getParent().getParent().resolve("src/main/java/settingstool/SettingsTool.java"));
    int line = 1;
    while(!source.get(line - 1).contains("\"Using SettingsTool-Version: \"")) line++;
    assertTrue(logged.toString().contains("[SettingsTool:" + line + "] Using SettingsTool-Version: 1.01"));
    assertTrue(errors.toString().contains("ERROR: Couldn't find the Settings File. Reverting back to the default value for timeout"));
    // The exception name appears on standard error next to the error line.
    assertTrue(errors.toString().contains("FileNotFoundException"));
  }
}
