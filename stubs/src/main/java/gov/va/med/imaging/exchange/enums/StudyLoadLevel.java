// Stand-in for the host framework: how much of a study is loaded.
package gov.va.med.imaging.exchange.enums;

public enum StudyLoadLevel
{
	FULL
}
