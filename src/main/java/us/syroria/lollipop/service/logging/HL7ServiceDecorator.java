package us.syroria.lollipop.service.logging;

import ca.uhn.hl7v2.app.HL7Service;

import javax.enterprise.inject.Alternative;
import javax.enterprise.context.ApplicationScoped;

import us.syroria.lollipop.service.IHL7ServiceDecorator;

/**
 * Additional behaviour for any {@link HL7Service}.
 * Logs all exceptions, notifications of new connections, and notifications of closed connections.
 */
@Alternative
@ApplicationScoped
public class HL7ServiceDecorator implements IHL7ServiceDecorator {

    /**
     * Installs a logging exception handler and a logging connection listener on the service.
     * @param service service to be decorated
     */
    @Override
    public void decorate(HL7Service service) {
        // Replaces any exception handler set earlier on this service.
        service.setExceptionHandler(new HL7ExceptionHandler());
        // Adds a listener rather than replacing one, so decorating the same service twice logs
        // each connection event twice.
        service.registerConnectionListener(new LLPConnectionListener());
    }
}
