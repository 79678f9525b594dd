// Stand-in for Firebase's analytics connector (not on Maven Central); the app only checks that the
// class is present (app.modules.ModuleAvailability).
package com.google.firebase.analytics.connector;

public final class AnalyticsConnectorImpl implements AnalyticsConnector {
    private AnalyticsConnectorImpl() {
    }
}
