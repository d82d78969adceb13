/*
 * Names the general settings; each constant's name is its key in the settings file.
 */
package settingstool;

public enum Settings {
  /**
   * Lookups compare these names exactly, so renaming one orphans existing file entries.
   */
  nightmode, timeout
}
