/*
 * Checks how RoutingApplication.findRoutingConfig picks a routing for a parsed message, using
 * routings that set only a message type, a sending facility or a version.
 */
package us.syroria.lollipop.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import ca.uhn.hl7v2.DefaultHapiContext;
import ca.uhn.hl7v2.HapiContext;
import ca.uhn.hl7v2.model.Message;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import us.syroria.lollipop.config.RoutingConfig;

class RoutingApplicationTest {

	private final HapiContext context = new DefaultHapiContext();

	/**
	 * Sets only the name and three match fields, each of which may be null, to leave it out of
	 * matching.
	 */
	private static RoutingConfig routing(String name, String messageType, String sendingFacility, String version) {
		RoutingConfig routing = new RoutingConfig();
		routing.setName(name);
		routing.setMessageType(messageType);
		routing.setSendingFacility(sendingFacility);
		routing.setVersion(version);
		return routing;
	}

	/**
	 * Adds a PID segment after the given MSH line before parsing, and returns the name of the
	 * chosen routing, or null when none matches.
	 */
	private String route(RoutingApplication app, String msh) throws Exception {
		Message msg = context.getPipeParser().parse(msh + "\rPID|1||12345\r");
		RoutingConfig found = app.findRoutingConfig(msg);
		return found == null ? null : found.getName();
	}

	@Test
	void firstRoutingWhoseSetFieldsAllMatchWins() throws Exception {
		// Order matters here. For an ADT v2.5 message from FAC, adt-other-fac fails on the
		// facility, adt-v24 fails on the version, and adt-any matches, so adt-late is never
		// reached.
		RoutingApplication app = new RoutingApplication(context, Arrays.asList(
			routing("adt-other-fac", "ADT", "OTHERFAC", null),
			routing("adt-v24", "ADT", null, "2.4"),
			routing("adt-any", "ADT", null, null),
			routing("adt-late", "ADT", null, null)));
		// a set field must equal the MSH value; fields left out match anything; the first match wins
		assertEquals("adt-any", route(app, "MSH|^~\\&|APP|FAC|RAPP|RFAC|20261217||ADT^A01|1|P|2.5"));
		// Version 2.4 lets adt-v24 match before adt-any.
		assertEquals("adt-v24", route(app, "MSH|^~\\&|APP|FAC|RAPP|RFAC|20261217||ADT^A01|1|P|2.4"));
		// No routing sets a trigger event, so A04 makes no difference; OTHERFAC matches the first
		// routing.
		assertEquals("adt-other-fac", route(app, "MSH|^~\\&|APP|OTHERFAC|RAPP|RFAC|20261217||ADT^A04|1|P|2.5"));
		// a set field does not match an empty MSH value, and nothing matches another type
		RoutingApplication byFacility = new RoutingApplication(context, Arrays.asList(routing("fac", null, "FAC", null)));
		// MSH-4 is empty, which the transformer turns into null, and the test expects null not to
		// equal "FAC".
		assertNull(route(byFacility, "MSH|^~\\&|APP||RAPP|RFAC|20261217||ADT^A01|1|P|2.5"));
		// ORU differs from ADT, the type every routing in app sets.
		assertNull(route(app, "MSH|^~\\&|APP|FAC|RAPP|RFAC|20261217||ORU^R01|1|P|2.5"));
	}
}
