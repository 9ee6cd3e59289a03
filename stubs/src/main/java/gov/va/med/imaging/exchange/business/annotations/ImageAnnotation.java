// Stand-in for the host framework: an image annotation (type only).
package gov.va.med.imaging.exchange.business.annotations;

public class ImageAnnotation
{
}
