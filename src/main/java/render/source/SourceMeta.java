package render.source;

/**
 * Data that travels with a frame from its source to the renderers; subclasses add their own
 * fields, and a copy is taken with clone().
 */
public class SourceMeta implements Cloneable {

    /** A typed key under which a frame's extras hold one SourceMeta. */
    public static class Key<T extends SourceMeta> {
        private final String name;

        public Key(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
