package NordeLio;

/**
 * The replication pipeline a run belongs to.
 */
public class PipelineContext {
    final String pipelineId;

    /**
     * The id is stored as given, with no check.
     */
    public PipelineContext(String pipelineId) {
        this.pipelineId = pipelineId;
    }
}
