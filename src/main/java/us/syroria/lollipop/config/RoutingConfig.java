/*
 * Holds one routing rule: the header values it matches on (message type, trigger event, version,
 * sending and receiving application and facility) and where matching messages go (protocol,
 * endpoint, response timeout). Instances are filled through the setters when the YAML config is
 * loaded, and are also built from incoming messages for comparison. A null match field acts as a
 * wildcard in RoutingApplication.
 */
package us.syroria.lollipop.config;

import java.util.UUID;

public class RoutingConfig {

	private String endpoint;

	private String messageType;

	private String name;

	private String protocol;

	private String receivingApplication;

	private String receivingFacility;

	/**
	 * Read by the HAPI-over-HTTP and LLP clients; null keeps the transport default.
	 */
	private Integer responseTimeout;

	private String sendingApplication;

	private String sendingFacility;

	private String triggerEvent;

	private String version;

	/**
	 * Each config starts with a random UUID name, so unnamed routings still get a distinct label
	 * in logs; a name from YAML replaces it through setName.
	 */
	public RoutingConfig() {
		name = UUID.randomUUID().toString();
	}

	public String getEndpoint() {
		return endpoint;
	}

	public String getMessageType() {
		return messageType;
	}

	public String getName() {
		return name;
	}

	public String getProtocol() {
		return protocol;
	}

	public String getReceivingApplication() {
		return receivingApplication;
	}

	public String getReceivingFacility() {
		return receivingFacility;
	}

	public Integer getResponseTimeout() {
		return responseTimeout;
	}

	public String getSendingApplication() {
		return sendingApplication;
	}

	public String getSendingFacility() {
		return sendingFacility;
	}

	public String getTriggerEvent() {
		return triggerEvent;
	}

	public String getVersion() {
		return version;
	}

	public void setEndpoint(String endpoint) {
		this.endpoint = endpoint;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public void setReceivingApplication(String receivingApplication) {
		this.receivingApplication = receivingApplication;
	}

	public void setReceivingFacility(String receivingFacility) {
		this.receivingFacility = receivingFacility;
	}

	public void setResponseTimeout(Integer responseTimeout) {
		this.responseTimeout = responseTimeout;
	}

	public void setSendingApplication(String sendingApplication) {
		this.sendingApplication = sendingApplication;
	}

	public void setSendingFacility(String sendingFacility) {
		this.sendingFacility = sendingFacility;
	}

	public void setTriggerEvent(String triggerEvent) {
		this.triggerEvent = triggerEvent;
	}

	public void setVersion(String version) {
		this.version = version;
	}

}
