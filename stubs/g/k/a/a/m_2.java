// Stand-in for the Honor push SDK's message (obfuscated name).
package g.k.a.a;

public class m_2 {
    private final String data;

    public m_2(String data) {
        this.data = data;
    }

    /** The payload. */
    public String a() {
        return data;
    }
}
