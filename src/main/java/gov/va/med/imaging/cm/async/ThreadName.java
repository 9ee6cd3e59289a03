package gov.va.med.imaging.cm.async;

/**
 * Names of the threads a CMAsyncThreadFactory runs: the two CCL queries, then the FHIR, CAMM and
 * study attribute queries that use their results, then the encounter lookup.
 */
public enum ThreadName
{
	/**
	 * EnumMap iterates in this declaration order, so the factory waits for its threads in this
	 * order.
	 */
	DICOMCCL,
	NONDICOMCCL,
	DIAGRPT,
	DOCREF,
	CAMM,
	STUDYATTRIB,
	ENCOUNTER
}
