/*
 * Base type for dump payloads; its name feeds some dump file names.
 */
package app.dump;

public class  DumpInfo {

    public String name ;

    public DumpInfo(String name) {
        this.name = name;
    }

    public DumpInfo() {
    }
}
