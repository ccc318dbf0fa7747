package NordeLio;

/**
 * The personal drive found by a listing, and whether a drive, site or user was set when it was
 * found (then the personal drive has not been listed in full).
 */
public class DriveInfo {
    private final String driveId;
    private final boolean usesSharePoint;

    /**
     * The flag is stored as given, and isComplete answers its opposite.
     */
    public DriveInfo(String driveId, boolean usesSharePoint) {
        this.driveId = driveId;
        this.usesSharePoint = usesSharePoint;
    }

    public String getDriveId() {
        return driveId;
    }

    /** True when the personal drive was the one listed. */
    public boolean isComplete() {
        return !usesSharePoint;
    }
}
