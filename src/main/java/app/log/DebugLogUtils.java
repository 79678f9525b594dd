package app.log;

/** The crash collector's debug log, under the name its callers use (see {@link Logger2}). */
public class DebugLogUtils extends Logger2 {
}
