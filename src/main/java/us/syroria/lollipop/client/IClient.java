/*
 * Contract for transports that forward a routed HL7 message: handlesProtocol picks the
 * implementation by the config's protocol string, and sendMessage returns the reply.
 */
package us.syroria.lollipop.client;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.protocol.ReceivingApplicationException;

import us.syroria.lollipop.config.RoutingConfig;

public interface IClient {

	public boolean handlesProtocol(String protocol);

	public Message sendMessage(RoutingConfig config, Message message) throws ReceivingApplicationException, HL7Exception;

}
