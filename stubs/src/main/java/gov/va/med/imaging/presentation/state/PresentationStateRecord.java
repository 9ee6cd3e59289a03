// Stand-in for the host framework: a presentation state record (type only).
package gov.va.med.imaging.presentation.state;

public class PresentationStateRecord
{
}
