/*
 * Callback target that receives one keyed public config string per call.
 */
package effect.params;

public interface PublicConfigWriter {
    void putConfig(int key, String value);
}
