/*
 * Sends an HL7 message over HL7-over-HTTP to the endpoint named in a routing config and returns
 * the reply message. It is chosen when the routing protocol is exactly the lowercase string hoh.
 */
package us.syroria.lollipop.client;

import ca.uhn.hl7v2.hoh.api.IReceivable;
import ca.uhn.hl7v2.hoh.hapi.api.MessageSendable;
import ca.uhn.hl7v2.hoh.hapi.client.HohClientSimple;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.protocol.ReceivingApplicationException;

import java.net.URL;

import us.syroria.lollipop.config.RoutingConfig;

public class HohClient implements IClient {

	@Override
	public boolean handlesProtocol(String protocol) {
		return "hoh".equals(protocol);
	}

	@Override
	public Message sendMessage(RoutingConfig config, Message message) throws ReceivingApplicationException {
		IReceivable<Message> result = null;
		URL url = null;
		try {
			// A malformed endpoint string fails here, before any client is built, and surfaces as
			// a ReceivingApplicationException wrapping the URL error.
			url = new URL(config.getEndpoint());
		} catch (Exception e) {
			throw new ReceivingApplicationException(e);
		}
		HohClientSimple client = new HohClientSimple(url);
		try {
			Integer responseTimeout = config.getResponseTimeout();
			// With no configured timeout, the HAPI client's own default applies.
			if(responseTimeout != null) {
				client.setResponseTimeout(responseTimeout);
			}
			result = client.sendAndReceiveMessage(new MessageSendable(message));
		} catch (Exception e) {
			throw new ReceivingApplicationException(e);
		} 
		if(result == null) {
			throw new ReceivingApplicationException("Response was null.");
		}
		return result.getMessage();
	}

}
