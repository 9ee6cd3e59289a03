// Stand-in for the host framework: reads a DICOM Part 10 stream (explicit or implicit VR little endian) into a data set.
package gov.va.med.imaging.dicom.dcftoolkit.utilities.reconstitution;

import gov.va.med.imaging.SizedInputStream;
import gov.va.med.imaging.dicom.common.SOPInstance;
import gov.va.med.imaging.dicom.common.interfaces.IDicomDataSet;
import gov.va.med.imaging.dicom.dcftoolkit.utilities.exceptions.DicomFileException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads the 128-byte preamble, "DICM", the file meta group (explicit VR little endian), then the
 * data set: implicit VR little endian when the transfer syntax (0002,0010) is 1.2.840.10008.1.2,
 * otherwise explicit VR little endian. Sequences are skipped (also those of undefined length);
 * pixel data (7FE0,0010) is kept as the byte offset of its value in the stream only, and the
 * reading stops there.
 */
public class DicomFileExtractor
{
	private static final String IMPLICIT_VR_LITTLE_ENDIAN = "1.2.840.10008.1.2";
	private static final String PIXEL_DATA = "7FE0,0010";
	private static final int DICM = 0x4D434944; // "DICM" read as a little endian int
	private static final int ITEM = 0xFFFEE000;
	private static final int ITEM_DELIMITER = 0xFFFEE00D;
	private static final int SEQUENCE_DELIMITER = 0xFFFEE0DD;
	/** Explicit VRs that have 2 reserved bytes and a 4-byte length. */
	private static final Set<String> LONG_LENGTH_VRS = Set.of("OB", "OD", "OF", "OL", "OV", "OW", "SQ", "SV", "UC", "UN", "UR", "UT", "UV");
	/** VRs whose bytes are not text; their values are written as two-digit hex per byte. */
	private static final Set<String> BINARY_VRS = Set.of("OB", "OD", "OF", "OL", "OV", "OW", "UN", "AT", "SV", "UV");
	/** Text VRs holding a single value, so '\' in them does not separate values. */
	private static final Set<String> SINGLE_TEXT_VRS = Set.of("LT", "ST", "UT");
	/** Implicit VR: the VRs of the non-text elements the callers read; group lengths are UL, the rest is read as text. */
	private static final Map<String, String> IMPLICIT_VRS = Map.of(
			"0028,0002", "US", "0028,0010", "US", "0028,0011", "US", "0028,0100", "US", "0028,0101", "US",
			"0028,0102", "US", "0028,0103", "US", "0028,1041", "SS", "0008,2218", "SQ", "0040,0555", "SQ");

	public DicomFileExtractor()
	{
	}

	/**
	 * Reads the stream up to where the pixel data's value begins, so the stream still holds the
	 * pixel data and whatever follows it.
	 * @throws DicomFileException when the stream cannot be read, is not DICOM Part 10 or ends inside an element
	 */
	public IDicomDataSet getFullDDSFromDicomStream(SizedInputStream sizedInputStream)
	throws DicomFileException
	{
		Input in = new Input(sizedInputStream.getInputStream());
		Map<String, List<String>> elements = new LinkedHashMap<String, List<String>>();
		try
		{
			ByteBuffer preamble = in.take(132, true);
			if(preamble == null || preamble.getInt(128) != DICM)
			{
				throw new DicomFileException("Not a DICOM Part 10 stream: no \"DICM\" after the preamble.");
			}
			ByteBuffer next;
			while(!elements.containsKey(PIXEL_DATA) && (next = in.take(4, true)) != null)
			{
				// the file meta group is explicit VR little endian, the data set as its transfer syntax says
				int tag = tag(next);
				boolean explicit = tag >>> 16 == 0x0002 ||
						!IMPLICIT_VR_LITTLE_ENDIAN.equals(String.join("\\", elements.getOrDefault("0002,0010", List.of())));
				readElement(in, tag, explicit, elements);
			}
		}
		catch(IOException e)
		{
			throw new DicomFileException(e);
		}
		catch(BufferUnderflowException | IllegalArgumentException e)
		{
			throw new DicomFileException("The DICOM stream ends inside an element.");
		}
		return new DataSet(elements);
	}

	private static int tag(ByteBuffer bytes)
	{
		return (bytes.getShort() & 0xFFFF) << 16 | (bytes.getShort() & 0xFFFF);
	}

