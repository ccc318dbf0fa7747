package NordeLio;

/**
 * Base of the settings of a text format. It holds nothing of its own, so copying it copies
 * nothing; subclasses copy their own settings.
 */
public class FormatSettings {
    /**
     * Does nothing, so an override need not call super.
     */
    public void copyFrom(FormatSettings other) {
    }
}
