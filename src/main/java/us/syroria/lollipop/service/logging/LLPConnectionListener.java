package us.syroria.lollipop.service.logging;

import ca.uhn.hl7v2.app.Connection;
import ca.uhn.hl7v2.app.ConnectionListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs when an entity connects to or disconnects from the HL7 server.
 */
public class LLPConnectionListener implements ConnectionListener {

    /**
     * Uses the runtime class, so subclasses log under their own name.
     */
    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    @Override
    public void connectionDiscarded(Connection conn) {
        // Debug level, so both events stay hidden unless debug is enabled.
        logger.debug("Connection closed.");
    }

    @Override
    public void connectionReceived(Connection conn) {
        logger.debug("Connection created.");
    }

}
