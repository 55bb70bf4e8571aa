/*
 * No-op decorator, marked as a CDI alternative, that leaves the HL7 listener as created.
 */
package us.syroria.lollipop.service;

import ca.uhn.hl7v2.app.HL7Service;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Alternative;

@Alternative
@ApplicationScoped
public class DefaultHL7ServiceDecorator implements IHL7ServiceDecorator {

	@Override
	public void decorate(HL7Service service) {
		// do nothing
	}

}
