package NordeLio;

/**
 * The keys of status table rows: the pipeline id, and the replicate id of one item of a pipeline.
 */
final class ReplicationKeys {
    private ReplicationKeys() {
    }

    static String getPipelineId(PipelineContext context) {
        return context.pipelineId;
    }

    static String buildReplicateId(String pipelineId, String entityId, String value) {
        // ("p1", "e2", "v3") gives "p1_e2_v3". A null part becomes "null".
        return pipelineId + "_" + entityId + "_" + value;
    }
}
