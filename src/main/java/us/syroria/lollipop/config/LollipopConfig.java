/*
 * Holds the listener settings (name, port, accepted-socket timeout, thread pool sizing) and the
 * list of routing rules, as a mutable CDI bean filled through its setters. The routing list starts
 * empty, so getRoutings returns a list rather than null until setRoutings is given null.
 */
package us.syroria.lollipop.config;

import java.util.ArrayList;
import java.util.List;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Alternative;

@Alternative
@ApplicationScoped
public class LollipopConfig {
	/**
	 * A boxed Integer, so it stays null when unset, while the int fields below default to 0.
	 */
	private Integer	acceptedSocketTimeout;
	private String	name;
	private int	port;
	private List<RoutingConfig> routings = new ArrayList<>();
	private int threadKeepAlive;
	private int threadPoolMax;
	private int threadPoolSize;
	
	public Integer getAcceptedSocketTimeout() {
		return acceptedSocketTimeout;
	}
	public String getName() {
		return name;
	}
	public int getPort() {
		return port;
	}
	/**
	 * Returns the live list, so callers that add to it change this config. RoutingApplication
	 * copies the list when it is built, so later changes do not reach an existing instance.
	 */
	public List<RoutingConfig> getRoutings() {
		return routings;
	}
	public int getThreadKeepAlive() {
		return threadKeepAlive;
	}
	public int getThreadPoolMax() {
		return threadPoolMax;
	}
	public int getThreadPoolSize() {
		return threadPoolSize;
	}
	public void setAcceptedSocketTimeout(Integer acceptedSocketTimeout) {
		this.acceptedSocketTimeout = acceptedSocketTimeout;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPort(int port) {
		this.port = port;
	}
	public void setRoutings(List<RoutingConfig> routings) {
		this.routings = routings;
	}
	public void setThreadKeepAlive(int threadKeepAlive) {
		this.threadKeepAlive = threadKeepAlive;
	}
	public void setThreadPoolMax(int threadPoolMax) {
		this.threadPoolMax = threadPoolMax;
	}
	public void setThreadPoolSize(int threadPoolSize) {
		this.threadPoolSize = threadPoolSize;
	}
}
