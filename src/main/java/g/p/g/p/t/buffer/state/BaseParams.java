/*
 * Empty generic base for parameter holders; ImageParams extends it with itself as the type
 * argument.
 */
package g.p.g.p.t.buffer.state;

public abstract class BaseParams<T> {
}
