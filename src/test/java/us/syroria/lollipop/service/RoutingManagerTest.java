/*
 * Runs a RoutingManager with the logging decorator on a free port, set up from a YAML config with
 * five routings keyed by message type. Messages are then sent over MLLP to check forwarding over
 * LLP, HL7 over HTTP and plain HTTP, and the error ACKs. The peers, thread pool and manager are
 * static and started once in start, so every test shares one listener.
 */
package us.syroria.lollipop.service;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import us.syroria.lollipop.Hl7Peers;
import us.syroria.lollipop.config.LollipopConfig;
import us.syroria.lollipop.inject.LollipopConfigProducer;
import us.syroria.lollipop.service.logging.HL7ServiceDecorator;

/**
 * The router as Main joins it: RoutingManager with the logging decorator, forwarding to receivers
 * on loopback.
 */
class RoutingManagerTest {

	private static Hl7Peers peers;
	private static ExecutorService hapiThreads;
	private static RoutingManager manager;
	private static int port;

	@BeforeAll
	static void start() throws Exception {
		peers = new Hl7Peers();
		port = Hl7Peers.freePort();
		// ADT, ORM and ORU go to the three peers. SIU uses an ftp protocol and MFN an LLP endpoint
		// with no port, to provoke the two error replies.
		String routings = "  - {messageType: ADT, protocol: llp, endpoint: 'llp://localhost:" + peers.llpPort + "'}\n"
			+ "  - {messageType: ORM, protocol: hoh, endpoint: 'http://localhost:" + peers.hohPort + "/hl7'}\n"
			+ "  - {messageType: ORU, protocol: http, endpoint: 'http://localhost:" + peers.httpPort + "/hl7'}\n"
			+ "  - {messageType: SIU, protocol: ftp, endpoint: 'ftp://localhost/hl7'}\n"
			+ "  - {messageType: MFN, protocol: llp, endpoint: 'llp://localhost'}\n";
		LollipopConfig config;
		// The config is read from a temp file through the static createConfig, so no system
		// property is involved.
		try (InputStream is = new FileInputStream(Hl7Peers.config(port, routings).toFile())) {
			config = LollipopConfigProducer.createConfig(is);
		}
		// The pool is sized from the config, with a queue capacity equal to the maximum pool size.
		hapiThreads = new ThreadPoolExecutor(config.getThreadPoolSize(), config.getThreadPoolMax(),
			config.getThreadKeepAlive(), TimeUnit.MILLISECONDS, new ArrayBlockingQueue<>(config.getThreadPoolMax()));
		manager = new RoutingManager(config, new HL7ServiceDecorator());
		manager.start(hapiThreads);
	}

	@AfterAll
	static void stop() throws Exception {
		try {
			// close runs first, then the port must refuse connections within 30 s; the finally
			// block shuts down the pool and the peers even if that check fails.
			manager.close();
			assertTrue(Hl7Peers.awaitPort(port, false), "listener still open");
		} finally {
			hapiThreads.shutdownNow();
			peers.close();
		}
	}

	private static void assertReply(String reply, String receiver, String ack) {
		// receiver is checked against MSH-3 of the reply; ack, such as "AA|llp-1", holds the MSA
		// acknowledgment code and the control ID.
		assertTrue(reply.startsWith("MSH|^~\\&|" + receiver + "|"), reply);
		assertTrue(reply.contains("\rMSA|" + ack), reply);
	}

	@Test
	void forwardsOverLlp() throws Exception {
		assertReply(Hl7Peers.send(port, Hl7Peers.message("ADT^A01", "llp-1")), "LLP", "AA|llp-1");
		// a second message opens a new downstream connection after the first was closed
		assertReply(Hl7Peers.send(port, Hl7Peers.message("ADT^A08", "llp-2")), "LLP", "AA|llp-2");
	}

	@Test
	void forwardsOverHoh() throws Exception {
		assertReply(Hl7Peers.send(port, Hl7Peers.message("ORM^O01", "hoh-1")), "HOH", "AA|hoh-1");
	}

	@Test
	void forwardsOverHttp() throws Exception {
		assertReply(Hl7Peers.send(port, Hl7Peers.message("ORU^R01", "http-1")), "HTTP", "AA|http-1");
	}

	@Test
	void answersErrors() throws Exception {
		String noHandler = Hl7Peers.send(port, Hl7Peers.message("SIU^S12", "ftp-1"));
		// RCVAPP was MSH-5 of the sent message, so this ACK was generated for the incoming message
		// by the router itself, not by a peer.
		assertReply(noHandler, "RCVAPP", "AE|ftp-1");
		assertTrue(noHandler.contains("No handler available for ftp"), noHandler);
		String noPort = Hl7Peers.send(port, Hl7Peers.message("MFN^M02", "noport-1"));
		assertReply(noPort, "RCVAPP", "AE|noport-1");
		assertTrue(noPort.contains("LLP Endpoint is missing hostname and/or port"), noPort);
		// QRY matches no routing, and the test expects AR here, not AE.
		assertReply(Hl7Peers.send(port, Hl7Peers.message("QRY^A19", "none-1")), "RCVAPP", "AR|none-1");
	}
}
