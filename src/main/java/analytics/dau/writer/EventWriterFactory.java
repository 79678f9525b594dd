package analytics.dau.writer;

import java.io.OutputStream;

/** Makes the payload writers; one shared factory. */
public final class EventWriterFactory {

    public static final EventWriterFactory INSTANCE = new EventWriterFactory();
    /** The same factory under the name some callers use. */
    public static final EventWriterFactory Companion = INSTANCE;

    private EventWriterFactory() {
    }

    public static EventWriterFactory getInstance() {
        return INSTANCE;
    }

    public EventWriterFactory get() {
        return this;
    }

    /** A writer on out; options is reserved for a cipher and is unused (callers pass null). */
    public EventWriter createWriter(OutputStream out, Object options) {
        return new EventWriter(out);
    }

    public EventWriter create(OutputStream out, Object options) {
        return createWriter(out, options);
    }
}
