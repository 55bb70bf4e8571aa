/*
 * Runs RoutingStartupListener outside a container: the fields a container would inject are set by
 * reflection, contextInitialized opens the listener, an ADT message is routed to the LLP peer, and
 * contextDestroyed must then close the port.
 */
package us.syroria.lollipop.web;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;

import javax.enterprise.concurrent.ManagedThreadFactory;

import org.junit.jupiter.api.Test;

import us.syroria.lollipop.Hl7Peers;
import us.syroria.lollipop.inject.LollipopConfigProducer;
import us.syroria.lollipop.service.DefaultHL7ServiceDecorator;

class RoutingStartupListenerTest {

	/**
	 * getDeclaredField looks only at the runtime class, so the field must be declared on that
	 * class itself.
	 */
	private static void inject(Object target, String field, Object value) throws Exception {
		Field f = target.getClass().getDeclaredField(field);
		f.setAccessible(true);
		f.set(target, value);
	}

	@Test
	void startsRoutesAndStops() throws Exception {
		try (Hl7Peers peers = new Hl7Peers()) {
			int port = Hl7Peers.freePort();
			String file = Hl7Peers.config(port, "  - {protocol: llp, endpoint: 'llp://localhost:" + peers.llpPort + "'}\n").toString();
			// The property is set only while createConfig reads it, and the finally block clears
			// it so it does not affect other tests.
			System.setProperty(LollipopConfigProducer.CONFIG_FILE_PROPERTY, file);
			RoutingStartupListener listener = new RoutingStartupListener();
			try {
				inject(listener, "config", new LollipopConfigProducer().createConfig());
			} finally {
				System.clearProperty(LollipopConfigProducer.CONFIG_FILE_PROPERTY);
			}
			inject(listener, "decorator", new DefaultHL7ServiceDecorator());
			// Thread::new fits ManagedThreadFactory because its single newThread(Runnable) method
			// has the same shape as the Thread constructor.
			inject(listener, "threadFactory", (ManagedThreadFactory) Thread::new);

			// The test passes null as the servlet event.
			listener.contextInitialized(null);
			try {
				String reply = Hl7Peers.send(port, Hl7Peers.message("ADT^A01", "web-1"));
				assertTrue(reply.startsWith("MSH|^~\\&|LLP|"), reply);
				assertTrue(reply.contains("\rMSA|AA|web-1"), reply);
			} finally {
				listener.contextDestroyed(null);
			}
			// After contextDestroyed, the port must refuse connections within 30 s.
			assertTrue(Hl7Peers.awaitPort(port, false), "listener still open");
		}
	}
}
