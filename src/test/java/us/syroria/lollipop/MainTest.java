/*
 * Starts Main in a separate JVM with a one-routing config that points at the LLP peer, then checks
 * that an ADT message sent to the configured port is answered by that peer.
 */
package us.syroria.lollipop;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

class MainTest {

	@Test
	void standaloneStartForwardsMessage() throws Exception {
		try (Hl7Peers peers = new Hl7Peers()) {
			int port = Hl7Peers.freePort();
			Path config = Hl7Peers.config(port, "  - protocol: llp\n    endpoint: llp://localhost:" + peers.llpPort + "\n");
			// The child JVM uses this test's own java binary and classpath, and gets its config
			// through the config.file property that LollipopConfigProducer reads.
			Process main = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-Dconfig.file=" + config, "-cp", System.getProperty("java.class.path"), Main.class.getName())
				.inheritIO().start();
			try {
				// The child process needs time to start, so awaitPort polls for up to 30 s.
				assertTrue(Hl7Peers.awaitPort(port, true), "Main did not open port " + port);
				String reply = Hl7Peers.send(port, Hl7Peers.message("ADT^A01", "main-1"));
				// MSH-3 "LLP" shows the downstream peer built the ACK, and MSA AA with main-1 ties
				// it to the sent message.
				assertTrue(reply.startsWith("MSH|^~\\&|LLP|"), reply);
				assertTrue(reply.contains("\rMSA|AA|main-1"), reply);
			} finally {
				// waitFor makes sure the process has exited before the peers are closed.
				main.destroy();
				main.waitFor();
			}
		}
	}
}
