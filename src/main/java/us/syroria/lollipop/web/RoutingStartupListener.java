package us.syroria.lollipop.web;

import ca.uhn.hl7v2.DefaultHapiContext;
import ca.uhn.hl7v2.HapiContext;
import ca.uhn.hl7v2.app.HL7Service;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;
import javax.enterprise.concurrent.ManagedThreadFactory;
import javax.inject.Inject;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.annotation.WebListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import us.syroria.lollipop.config.LollipopConfig;
import us.syroria.lollipop.service.IHL7ServiceDecorator;
import us.syroria.lollipop.service.RoutingApplication;

/**
 * Web Listener used to start the router.
 * The HAPI library provides the HL7Service.
 * Starts an HL7 server and registers the routing application with it.
 */
@WebListener
public class RoutingStartupListener implements ServletContextListener {

    /**
     * config loaded from the -Dconfig.file file or META-INF/LollipopConfig-default.yml
     */
    @Inject
    private LollipopConfig config;

    /**
     * static HL7Service decoration
     * override with custom IHL7ServiceDecorator
     */
    @Inject
    private IHL7ServiceDecorator decorator;

    /**
     * Assigned in contextInitialized and read by contextDestroyed.
     */
    private HL7Service hl7Service;

    private ExecutorService hapiThreads;

    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * container-managed thread factory used for the HAPI thread pool
     */
    @Resource
    private ManagedThreadFactory threadFactory;

    /*
     * called by application container when stopping the servlet pointed to this listener
     * stop the HL7 server and its thread pool
     */
    @Override
    public void contextDestroyed(ServletContextEvent sce) {
        if (hl7Service.isRunning()) {
            logger.info("Stopping listener on port {}.", config.getPort());
            // Blocks until the service has stopped.
            hl7Service.stopAndWait();
        } else {
            logger.info("Service on port {} not running.", config.getPort());
        }
        hapiThreads.shutdown();
    }

    /*
     * called by application container when starting the servlet pointed to this listener
     * define listen port and start the HL7 server
     */
    @Override
    public void contextInitialized(ServletContextEvent sce) {
    	
        // bounded thread pool built on the container's managed thread factory
    	hapiThreads = new ThreadPoolExecutor( 
    			config.getThreadPoolSize(), 
    			config.getThreadPoolMax(), 
    			config.getThreadKeepAlive(), 
    			TimeUnit.MILLISECONDS,
    			new ArrayBlockingQueue<Runnable>( config.getThreadPoolMax() ),
    			threadFactory);
    	
        // The pool above grows past threadPoolSize only once its queue is full. With, say, size 5,
        // max 10 and a queue of 10, a sixth thread starts only after 10 tasks are waiting, and
        // tasks arriving with 10 running and 10 queued are rejected.
        HapiContext hapiContext = new DefaultHapiContext(hapiThreads);
              
        int port = config.getPort();
        // The second argument false means this listener does not use TLS.
        hl7Service = hapiContext.newServer(port, false);

        // decorate hl7Service with app specific settings
        decorator.decorate(hl7Service);

        // register new routing app with IHL7Service
        hl7Service.registerApplication(new RoutingApplication(hapiContext, config.getRoutings()));

        logger.info("Starting listener on port {} ...", port);

        try {
            // Blocks until the service is running. Any failure is logged and rethrown unchecked,
            // so it propagates to the container.
            hl7Service.startAndWait();

            // once this subroutine completes, the HL7Service threads/sockets will be running
            // and will be cleaned up by contextDestroyed subroutine above when app container stops the servlet.
        } catch (Exception e) {
            logger.error("Error in startup", e);
            throw new IllegalStateException(e);
        }
    }
}
