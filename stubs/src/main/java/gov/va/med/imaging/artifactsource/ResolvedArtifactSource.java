// Stand-in for the host framework: a resolved source of artifacts (type only).
package gov.va.med.imaging.artifactsource;

public interface ResolvedArtifactSource
{
}
