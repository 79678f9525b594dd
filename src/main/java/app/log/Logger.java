package app.log;

/** The same log helper under the name that part of the SDK modules use (see {@link Logger2}). */
public class Logger extends Logger2 {
}
