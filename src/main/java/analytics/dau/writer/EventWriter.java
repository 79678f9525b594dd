package analytics.dau.writer;

import java.io.OutputStream;

import crypto.rsa.PayloadWriter;

/** The writer of one event record or upload payload (see {@link PayloadWriter} for the form). */
public class EventWriter extends PayloadWriter {
    public EventWriter(OutputStream out) {
        super(out);
    }
}
