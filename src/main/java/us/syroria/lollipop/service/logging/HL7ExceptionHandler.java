package us.syroria.lollipop.service.logging;

import ca.uhn.hl7v2.protocol.ReceivingApplicationExceptionHandler;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs every exception raised while processing an HL7 message.
 */
public class HL7ExceptionHandler implements ReceivingApplicationExceptionHandler {

    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Returns the outgoing message that HAPI built for the exception unchanged.
     */
    @Override
    public String processException(String incomingMessage, Map<String, Object> incomingMetadata,
            String outgoingMessage, Exception e) {
        logger.error("Exception processing message.", e);
        return outgoingMessage;
    }

}
