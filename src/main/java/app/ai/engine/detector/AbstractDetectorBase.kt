/*
 * Abstract base with no members; DetectorFactoryRegistry extends it.
 */
package app.ai.engine.detector

abstract class AbstractDetectorBase
