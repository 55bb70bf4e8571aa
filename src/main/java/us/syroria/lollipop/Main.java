/*
 * Starts the application by building the configuration, creating the routing service, and handing
 * it a bounded thread pool sized from that configuration. The pool is kept in a static field so
 * the shutdown hook, registered first, can stop it, and the hook skips it if it was never created.
 */
package us.syroria.lollipop;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import us.syroria.lollipop.config.LollipopConfig;
import us.syroria.lollipop.inject.LollipopConfigProducer;
import us.syroria.lollipop.service.RoutingManager;
import us.syroria.lollipop.service.logging.HL7ServiceDecorator;

public class Main
{
    private static ExecutorService hapiThreads  = null;

    private static final Logger logger = LoggerFactory.getLogger(Main.class);

    public static void main(String[] args)
    {
        Runtime.getRuntime().addShutdownHook(new Thread(new ShutdownHook()));

        LollipopConfigProducer configProducer = new LollipopConfigProducer();
        LollipopConfig         config         = configProducer.createConfig();

        RoutingManager service = new RoutingManager(config, new HL7ServiceDecorator());

        // Keep-alive is read as milliseconds, and the queue capacity equals the maximum. Extra
        // threads start only once the queue is full, and further tasks are rejected by the default
        // policy.
        hapiThreads = new ThreadPoolExecutor(config.getThreadPoolSize(),
                                             config.getThreadPoolMax(),
                                             config.getThreadKeepAlive(),
                                             TimeUnit.MILLISECONDS,
                                             new ArrayBlockingQueue<>(config.getThreadPoolMax()));

        service.start(hapiThreads);
    }

    private static class ShutdownHook implements Runnable
    {
        @Override
        public void run()
        {
            logger.debug("Shutting down...");
            if (hapiThreads != null)
            {
                try {
                    // Stops new tasks and lets queued ones finish, but does not wait for them to
                    // complete.
                    hapiThreads.shutdown();
                }
                catch (Exception ex)
                {
                    logger.warn("Unable to shutdown thread executor.", ex);
                }
            }
        }
    }
}
