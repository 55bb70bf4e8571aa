/*
 * Forwards a message over HL7-over-HTTP to the routing endpoint URL and returns the parsed reply,
 * turning every failure into ReceivingApplicationException.
 */
package us.syroria.lollipop.hapi;

import ca.uhn.hl7v2.hoh.api.IReceivable;
import ca.uhn.hl7v2.hoh.hapi.api.MessageSendable;
import ca.uhn.hl7v2.hoh.hapi.client.HohClientSimple;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.protocol.ReceivingApplicationException;

import java.net.URL;

import us.syroria.lollipop.config.RoutingConfig;

public class HohClient implements IClient {
	public boolean canHandle(String endpoint) {
		return endpoint.startsWith("http://");
	}

	public Message sendMessage(RoutingConfig config, Message message) throws ReceivingApplicationException {
		IReceivable<Message> result = null;

		URL url = null;
		try {
			url = new URL(config.getEndpoint());
		} catch (Exception e) {
			throw new ReceivingApplicationException(e);
		}

		// A fresh client is built on each call, so no connection state is shared between messages.
		HohClientSimple client = new HohClientSimple(url);

		try {
			Integer responseTimeout = config.getResponseTimeout();
			// A null timeout leaves the library's default response timeout in place.
			if (responseTimeout != null) {
				client.setResponseTimeout(responseTimeout);
			}

			result = client.sendAndReceiveMessage(new MessageSendable(message));
		} catch (Exception e) {
			throw new ReceivingApplicationException(e);
		}

		if (result == null) {
			throw new ReceivingApplicationException("Response was null.");
		}

		return result.getMessage();
	}
}
