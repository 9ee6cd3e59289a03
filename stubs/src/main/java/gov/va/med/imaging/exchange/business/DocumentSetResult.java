// Stand-in for the host framework: a document set result, the unused second part of ArtifactResults.create (type only).
package gov.va.med.imaging.exchange.business;

public class DocumentSetResult
{
}
