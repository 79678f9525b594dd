/*
 * Empty class with no fields or behaviour of its own.
 */
package app.cache.extra;

public class Placeholder {
}
