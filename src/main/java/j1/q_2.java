package j1;

/**
 * Receives what an extractor finds: the tracks, the end of the track list and the seek map.
 */
public interface q_2 {
    // No more tracks follow.
    void f();

    void l(A_2 seekMap);

    // Returns the output of the track with this id and type.
    G_2 s(int id, int type);
}
