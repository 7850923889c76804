package source;

/**
 * The data a load was for.
 */
public class LoadData {
    public final int dataType;

    public LoadData(int dataType) {
        this.dataType = dataType;
    }
}
