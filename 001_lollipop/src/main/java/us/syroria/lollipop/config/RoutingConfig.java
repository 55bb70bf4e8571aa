package us.syroria.lollipop.config;

import java.util.UUID;

/**
 * Serves as a configured route and also as the header values taken from an incoming message. In a
 * route, a null field matches any value.
 */
public class RoutingConfig {
	private String	endpoint;
	private String	messageType;
	/**
	 * Defaults to a random UUID so each instance has a distinct label unless one is set.
	 */
	private String name = UUID.randomUUID().toString();
	private String	receivingApplication;
	private String receivingFacility;
	/**
	 * If null, the client keeps its own default. LlpClient reads this value as milliseconds.
	 */
	private Integer	responseTimeout;
	private String	sendingApplication;
	private String sendingFacility;
	private String triggerEvent;
	private String	version;

	public String getEndpoint() {
		return endpoint;
	}
	
	public String getMessageType() {
		return messageType;
	}
	
	public String getName() {
		return name;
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
