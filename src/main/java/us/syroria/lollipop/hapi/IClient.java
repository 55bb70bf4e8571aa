/*
 * Transport abstraction: RoutingApplication asks each client whether it accepts an endpoint
 * string, then sends through the one it picks.
 */
package us.syroria.lollipop.hapi;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.protocol.ReceivingApplicationException;

import us.syroria.lollipop.config.RoutingConfig;

public interface IClient {
	boolean canHandle(String endpoint);
	Message sendMessage(RoutingConfig config, Message message) throws HL7Exception, ReceivingApplicationException;
}
