/*
 * A no-op IHL7ServiceDecorator that leaves the service exactly as it was given.
 */
package us.syroria.lollipop.hapi;

import ca.uhn.hl7v2.app.HL7Service;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Alternative;

@Alternative
@ApplicationScoped
public class DefaultHL7ServiceDecorator implements IHL7ServiceDecorator {
	public void decorate(HL7Service service) {}
}
