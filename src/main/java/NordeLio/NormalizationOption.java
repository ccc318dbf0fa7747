package NordeLio;

/**
 * A normalization of a statement. PredictTrue turns a bare truth operand of a condition (a column
 * or function) into a comparison with TRUE.
 */
public enum NormalizationOption {
    /**
     * parse matches this constant's name without case, so renaming it changes the text that turns
     * it on.
     */
    PredictTrue
}
