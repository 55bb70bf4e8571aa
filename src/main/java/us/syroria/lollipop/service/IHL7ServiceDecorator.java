/*
 * Hook to adjust the HL7 listener before it is started.
 */
package us.syroria.lollipop.service;

import ca.uhn.hl7v2.app.HL7Service;

public interface IHL7ServiceDecorator {

	public void decorate(HL7Service service);

}
