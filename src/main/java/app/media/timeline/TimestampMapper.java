/*
 * Lets subclasses filter timestamps with accept and convert them with map.
 */
package app.media.timeline;

public abstract class TimestampMapper {

    public abstract boolean accept(long timestamp);

    public abstract long map(long timestamp);

}
