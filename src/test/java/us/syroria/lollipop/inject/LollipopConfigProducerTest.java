/*
 * Checks how the producer picks its config source: a file named by the config.file system
 * property, otherwise the classpath default. It also checks that a missing file or malformed YAML
 * ends in IllegalStateException.
 */
package us.syroria.lollipop.inject;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import us.syroria.lollipop.Hl7Peers;
import us.syroria.lollipop.config.LollipopConfig;

class LollipopConfigProducerTest {

	/**
	 * The property is JVM-wide state, so it is cleared after each test; a failed assertion would
	 * otherwise leave the path set for other tests.
	 */
	@AfterEach
	void clearProperty() {
		System.clearProperty(LollipopConfigProducer.CONFIG_FILE_PROPERTY);
	}

	@Test
	void readsConfigFileElseClasspathDefault() throws Exception {
		// The routing is written as a YAML flow map; the type description in createConfig turns it
		// into a RoutingConfig, so getName and getProtocol can be read.
		String file = Hl7Peers.config(4321, "  - {name: lab, messageType: ORU, protocol: hoh, endpoint: 'http://localhost:1/hl7'}\n").toString();
		System.setProperty(LollipopConfigProducer.CONFIG_FILE_PROPERTY, file);
		LollipopConfig config = new LollipopConfigProducer().createConfig();
		assertEquals(4321, config.getPort());
		assertEquals("hoh", config.getRoutings().get(0).getProtocol());
		assertEquals("lab", config.getRoutings().get(0).getName());

		// With the property cleared, the producer reads META-INF/LollipopConfig-default.yml from
		// the classpath. The test expects port 2575 and llp as the first routing there.
		System.clearProperty(LollipopConfigProducer.CONFIG_FILE_PROPERTY);
		LollipopConfig defaults = new LollipopConfigProducer().createConfig();
		assertEquals(2575, defaults.getPort());
		assertEquals("llp", defaults.getRoutings().get(0).getProtocol());
	}

	@Test
	void failsOnMissingFileOrBadYaml() {
		// The path does not exist, so retrieveConfigFile throws before any parsing; the message
		// holds the path exactly as given.
		System.setProperty(LollipopConfigProducer.CONFIG_FILE_PROPERTY, "no/such/lollipop.yml");
		IllegalStateException missing = assertThrows(IllegalStateException.class, () -> new LollipopConfigProducer().createConfig());
		assertEquals("Missing config file no/such/lollipop.yml.", missing.getMessage());

		// "port: [oops" opens a flow sequence that is never closed, so SnakeYAML fails and the
		// static createConfig wraps the error with its fixed message.
		IllegalStateException bad = assertThrows(IllegalStateException.class,
			() -> LollipopConfigProducer.createConfig(new ByteArrayInputStream("port: [oops".getBytes(StandardCharsets.UTF_8))));
		assertEquals("Unable to read LollipopConfig.yml", bad.getMessage());
	}
}
