// Stand-in for the host framework: whether a study includes deleted images.
package gov.va.med.imaging.exchange.enums;

public enum StudyDeletedImageState
{
	doesNotIncludeDeletedImages
}
