/*
 * Receives HL7 messages from the listener and forwards each one to the endpoint of the first
 * configured routing whose match fields agree with the message header. canProcess and
 * processMessage each look the routing up again. processMessage then picks a transport client by
 * the routing's protocol, sends the message and returns the remote reply as the response. The
 * routing list is copied at construction, so later changes to the caller's list have no effect.
 */
package us.syroria.lollipop.service;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.HapiContext;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.protocol.ReceivingApplication;
import ca.uhn.hl7v2.protocol.ReceivingApplicationException;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import us.syroria.lollipop.client.HohClient;
import us.syroria.lollipop.client.HttpClient;
import us.syroria.lollipop.client.IClient;
import us.syroria.lollipop.client.LlpClient;
import us.syroria.lollipop.config.RoutingConfig;

public class RoutingApplication implements ReceivingApplication {

	private final List<IClient> handlers;

	private final HapiContext hapiContext;

	private final Logger logger = LoggerFactory.getLogger(getClass());

	private final List<RoutingConfig> routings;

	private final Message2RoutingTransformer transformer;

	public RoutingApplication(HapiContext hapiContext, List<RoutingConfig> routings) {
		this.hapiContext = hapiContext;
		this.routings = Lists.newArrayList(routings);
		this.transformer = new Message2RoutingTransformer();
		// One client per supported protocol: hoh, llp and http.
		handlers = Lists.newArrayList(
			new HohClient(),
			new LlpClient(this.hapiContext),
			new HttpClient(this.hapiContext.getGenericParser())
		);
	}

	@Override
	public boolean canProcess(Message msg) {
		RoutingConfig msgConfig = findRoutingConfig(msg);
		String name = "";
		if(msgConfig != null) {
			name = msgConfig.getName();
		}
		logger.debug("canProcess LLP message {}-{}", msgConfig != null, name);
		return msgConfig != null;
	}

	/**
	 * Routings are tried in configured order and the first match wins, so a catch-all routing must
	 * come last. Example: a message with type ADT^A01 matches a routing that sets only messageType
	 * ADT.
	 */
	protected RoutingConfig findRoutingConfig(Message msg) {
		RoutingConfig result = null;
		RoutingConfig msgRouting = transformer.apply(msg);
		for(RoutingConfig routing : routings) {
			if(isConfigMatch(routing, msgRouting)) {
				result = routing;
				break;
			}
		}
		return result;
	}

	private boolean isConfigMatch(RoutingConfig routing, RoutingConfig msgRouting) {
		return isMatch(routing.getMessageType(), msgRouting.getMessageType()) &&
			isMatch(routing.getTriggerEvent(), msgRouting.getTriggerEvent()) &&
			isMatch(routing.getVersion(), msgRouting.getVersion()) &&
			isMatch(routing.getReceivingApplication(), msgRouting.getReceivingApplication()) &&
			isMatch(routing.getReceivingFacility(), msgRouting.getReceivingFacility()) &&
			isMatch(routing.getSendingApplication(), msgRouting.getSendingApplication()) &&
			isMatch(routing.getSendingFacility(), msgRouting.getSendingFacility());
	}

	private boolean isMatch(String configured, String actual) {
		// A null configured value matches anything, including a null actual value; a set value
		// must be equal, case-sensitive.
		return configured == null || configured.equals(actual);
	}

	@Override
	public Message processMessage(Message msg, Map<String, Object> metadata) throws ReceivingApplicationException, HL7Exception {
		RoutingConfig msgConfig = findRoutingConfig(msg);
		if(msgConfig == null) {
			throw new ReceivingApplicationException("Unable to process message. No matching routing config.");
		}

		String protocol = msgConfig.getProtocol();
		IClient client = null;
		// The loop has no break, so the last handler claiming the protocol is used; a null
		// protocol matches none.
		for(IClient handler : handlers) {
			if(handler.handlesProtocol(protocol)) {
				client = handler;
			}
		}
		if(client == null) {
			String err = String.format("Unable to process message. No handler available for %s.", protocol);
			throw new ReceivingApplicationException(err);
		}

		logger.info("Processing LLP message {}", msgConfig.getEndpoint());
		logger.debug("Request Message\n{}", msg.encode());

		// Transport errors arrive from the client as ReceivingApplicationException and propagate
		// to the listener.
		Message result = client.sendMessage(msgConfig, msg);

		logger.debug("Response Message\n{}", result.encode());

		return result;
	}

}
