package r1;

import j1.A_2;
import media.datasource.DataSourceWrapper;

/**
 * The seek map an offset extractor output hands on: the extractor's map, whose seek positions lie
 * the output's start offset (its position) further on.
 */
public final class c_2 implements A_2 {
    final DataSourceWrapper output;
    final A_2 forwarded;
    final A_2 seekMap;

    public c_2(DataSourceWrapper output, A_2 forwarded, A_2 seekMap) {
        this.output = output;
        this.forwarded = forwarded;
        this.seekMap = seekMap;
    }
}
