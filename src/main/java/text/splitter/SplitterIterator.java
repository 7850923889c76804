package text.splitter;

import common.Checks;
import split.SplitArgs;
import strategy.SplitterConfig;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates over the pieces of a character sequence, splitting it wherever the configured
 * separator matcher matches.
 *
 * <p>{@code offset} points to where the search for the next separator starts, or is -1 once the
 * whole sequence has been consumed.
 */
public final class SplitterIterator implements Iterator<String> {
  /**
   * Returns the first index in {@code toSplit} at or after {@code start} that contains the
   * separator, or -1 if there is none.
   */
  int separatorStart(int start) {
    // Each separator is a single character accepted by the matcher. The scan runs from start to
    // the end of the input and returns the first hit.
    SeparatorMatcher matcher = (SeparatorMatcher) config.matcher;
    CharSequence toSplit = input;
    int length = toSplit.length();
    Checks.checkPosition(start, length);
    for (int i = start; i < length; i++) {
      if (matcher.matches(toSplit.charAt(i))) {
        return i;
      }
    }
    return -1;
  }
  /**
   * A separator is one character wide, so the next search starts right after it.
   */
  int separatorEnd(int separatorPosition) {
    return separatorPosition + 1;
  }


  public final SplitterConfig config;
  public IterState state;
  public int offset;
  public final SplitOptions options;
  public int limit;
  public final CharSequence input;
  public String nextToken;

  public SplitterIterator(SplitterConfig config, SplitArgs args, CharSequence toSplit) {
    this.config = config;
    this.state = IterState.NOT_READY;
    this.offset = 0;
    this.options = (SplitOptions) args.options;
    this.limit = args.limit;
    this.input = toSplit;
  }

  /**
   * Returns the next piece, or null after setting state to DONE once offset is -1. A trailing
   * separator yields a final empty piece: "a," gives "a" and "". Empty input gives one "".
   */
  private String computeNext() {
    int tokenStart = offset;
    while (offset != -1) {
      int start = tokenStart;
      int end;

      int separatorPosition = separatorStart(offset);
      // With no separator left, the piece runs to the end of the input. Setting offset to -1 makes
      // the next call finish.
      if (separatorPosition == -1) {
        end = input.length();
        offset = -1;
      } else {
        end = separatorPosition;
        offset = separatorEnd(separatorPosition);
      }
      if (offset == tokenStart) {
        offset++;
        if (offset > input.length()) {
          offset = -1;

        }
        continue;
      }

      // At limit 1 the piece takes the rest of the input, separators included, and ends the
      // iteration. For example, "a,b,c" with limit 2 gives "a" and "b,c".
      if (limit == 1) {

        end = input.length();
        offset = -1;
      } else {
        limit--;
      }

      return input.subSequence(start, end).toString();
    }

    state = IterState.DONE;
    return null;
  }

  @Override
  public boolean hasNext() {
    if (state == IterState.FAILED) {
      throw new IllegalStateException();
    }
    switch (state) {
      case DONE:
        return false;
      case READY:
        return true;
      default:

    }

    // FAILED is set before computing, so an exception thrown from computeNext makes every later
    // hasNext throw.
    state = IterState.FAILED;
    nextToken = computeNext();
    if (state == IterState.DONE) {
      return false;
    } else {
      state = IterState.READY;
      return true;
    }
  }

  @Override
  public String next() {
    if (!hasNext()) {
      throw new NoSuchElementException();
    }
    // NOT_READY makes the next hasNext compute a new piece.
    state = IterState.NOT_READY;
    String result = nextToken;
    nextToken = null;
    return result;
  }

  @Override
  public void remove() {
    throw new UnsupportedOperationException();
  }
}