	/**
	 * Reads the rest of one element and keeps its values when elements is not null; of the pixel
	 * data it keeps the offset of its value and reads no further.
	 * @return the element's tag, group in the high 16 bits
	 */
	private static int readElement(Input in, int tag, boolean explicit, Map<String, List<String>> elements)
	throws IOException
	{
		String key = String.format("%04X,%04X", tag >>> 16, tag & 0xFFFF);
		String vr = null;
		int length;
		if(tag >>> 16 == 0xFFFE)
		{
			// items and delimiters have no VR
			length = in.take(4, false).getInt();
		}
		else if(explicit)
		{
			ByteBuffer header = in.take(4, false);
			vr = new String(new byte[] {header.get(), header.get()}, StandardCharsets.US_ASCII);
			if(LONG_LENGTH_VRS.contains(vr))
			{
				length = in.take(4, false).getInt();
			}
			else
			{
				length = header.getShort() & 0xFFFF;
			}
		}
		else
		{
			vr = IMPLICIT_VRS.getOrDefault(key, (tag & 0xFFFF) == 0 ? "UL" : "LO");
			length = in.take(4, false).getInt();
		}

		if(elements != null && key.equals(PIXEL_DATA))
		{
			elements.put(key, List.of(Integer.toString(in.position)));
		}
		else if(length == -1)
		{
			// undefined length: a sequence or an item, read up to its delimiter
			int end = tag == ITEM ? ITEM_DELIMITER : SEQUENCE_DELIMITER;
			while(readElement(in, tag(in.take(4, false)), explicit, null) != end)
			{
			}
		}
		else
		{
			ByteBuffer value = in.take(length, false);
			if(elements != null && vr != null && !vr.equals("SQ"))
			{
				elements.put(key, values(vr, value));
			}
		}
		return tag;
	}

	/** The stream and how many bytes of it have been taken. */
	private static class Input
	{
		private final InputStream stream;
		private int position;

		private Input(InputStream stream)
		{
			this.stream = stream;
		}

		/**
		 * @return the next count bytes, little endian; null when the stream ends before them and mayEnd is set
		 * @throws BufferUnderflowException when it ends inside them otherwise
		 */
		private ByteBuffer take(int count, boolean mayEnd)
		throws IOException
		{
			byte[] bytes = stream.readNBytes(count);
			if(bytes.length < count)
			{
				if(mayEnd)
				{
					return null;
				}
				throw new BufferUnderflowException();
			}
			position += count;
			return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
		}
	}

	private static List<String> values(String vr, ByteBuffer value)
	{
		List<String> values = new ArrayList<String>();
		switch(vr)
		{
			case "US" -> { while(value.hasRemaining()) values.add(Integer.toString(value.getShort() & 0xFFFF)); }
			case "SS" -> { while(value.hasRemaining()) values.add(Short.toString(value.getShort())); }
			case "UL" -> { while(value.hasRemaining()) values.add(Long.toString(value.getInt() & 0xFFFFFFFFL)); }
			case "SL" -> { while(value.hasRemaining()) values.add(Integer.toString(value.getInt())); }
			case "FL" -> { while(value.hasRemaining()) values.add(Float.toString(value.getFloat())); }
			case "FD" -> { while(value.hasRemaining()) values.add(Double.toString(value.getDouble())); }
			default ->
			{
				byte[] bytes = new byte[value.remaining()];
				value.get(bytes);
				if(BINARY_VRS.contains(vr))
				{
					for(byte b : bytes)
					{
						values.add(String.format("%02X", b));
					}
				}
				else if(bytes.length > 0)
				{
					String text = new String(bytes, StandardCharsets.ISO_8859_1);
					for(String one : SINGLE_TEXT_VRS.contains(vr) ? new String[] {text} : text.split("\\\\", -1))
					{
						// trim() also drops the NUL padding of UIs
						values.add(one.trim());
					}
				}
			}
		}
		return values;
	}

	/** The elements read, by tag in reading order. */
	private static class DataSet implements IDicomDataSet
	{
		private final Map<String, List<String>> elements;

		private DataSet(Map<String, List<String>> elements)
		{
			this.elements = elements;
		}

		@Override
		public String tryGetDicomElementValue(String tag, String defaultValue)
		{
			List<String> values = elements.get(tag.toUpperCase());
			return values == null ? defaultValue : String.join("\\", values);
		}

		@Override
		public List<String> tryGetDicomElementValues(String tag)
		{
			return new ArrayList<String>(elements.getOrDefault(tag.toUpperCase(), List.of()));
		}

		@Override
		public String getManufacturer()
		{
			return tryGetDicomElementValue("0008,0070", null);
		}

		@Override
		public String getModelName()
		{
			return tryGetDicomElementValue("0008,1090", null);
		}

		@Override
		public SOPInstance getSOPInstance()
		{
			return new SOPInstance(this);
		}

		@Override
		public String toString()
		{
			StringBuilder text = new StringBuilder();
			for(Map.Entry<String, List<String>> element : elements.entrySet())
			{
				text.append(element.getKey()).append('=').append(String.join("\\", element.getValue())).append(System.lineSeparator());
			}
			return text.toString();
		}
	}
}
