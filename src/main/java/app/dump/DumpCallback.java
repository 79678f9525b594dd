/*
 * Single-method callback that is handed a DumpInfo of any subtype.
 */
package app.dump;

public interface DumpCallback {
    void dump(DumpInfo info);
}
