package us.syroria.lollipop;

import ca.uhn.hl7v2.DefaultHapiContext;
import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.HapiContext;
import ca.uhn.hl7v2.app.HL7Service;
import ca.uhn.hl7v2.app.SimpleServer;
import ca.uhn.hl7v2.hoh.llp.Hl7OverHttpLowerLayerProtocol;
import ca.uhn.hl7v2.hoh.util.ServerRoleEnum;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.protocol.ReceivingApplication;
import ca.uhn.hl7v2.util.Terser;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

/**
 * Downstream HL7 receivers on loopback for the tests, one per transport. Each answers with an ACK
 * whose MSH-3 names the receiver (LLP, HOH or HTTP), plus helpers to write a config and to send a
 * message over MLLP.
 */
public class Hl7Peers implements AutoCloseable {

	public final int llpPort = freePort();
	public final int hohPort = freePort();
	public final int httpPort = freePort();

	private final HapiContext context = new DefaultHapiContext();
	private final HL7Service llp;
	private final HL7Service hoh;
	private final HttpServer http;

	public Hl7Peers() throws Exception {
		llp = context.newServer(llpPort, false);
		llp.registerApplication(new Acknowledger("LLP"));
		llp.startAndWait();
		Hl7OverHttpLowerLayerProtocol hohProtocol = new Hl7OverHttpLowerLayerProtocol(ServerRoleEnum.SERVER);
		hohProtocol.setUriPath("/hl7");
		hoh = new SimpleServer(hohPort, hohProtocol, context.getPipeParser());
		hoh.registerApplication(new Acknowledger("HOH"));
		hoh.startAndWait();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
		http.createContext("/hl7", exchange -> {
			try {
				Message msg = context.getPipeParser().parse(new String(readAll(exchange.getRequestBody(), -1), StandardCharsets.UTF_8));
				byte[] reply = new Acknowledger("HTTP").processMessage(msg, null).encode().getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, reply.length);
				exchange.getResponseBody().write(reply);
			} catch (HL7Exception e) {
				exchange.sendResponseHeaders(500, -1);
			}
			exchange.close();
		});
		http.start();
	}

	/** The config file of a listener on the given port with the given YAML routings. */
	public static Path config(int port, String routings) throws Exception {
		Path file = Files.createTempFile("lollipop", ".yml");
		file.toFile().deleteOnExit();
		String yaml = "name: test\nport: " + port + "\nthreadPoolSize: 20\nthreadPoolMax: 40\nthreadKeepAlive: 60000\nroutings:\n" + routings;
		Files.write(file, yaml.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	public static int freePort() {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Waits up to 30 s until the port accepts connections (open) or refuses them (not open). */
	public static boolean awaitPort(int port, boolean open) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			try (Socket socket = new Socket("127.0.0.1", port)) {
				if (open) {
					return true;
				}
			} catch (java.io.IOException e) {
				if (!open) {
					return true;
				}
			}
			Thread.sleep(100);
		}
		return false;
	}

	/** A v2.5 message of the given type, e.g. ADT^A01, with "id" as its control ID. */
	public static String message(String type, String id) {
		return "MSH|^~\\&|SENDAPP|SENDFAC|RCVAPP|RCVFAC|20261217||" + type + "|" + id + "|P|2.5\rPID|1||12345||DOE^JOHN\r";
	}

	/** Sends an ER7 message over MLLP and returns the reply with segments split by \r. */
	public static String send(int port, String er7) throws Exception {
		try (Socket socket = new Socket("127.0.0.1", port)) {
			socket.setSoTimeout(30000);
			OutputStream out = socket.getOutputStream();
			out.write(0x0b);
			out.write(er7.getBytes(StandardCharsets.UTF_8));
			out.write(new byte[] {0x1c, 0x0d});
			out.flush();
			return new String(readAll(socket.getInputStream(), 0x1c), StandardCharsets.UTF_8).replace("\u000b", "");
		}
	}

	private static byte[] readAll(InputStream in, int end) throws java.io.IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != end) {
			bytes.write(c);
		}
		return bytes.toByteArray();
	}

	@Override
	public void close() {
		llp.stopAndWait();
		hoh.stopAndWait();
		http.stop(0);
	}

	private static class Acknowledger implements ReceivingApplication {

		private final String name;

		Acknowledger(String name) {
			this.name = name;
		}

		@Override
		public boolean canProcess(Message msg) {
			return true;
		}

		@Override
		public Message processMessage(Message msg, Map<String, Object> metadata) throws HL7Exception {
			try {
				Message ack = msg.generateACK();
				new Terser(ack).set("MSH-3", name);
				return ack;
			} catch (java.io.IOException e) {
				throw new HL7Exception(e);
			}
		}
	}
}
