package inputs;

import ime.InputContent;

/**
 * Content committed by an input method, through its platform implementation.
 */
public class ContentInfo {
    public final InputContent impl;

    public ContentInfo(InputContent impl) {
        this.impl = impl;
    }
}
