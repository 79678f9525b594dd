/*
 * Holds a typed configuration value with its node environment, plus a class-keyed SourceAttribute
 * map and an EngineSource analyzer that are set later; subclasses turn it into a SettingsHolder.
 */
package app.camera.config;

import app.input.source.SourceAttribute;

import graph.nodes.NodeServer;

import media.egl.queue.EngineSource;

import java.util.Map;

public abstract class CameraConfig<ConfigType> {
    public ConfigType config;
    public Map<Class<?>, SourceAttribute> reporterMap;
    public EngineSource analyzer;
    public NodeServer environment;

    /**
     * Only config and environment are set here; reporterMap and analyzer stay null until
     * setReporterMap and setAnalyzer run.
     */
    public CameraConfig(NodeServer environment, ConfigType configValue) {
        this.config = configValue;
        this.environment = environment;
    }

    public abstract SettingsHolder createSettings();

    public Map<Class<?>, SourceAttribute> getReporterMap() {
        return reporterMap;
    }
    public EngineSource getAnalyzer() {
        return analyzer;
    }
    public NodeServer getEnvironment() {
        return environment;
    }

    public void setReporterMap(Map<Class<?>, SourceAttribute> reporterMap) {
        this.reporterMap = reporterMap;
    }

    public void setAnalyzer(EngineSource analyzer) {
        this.analyzer = analyzer;
    }
}
