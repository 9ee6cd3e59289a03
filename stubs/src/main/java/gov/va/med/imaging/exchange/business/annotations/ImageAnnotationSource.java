// Stand-in for the host framework: the source of an image annotation (type only).
package gov.va.med.imaging.exchange.business.annotations;

public class ImageAnnotationSource
{
}
