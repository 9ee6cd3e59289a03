// Stand-in for the host framework: a configuration value that is stored encrypted (AES, fixed stand-in key).
package gov.va.med.imaging.configuration;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Holds the clear value. A configuration file keeps only getEncryptedValue() (see
 * ProviderConfiguration.store); a value loaded back through setEncryptedValue() reports
 * isEncrypted() true, while a clear value (constructor or setValue) reports false, so the
 * provider knows to store the file again.
 */
public class EncryptedConfigurationPropertyAttributeString implements Serializable
{
	private static final long serialVersionUID = 1L;
	private static final SecretKeySpec KEY = new SecretKeySpec("stand-in key 16b".getBytes(StandardCharsets.US_ASCII), "AES");

	private String value;
	private boolean encrypted;

	public EncryptedConfigurationPropertyAttributeString()
	{
	}

	public EncryptedConfigurationPropertyAttributeString(String value)
	{
		this.value = value;
	}

	/** @return the clear value */
	public String getValue()
	{
		return value;
	}

	/** Sets a clear value, e.g. one written by hand into the file; it is not encrypted yet. */
	public void setValue(String value)
	{
		this.value = value;
		this.encrypted = false;
	}

	/** @return true when the value was read from its encrypted form */
	public boolean isEncrypted()
	{
		return encrypted;
	}

	/** @return the value encrypted, as Base64 text */
	public String getEncryptedValue()
	{
		return value == null ? null : Base64.getEncoder().encodeToString(crypt(Cipher.ENCRYPT_MODE, value.getBytes(StandardCharsets.UTF_8)));
	}

	/** Decrypts the Base64 text into the value and marks it encrypted. */
	public void setEncryptedValue(String encryptedValue)
	{
		this.value = encryptedValue == null ? null : new String(crypt(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(encryptedValue)), StandardCharsets.UTF_8);
		this.encrypted = true;
	}

	private static byte[] crypt(int mode, byte[] input)
	{
		try
		{
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(mode, KEY);
			return cipher.doFinal(input);
		}
		catch(GeneralSecurityException e)
		{
			throw new IllegalStateException("Cannot " + (mode == Cipher.ENCRYPT_MODE ? "encrypt" : "decrypt") + " a configuration value", e);
		}
	}
}
