/*
 * Carries an AI engine dump: a name plus render text that MediaDumpControl parses as JSON.
 */
package app.dump;

public class AiEngineInfo extends DumpInfo {
    public String render ;

    public AiEngineInfo(String name, String render) {
        super(name);
        this.render = render;
    }

    @Override
    public String toString() {
        return "DumpAiEngineInfo{" +
                "name='" + name + '\'' +
                ", render='" + render + '\'' +
                '}';
    }
}
