/*
 * Carries error JSON text, saved under the EE file name when non-empty.
 */
package app.dump;

public class ErrorInfo extends DumpInfo{
    public String json;
}
