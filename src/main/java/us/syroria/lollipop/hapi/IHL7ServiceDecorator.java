/*
 * Hook that receives an HL7Service so an implementation can adjust it.
 */
package us.syroria.lollipop.hapi;

import ca.uhn.hl7v2.app.HL7Service;

public interface IHL7ServiceDecorator {
	void decorate(HL7Service service);
}
