package app.imageconfig;

/**
 * How a chosen size is fitted to the requested one; part of the strategy settings.
 */
public class FitStrategy {
}
