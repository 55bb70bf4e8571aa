package us.syroria.lollipop.hapi;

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
	
	public boolean canHandle(String endpoint) {
		return endpoint.startsWith("llp://");
	}
	
	public Message sendMessage(RoutingConfig config, Message message) throws ReceivingApplicationException {
		String place = config.getEndpoint().replace("llp://", "");
		List<String> pieces = Splitter.on(":").splitToList(place);
		if (pieces.size() != 2) {
			throw new ReceivingApplicationException("LLP Endpoint is missing hostname and/or port.");
		}
		// tryParse returns null for text such as "abc" or an empty string after the colon.
		Integer port = Ints.tryParse(pieces.get(1));
		if (port == null) {
			throw new ReceivingApplicationException("LLP Endpoint is missing port and/or port is invalid.");
		}
		Message result = null;
		Connection conn = null;
		try {
			// The false argument opens the connection without TLS.
			conn = hapiContext.newClient(pieces.get(0), port, false);
			Initiator initiator = conn.getInitiator();
			Integer responseTimeout = config.getResponseTimeout();
			if (responseTimeout != null) {
				// The configured timeout is read as milliseconds.
				initiator.setTimeout(responseTimeout, TimeUnit.MILLISECONDS);
			}
			result = initiator.sendAndReceive(message);
		} catch (Exception e) {
			throw new ReceivingApplicationException(e);
		} finally {
			if (conn != null) {
				conn.close();
			}
		}
		return result;
	}
}
