/*
 * Stores the running client and, through ContextBinder, its TeemoContext. AbstractClient keeps one
 * holder statically, and Teemo.initClient creates a DefaultAgentHolder when the builder supplies
 * none.
 */
package analytics.core;

import app.analytics.event.TrackingCallbacks;
import app.control.ContextBinder;
import app.control.TeemoContext;

/**
 * Holds the running agent together with its context.
 */
public interface AgentHolder extends ContextBinder {

    void setAgent(TrackingCallbacks agent);

    TrackingCallbacks getAgent();

    /**
     * Each setter overwrites the previous value, and each getter returns null until its value is
     * set.
     */
    class DefaultAgentHolder implements AgentHolder {

        public TeemoContext context;

        public TrackingCallbacks agent;

        @Override
        public void attach(TeemoContext context) {
            this.context = context;
        }

        @Override
        public TeemoContext getContext() {
            return context;
        }

        @Override
        public void setAgent(TrackingCallbacks agent) {
            this.agent = agent;
        }

        @Override
        public TrackingCallbacks getAgent() {
            return agent;
        }
    }

}
