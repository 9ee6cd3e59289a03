// Stand-in for the host framework: an identifier of an artifact, which also routes to its site.
package gov.va.med;

public interface GlobalArtifactIdentifier extends RoutingToken
{
}
