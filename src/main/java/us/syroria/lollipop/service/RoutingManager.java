/*
 * Owns the HL7 listener. start builds a HAPI context on the given executor, opens a non-TLS server
 * on the configured port, lets the decorator adjust it, registers the routing application and
 * blocks until the service is running; close stops it.
 */
package us.syroria.lollipop.service;

import ca.uhn.hl7v2.DefaultHapiContext;
import ca.uhn.hl7v2.HapiContext;
import ca.uhn.hl7v2.app.HL7Service;

import java.io.Closeable;
import java.io.IOException;
import java.util.concurrent.ExecutorService;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import us.syroria.lollipop.config.LollipopConfig;

@Named
@ApplicationScoped
public class RoutingManager implements Closeable {

	@Inject
	private LollipopConfig config;

	@Inject
	private IHL7ServiceDecorator decorator;

	private HL7Service hl7Service;

	private final Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * No-argument constructor for CDI, after which the fields are filled by injection.
	 */
	protected RoutingManager() {
	}

	public RoutingManager(LollipopConfig config, IHL7ServiceDecorator decorator) {
		this.config = config;
		this.decorator = decorator;
	}

	@Override
	public void close() throws IOException {
		// close must follow start, since hl7Service is assigned only there.
		if(hl7Service.isRunning()) {
			logger.info("Stopping listener on port {}.", config.getPort());
			hl7Service.stopAndWait();
		} else {
			logger.info("Service on port {} not running.", config.getPort());
		}
	}

	public void start(ExecutorService hapiThreads) {
		HapiContext hapiContext = new DefaultHapiContext(hapiThreads);
		int port = config.getPort();
		hl7Service = hapiContext.newServer(port, false);
		decorator.decorate(hl7Service);
		hl7Service.registerApplication(new RoutingApplication(hapiContext, config.getRoutings()));
		logger.info("Starting listener on port {} ...", port);
		try {
			hl7Service.startAndWait();
		} catch (Exception e) {
			logger.error("Error in startup", e);
			throw new IllegalStateException(e);
		}
	}

}
