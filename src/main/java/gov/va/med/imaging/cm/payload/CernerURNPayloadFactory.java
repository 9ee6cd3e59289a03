/*
 * Turns a CernerURNPayload into URN text and parses that text back. Decoding checks the prefix and
 * the dash after a one-character code. It then matches that code against the enum's codes and
 * base64url-decodes the rest, and every failure surfaces as URNPayloadBaseDecodingException.
 */
package gov.va.med.imaging.cm.payload;

import gov.va.med.imaging.cm.exceptions.URNPayloadBaseDecodingException;
import gov.va.med.imaging.cm.exceptions.URNPayloadBaseEncodingException;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Encodes a payload to URN-safe text and back: "CM-" + type code + "-" + the UTF-8 data in
 * base64url without padding. For example (CAMM_STUDY, "abc") gives "CM-1-YWJj".
 */
public class CernerURNPayloadFactory
{
	private final static String PREFIX = "CM-";

	public static String encodePayload(CernerURNPayload payload) 
	throws URNPayloadBaseEncodingException
	{
		if(payload.getPayloadType() == null || payload.getPayloadData() == null)
			throw new URNPayloadBaseEncodingException("A Cerner URN payload needs a type and data.");
		return PREFIX + payload.getPayloadType().getCode() + "-" + 
				Base64.getUrlEncoder().withoutPadding().encodeToString(payload.getPayloadData().getBytes(StandardCharsets.UTF_8));
	}

	public static CernerURNPayload decodePayload(String encodedPayload) 
	throws URNPayloadBaseDecodingException
	{
		// The minimum length is the prefix plus a code and a dash, which also keeps the charAt
		// call in bounds. For example, "CM-1-" passes and decodes to empty data. A two-digit code
		// fails this check, because its second digit sits where the dash must be.
		if(encodedPayload == null || encodedPayload.length() < PREFIX.length() + 2 || 
				!encodedPayload.startsWith(PREFIX) || encodedPayload.charAt(PREFIX.length() + 1) != '-')
			throw new URNPayloadBaseDecodingException("'" + encodedPayload + "' is not a Cerner URN payload.");
		
		// Character.digit returns -1 for a non-digit, which matches no enum code and so ends in
		// the unknown-type exception.
		int code = Character.digit(encodedPayload.charAt(PREFIX.length()), 10);
		CernerURNPayloadType payloadType = null;
		for(CernerURNPayloadType type : CernerURNPayloadType.values())
		{
			if(type.getCode() == code)
				payloadType = type;
		}
		if(payloadType == null)
			throw new URNPayloadBaseDecodingException("'" + encodedPayload + "' has an unknown Cerner URN payload type.");
		
		try
		{
			// The URL decoder accepts input with or without padding but rejects '+' or '/' with an
			// IllegalArgumentException, which is caught below.
			byte[] data = Base64.getUrlDecoder().decode(encodedPayload.substring(PREFIX.length() + 2));
			return new CernerURNPayload(payloadType, new String(data, StandardCharsets.UTF_8));
		}
		catch(IllegalArgumentException iaX)
		{
			throw new URNPayloadBaseDecodingException(iaX);
		}
	}
}
