/*
 * Parses and writes a simple vCard held as a map from uppercase property names to string values.
 * parse reads unfolded lines between BEGIN:VCARD and END:VCARD, splits each one at its first
 * colon, stores the pair and then calls validate, which requires FN. toString writes the Property
 * constants first in enum order, then the remaining names in map iteration order, each as
 * NAME:value followed by CRLF.
 */
package elink.mobile.im.attachment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 自定义vcard模型
 */
public class VCard  {

	/**
	 * A key is the full text before the colon, parameters included, e.g. "TEL;CELL;VOICE".
	 * setProperty and getProperty uppercase names, so lookups ignore case.
	 */
	public Map properties = new HashMap();
	
	public VCard() {
		super();
	}
	
	public void setProperty(String name, String value) {
		name = name.toUpperCase();
		// A repeated name replaces the earlier value.
		properties.put(name, value);
	}
	
	public Set getPropertyNames() {
		return properties.keySet();
	}
	
	public String getProperty(String name) {
		name = name.toUpperCase();
		return (String) properties.get(name);
	}
	
	public String getProperty(Property property) {
		return getProperty(property.getValue());
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		buf.append("BEGIN:VCARD").append("\r\n");
		ArrayList<String> names = new ArrayList<String>(getPropertyNames());
		// names.remove succeeds only for keys that are present, so each known property is written
		// at most once and is dropped from the leftover list written below.
		for (Property property : Property.values()) {
			if (names.remove(property.getValue())) {
				String value = (String)properties.get(property.getValue());
				switch (property) {
				// A VERSION key stored with a null value is written as 2.1; a card with no VERSION
				// key gets no VERSION line.
				case VERSION:
					if (value == null) {
						value = "2.1";
					} else {
						break;
					}
				}
				if (value != null) {
					buf.append(property.getValue()).append(':').append(value).append("\r\n");
				}
			}
		}
		for (String name : names) {
			buf.append(name).append(':').append(getProperty(name)).append("\r\n");
		}
		// No CRLF follows END:VCARD. For example {FN=Ann, X-FOO=1} gives
		// "BEGIN:VCARD\r\nFN:Ann\r\nX-FOO:1\r\nEND:VCARD".
		buf.append("END:VCARD");
		return buf.toString();
	}
	
	public static VCard parse(String vcardString) throws VCardParseException {
		return parse(new BufferedReader(new StringReader(vcardString)));
	}
	
	public static VCard parse(BufferedReader reader) throws VCardParseException {
		VCard answer = new VCard();
		String line = readUnfoldedLine(reader);
		if (line == null || !line.equalsIgnoreCase("BEGIN:VCARD")) {
			fail("Expecting vCard declaration: " + line);
		}
		while (line != null) {
			line = readUnfoldedLine(reader);
			if (line == null || line.equalsIgnoreCase("END:VCARD")) {
				break;
			}
			// Only the first colon splits the line, so "NOTE:a:b" stores NOTE with the value
			// "a:b"; a line with no colon aborts the parse.
			int colonIndex = line.indexOf(':');
			if (colonIndex < 0) {
				fail("No value defined for this type: " + line);
			}
			String keyText = line.substring(0, colonIndex);
			String valueText = line.substring(colonIndex + 1);
			answer.setProperty(keyText.toUpperCase(), valueText);
		}
		// Reaching the end of input before END:VCARD is an error, even when properties were read.
		if (line == null) {
			fail("Unexpected end of stream: vCard not terminated");
		}
		answer.validate();
		return answer;
	}

	public void validate() {
		// Property.FN.toString() is the constant name "FN", which equals its value.
		// MissingFieldException is unchecked, so a caller of parse that catches only
		// VCardParseException does not catch it.
		String fn = (String)this.properties.get(Property.FN.toString());
		if (fn == null) {
			throw new MissingFieldException("Missing both mandatory type: N and FN");
		}
	}

	protected static String readUnfoldedLine(BufferedReader reader) throws VCardParseException {
		try {
			String line;
			while (true) {
				line = reader.readLine();
				if (line == null) {
					return null;
				}
				if (line.length() == 0) {
					continue;
				}
				break;
			}
			// The mark is set before peeking, so the next line can be pushed back when it is not a
			// continuation.
			reader.mark(1000);
			String newLine = reader.readLine();
			if (newLine != null && newLine.length() > 0 && 
			   (newLine.charAt(0) == ' ' || newLine.charAt(0) == '\t')) {
				// At most one continuation line is joined per call, without its single leading
				// blank: "NOTE:hello" followed by " world" gives "NOTE:helloworld".
				line += newLine.substring(1);
			} else {
				reader.reset();
			}
			return line.trim();
		} catch (IOException ioe) {
			throw new VCardParseException(ioe.getMessage());
		}
	}
	
	protected static void fail(String message) throws VCardParseException {
		throw new VCardParseException(message);
	}

	
	public static class MissingFieldException extends RuntimeException {
		
		public MissingFieldException() {
			super();
		}

		public MissingFieldException(String message) {
			super(message);
		}
	}
	
	public static class VCardParseException extends IOException {
		
		public VCardParseException() {
			super();
		}
		
		public VCardParseException(String message) {
			super(message);
		}
	}
	
	
	public static enum Property {

		VERSION("VERSION"),
		FN("FN"),
		ORG("ORG"),
		TITLE("TITLE"),
		WORKVOICE("TEL;WORK;VOICE"),
		HOMEVOICE("TEL;HOME;VOICE"),
		MOBILE("TEL;CELL;VOICE"),
		WORKFAX("TEL;WORK;FAX"),
		HOMEFAX("TEL;HOME;FAX"),
		WORKADDRESS("ADR;WORK"),
		HOMEADDRESS("ADR;HOME;POSTAL;PARCEL"),
		WORKURL("URL;WORK"),
		HOMEURL("URL;HOME"),
		BDAY("BDAY"),
		PREFEMAIL("EMAIL;PREF;INTERNET"),
		NOTE("NOTE"),
		REV("REV"),
		XUID("X-UID"),
		XVER("X-VER"),
		XGENDER("X-GENDER"),
		XROLE("X-ROLE"),
		XDATASOURCE("X-DATASOURCE"),
		EXT("EXT"),
		NAMEEN("NAMEEN"),
		JOBNUMBER("JOBNUMBER"),
		POSTCODE("POSTCODE"),
		SIGNATURE("SIGNATURE");

		private final String value;
		
		Property(String value) {
			// Values are uppercased so that they match the keys setProperty stores.
			this.value = value.toUpperCase();
		}
		
		public String getValue() {
			return value;
		}
	}


}
