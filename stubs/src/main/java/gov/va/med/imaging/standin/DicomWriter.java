// Stand-in for the remote Cerner/VA services: writes a DICOM Part 10 object (explicit VR little endian) from the data's values.
package gov.va.med.imaging.standin;

import static java.nio.charset.StandardCharsets.US_ASCII;

import java.io.ByteArrayOutputStream;
import java.util.Set;

import org.json.JSONObject;

/**
 * Part 10 bytes: 128-byte preamble, "DICM", group 0002 with its group length, then the image data set in
 * ascending tag order with computed 8- or 16-bit ramp pixel data.
 */
final class DicomWriter
{
	private static final String EXPLICIT_VR_LITTLE_ENDIAN = "1.2.840.10008.1.2.1";
	private static final Set<String> LONG_VRS = Set.of("OB", "OW", "OF", "SQ", "UT", "UN");

	private DicomWriter()
	{
	}

	/** @param implementation the data's implementation class UID and version name */
	static byte[] write(JSONObject implementation, JSONObject study, JSONObject series, JSONObject instance)
	{
		JSONObject patientStudy = study.getJSONObject("dicom");
		JSONObject image = instance.getJSONObject("dicom");
		String sopClass = image.getString("SOPClassUID");
		String sopInstance = instance.getString("sopInstanceUid");

		ByteArrayOutputStream meta = new ByteArrayOutputStream();
		element(meta, 0x0002, 0x0001, "OB", new byte[] {0, 1});
		text(meta, 0x0002, 0x0002, "UI", sopClass);
		text(meta, 0x0002, 0x0003, "UI", sopInstance);
		text(meta, 0x0002, 0x0010, "UI", EXPLICIT_VR_LITTLE_ENDIAN);
		text(meta, 0x0002, 0x0012, "UI", implementation.getString("implementationClassUid"));
		text(meta, 0x0002, 0x0013, "SH", implementation.getString("implementationVersionName"));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[128]);
		out.writeBytes("DICM".getBytes(US_ASCII));
		element(out, 0x0002, 0x0000, "UL", littleEndian(meta.size(), 4));
		out.writeBytes(meta.toByteArray());

		text(out, 0x0008, 0x0008, "CS", image.getString("ImageType"));
		text(out, 0x0008, 0x0016, "UI", sopClass);
		text(out, 0x0008, 0x0018, "UI", sopInstance);
		text(out, 0x0008, 0x0020, "DA", patientStudy.getString("StudyDate"));
		text(out, 0x0008, 0x0033, "TM", image.getString("ContentTime"));
		text(out, 0x0008, 0x0060, "CS", series.getString("modality"));
		text(out, 0x0008, 0x0070, "LO", patientStudy.getString("Manufacturer"));
		text(out, 0x0008, 0x0080, "LO", patientStudy.getString("InstitutionName"));
		text(out, 0x0008, 0x1010, "SH", patientStudy.getString("StationName"));
		text(out, 0x0008, 0x1090, "LO", patientStudy.getString("ManufacturerModelName"));
		text(out, 0x0010, 0x0010, "PN", patientStudy.getString("PatientName"));
		text(out, 0x0010, 0x0020, "LO", patientStudy.getString("PatientID"));
		text(out, 0x0010, 0x0030, "DA", patientStudy.getString("PatientBirthDate"));
		text(out, 0x0010, 0x0040, "CS", patientStudy.getString("PatientSex"));
		text(out, 0x0020, 0x000D, "UI", study.getString("studyUid"));
		text(out, 0x0020, 0x000E, "UI", series.getString("seriesUid"));
		text(out, 0x0020, 0x0010, "SH", patientStudy.getString("StudyID"));
		text(out, 0x0020, 0x0011, "IS", String.valueOf(series.getInt("seriesNumber")));
		text(out, 0x0020, 0x0013, "IS", String.valueOf(instance.getInt("instanceNumber")));
		unsignedShort(out, 0x0028, 0x0002, image.getInt("SamplesPerPixel"));
		text(out, 0x0028, 0x0004, "CS", image.getString("PhotometricInterpretation"));
		int rows = image.getInt("Rows");
		int columns = image.getInt("Columns");
		int bitsAllocated = image.getInt("BitsAllocated");
		int bitsStored = image.getInt("BitsStored");
		unsignedShort(out, 0x0028, 0x0010, rows);
		unsignedShort(out, 0x0028, 0x0011, columns);
		unsignedShort(out, 0x0028, 0x0100, bitsAllocated);
		unsignedShort(out, 0x0028, 0x0101, bitsStored);
		unsignedShort(out, 0x0028, 0x0102, image.getInt("HighBit"));
		unsignedShort(out, 0x0028, 0x0103, image.getInt("PixelRepresentation"));
		text(out, 0x0028, 0x1052, "DS", image.getString("RescaleIntercept"));
		text(out, 0x0028, 0x1053, "DS", image.getString("RescaleSlope"));
		// Only rows × columns pixel values are written here, whatever SamplesPerPixel is, so an
		// image with three samples per pixel still gets one value per pixel; in a DICOM object,
		// native Pixel Data holds Rows × Columns × SamplesPerPixel values of BitsAllocated bits
		// each.
		element(out, 0x7FE0, 0x0010, bitsAllocated > 8 ? "OW" : "OB", pixels(rows * columns, bitsAllocated / 8, bitsStored));
		return out.toByteArray();
	}

	/** A ramp from 0 to the largest stored value over the pixels, each pixel bytesPerPixel little endian bytes. */
	private static byte[] pixels(int count, int bytesPerPixel, int bitsStored)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The ramp values are written as unsigned numbers whatever PixelRepresentation says; with
		// PixelRepresentation 1 and HighBit at BitsStored - 1, a DICOM reader takes every value
		// from 2^(BitsStored - 1) upward as negative, so the second half of the ramp reads below
		// zero.
		long maximum = (1L << bitsStored) - 1;
		for (int i = 0; i < count; i++)
			out.writeBytes(littleEndian(count > 1 ? maximum * i / (count - 1) : 0, bytesPerPixel));
		return out.toByteArray();
	}

	/** A string element padded to even length: UI with a NUL, other VRs with a space. */
	private static void text(ByteArrayOutputStream out, int group, int element, String vr, String value)
	{
		String padded = value.length() % 2 == 0 ? value : value + (vr.equals("UI") ? "\0" : " ");
		element(out, group, element, vr, padded.getBytes(US_ASCII));
	}

	private static void unsignedShort(ByteArrayOutputStream out, int group, int element, int value)
	{
		element(out, group, element, "US", littleEndian(value, 2));
	}

	/** An explicit VR little endian element; an odd-length value gets a 0 byte. */
	private static void element(ByteArrayOutputStream out, int group, int element, String vr, byte[] value)
	{
		int length = value.length + value.length % 2;
		out.writeBytes(littleEndian(group, 2));
		out.writeBytes(littleEndian(element, 2));
		out.writeBytes(vr.getBytes(US_ASCII));
		if (LONG_VRS.contains(vr))
		{
			out.writeBytes(new byte[2]);
			out.writeBytes(littleEndian(length, 4));
		}
		else
			out.writeBytes(littleEndian(length, 2));
		out.writeBytes(value);
		if (length > value.length)
			out.write(0);
	}

	private static byte[] littleEndian(long value, int size)
	{
		byte[] bytes = new byte[size];
		for (int i = 0; i < size; i++)
			bytes[i] = (byte) (value >> (8 * i));
		return bytes;
	}
}
