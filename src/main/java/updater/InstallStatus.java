package updater;

/**
 * Update statuses. They go to the Dart side as their ordinal, where downloading comes first.
 */
public enum InstallStatus {
    DOWNLOADING,
    INSTALLING
}
