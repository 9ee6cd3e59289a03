// Stand-in for the host framework: identifier of an image annotation (type only).
package gov.va.med.imaging;

public class ImageAnnotationURN
{
}
