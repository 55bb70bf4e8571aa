/*
 * Turns an incoming HL7 message into a RoutingConfig that holds only its match fields, so it can
 * be compared against the configured routings. Values come from MSH-3 to MSH-6 and the first two
 * components of MSH-9, and empty strings become null. Any failure is logged, and the partly filled
 * config is returned rather than thrown.
 */
package us.syroria.lollipop.service;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Composite;
import ca.uhn.hl7v2.model.DataTypeException;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.model.Primitive;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.model.Structure;
import ca.uhn.hl7v2.model.Type;

import com.google.common.base.Function;
import com.google.common.base.Strings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import us.syroria.lollipop.config.RoutingConfig;

public class Message2RoutingTransformer implements Function<Message, RoutingConfig> {

	private Logger logger = LoggerFactory.getLogger(getClass());

	@Override
	public RoutingConfig apply(Message msg) {
		RoutingConfig result = new RoutingConfig();
		// Version is set before the try block, so it survives even when reading MSH fails.
		result.setVersion(msg.getVersion());
		try {
			Structure mshstruct = msg.get("MSH");
			if(mshstruct instanceof Segment) {
				Segment msh = (Segment)mshstruct;
				result.setSendingApplication(getHdValue(msh, 3));
				result.setSendingFacility(getHdValue(msh, 4));
				result.setReceivingApplication(getHdValue(msh, 5));
				result.setReceivingFacility(getHdValue(msh, 6));
				// Component 0 of MSH-9 is the message type, for example ADT, and component 1 is
				// the trigger event, for example A01.
				Type msgtype = msh.getField(9, 0);
				if(msgtype instanceof Composite) {
					Composite msgcomp = (Composite)msgtype;
					result.setMessageType(getIdValue(msgcomp, 0));
					result.setTriggerEvent(getIdValue(msgcomp, 1));
				}
			}
		} catch(Exception e) {
			logger.warn("Unable to parse message to routing config.");
		}
		return result;
	}

	/**
	 * Reads the first component of the first repetition of a field, for example the namespace ID
	 * of MSH-3; a field that is not a composite yields null.
	 */
	private String getHdValue(Segment seg, int fieldNumber) throws HL7Exception {
		String result = null;
		Type type = seg.getField(fieldNumber, 0);
		if(type instanceof Composite) {
			Type comtype = ((Composite)type).getComponent(0);
			if(comtype instanceof Primitive) {
				result = ((Primitive)comtype).getValue();
			} else {
				logger.warn("Composite 0 not a Primitive type, instead {}", comtype.getClass());
			}
		} else {
			logger.warn("Field not a Composite type, instead {}", type.getClass());
		}
		return Strings.emptyToNull(result);
	}

	private String getIdValue(Composite comp, int fieldNumber) throws DataTypeException {
		String result = null;
		Type type = comp.getComponent(fieldNumber);
		if(type instanceof Primitive) {
			result = ((Primitive)type).getValue();
		} else {
			logger.warn("ID value not a Primitive type, instead {}", type.getClass());
		}
		return Strings.emptyToNull(result);
	}

}
