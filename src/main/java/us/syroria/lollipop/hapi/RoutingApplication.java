/*
 * Acts as the HAPI receiving application that forwards each accepted message to the endpoint of a
 * configured route and returns the remote reply. Both canProcess and processMessage derive routing
 * keys from the message through Message2RoutingTransformer and take the first configured rule
 * whose keys match. processMessage then picks a transport client by endpoint prefix, sends, and
 * returns the response.
 */
package us.syroria.lollipop.hapi;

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

import us.syroria.lollipop.config.RoutingConfig;

public class RoutingApplication implements ReceivingApplication {
	private final List<IClient> handlers;
	private final HapiContext hapiContext;
	private final Logger logger = LoggerFactory.getLogger(getClass());
	private final List<RoutingConfig> routings;
	private final Message2RoutingTransformer transformer;

	public RoutingApplication(HapiContext hapiContext, List<RoutingConfig> routings) {
		this.hapiContext = hapiContext;
		// Copied, so rule order and contents are fixed at construction.
		this.routings = Lists.newArrayList(routings);

		this.transformer = new Message2RoutingTransformer();

		// Order matters only if two clients accept the same endpoint, since the selection loop
		// below keeps the last one that accepts.
		this.handlers = Lists.newArrayList(
			new HohClient(),
			new LlpClient(this.hapiContext)
		);
	}

	public boolean canProcess(Message msg) {
		RoutingConfig msgConfig = findRoutingConfig(msg);
		String name = "";
		if (msgConfig != null) {
			name = msgConfig.getName();
		}
		logger.debug("canProcess LLP message {}-{}", msgConfig != null, name);
		return msgConfig != null;
	}

	/**
	 * Rules are tried in list order and the first match wins, so a specific rule must come before
	 * a broader one that would also match.
	 */
	protected RoutingConfig findRoutingConfig(Message msg) {
		RoutingConfig result = null;

		RoutingConfig msgRouting = transformer.apply(msg);
		for (RoutingConfig routing : routings) {
			if (isConfigMatch(routing, msgRouting)) {
				result = routing;
				break;
			}
		}
		return result;
	}

	/**
	 * Every key must match; a rule with message type "ADT" and all other keys null matches every
	 * ADT message, whatever its version or sender.
	 */
	private boolean isConfigMatch(RoutingConfig config, RoutingConfig msgConfig) {
		return isMatch(config.getMessageType(), msgConfig.getMessageType()) &&
			isMatch(config.getTriggerEvent(), msgConfig.getTriggerEvent()) &&
			isMatch(config.getVersion(), msgConfig.getVersion()) &&
			isMatch(config.getReceivingApplication(), msgConfig.getReceivingApplication()) &&
			isMatch(config.getReceivingFacility(), msgConfig.getReceivingFacility()) &&
			isMatch(config.getSendingApplication(), msgConfig.getSendingApplication()) &&
			isMatch(config.getSendingFacility(), msgConfig.getSendingFacility());
	}

	/**
	 * A null configured value is a wildcard; a non-null one needs an exact, case-sensitive match,
	 * so it never matches a null value taken from the message.
	 */
	private boolean isMatch(String configured, String actual) {
		return (configured == null || configured.equals(actual));
	}

	public Message processMessage(Message msg, Map<String, Object> metadata) throws ReceivingApplicationException, HL7Exception {
		RoutingConfig msgConfig = findRoutingConfig(msg);
		if (msgConfig == null) {
			throw new ReceivingApplicationException("Unable to process message. No matching routing config.");
		}
		String endpoint = msgConfig.getEndpoint();
		IClient client = null;

		// The loop does not break, so if several clients accept the endpoint the last one is used.
		for (IClient handler : handlers) {
			if (handler.canHandle(endpoint)) {
				client = handler;
			}
		}
		if (client == null) {
			String err = String.format("Unable to process message. No handler available for %s.", endpoint);
			throw new ReceivingApplicationException(err);
		}

		logger.info("Processing LLP message {}", msgConfig.getEndpoint());
		logger.debug("Request Message {}", msg.encode());

		Message result = client.sendMessage(msgConfig, msg);

		logger.debug("Response Message {}", result.encode());

		return result;
	}
}
