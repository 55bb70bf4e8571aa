/*
 * Forwards an HL7 message over LLP by opening a HAPI client connection to a host and port parsed
 * from the routing endpoint, waiting for the reply, and then closing the connection. It is used
 * for protocol llp.
 */
package us.syroria.lollipop.client;

import ca.uhn.hl7v2.HapiContext;
import ca.uhn.hl7v2.app.Connection;
import ca.uhn.hl7v2.app.Initiator;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.protocol.ReceivingApplicationException;

import com.google.common.base.Splitter;
import com.google.common.primitives.Ints;

import java.util.List;
import java.util.concurrent.TimeUnit;

import us.syroria.lollipop.config.RoutingConfig;

public class LlpClient implements IClient {

	private final HapiContext hapiContext;

	public LlpClient(HapiContext hapiContext) {
		this.hapiContext = hapiContext;
	}

	@Override
	public boolean handlesProtocol(String protocol) {
		return "llp".equals(protocol);
	}

	@Override
	public Message sendMessage(RoutingConfig config, Message message) throws ReceivingApplicationException {
		String place = config.getEndpoint().replace("llp://", "");
		List<String>pieces = Splitter.on(":").splitToList(place);
		if(pieces.size() != 2) {
			throw new ReceivingApplicationException("LLP Endpoint is missing hostname and/or port.");
		}
		// tryParse returns null rather than throwing for a non-numeric port such as abc.
		Integer port = Ints.tryParse(pieces.get(1));
		if(port == null) {
			throw new ReceivingApplicationException("LLP Endpoint is missing port and/or port is invalid.");
		}
		Message result = null;
		Connection conn = null;
		try {
			// The false argument asks for a connection without TLS.
			conn = hapiContext.newClient(pieces.get(0), port, false);
			Initiator initiator = conn.getInitiator();
			Integer responseTimeout = config.getResponseTimeout();
			if(responseTimeout != null) {
				// The configured timeout is taken as milliseconds.
				initiator.setTimeout(responseTimeout, TimeUnit.MILLISECONDS);
			}
			result = initiator.sendAndReceive(message);
		} catch (Exception e) {
			throw new ReceivingApplicationException(e);
		} finally {
			// Closing in finally releases the connection whether the exchange succeeded or threw.
			if(conn != null) {
				conn.close();
			}
		}
		return result;
	}

}
