/*
 * Splits a string into tokens, either on one delimiter char or on any char from a set, and moves
 * forward one token per call to next. position and end bracket the current token; end sits at the
 * next delimiter or at the input length. reset sets the first token from a start index.
 */
package app.locale;

public class Tokenizer {

  public String input;
  public String delimiters;
  public char delimiter;
  public String token;
  public boolean finished;
  public int position;
  public int end;

  public Tokenizer(String input, String delimiters) {
    this.input = input;
    if (delimiters.length() == 1) {
      delimiter = delimiters.charAt(0);
    } else {
      this.delimiters = delimiters;
    }
    reset(0);
  }

  public String getToken() {
    return this.token;
  }

  public boolean hasMore() {
    return end < input.length();
  }

  public boolean isFinished() {
    return finished;
  }

  public String next() {
    if (hasMore()) {
      // Steps past the delimiter at end. For "a,b" with ",", reset(0) gives "a" with end 1, next
      // gives "b" with end 3, and a further next returns null and sets finished.
      position = end + 1;
      end = indexOfDelimiter(position);
      token = input.substring(position, end);
    } else {
      position = end;
      token = null;
      finished = true;
    }
    return token;
  }

  public final int indexOfDelimiter(int start) {
    int itemEnd = start;
    int len = input.length();
    String ds = this.delimiters;
    if (ds == null) {
      for (; itemEnd < len; ++itemEnd) {
        if (input.charAt(itemEnd) == delimiter) {
          return itemEnd;
        }
      }
    } else {
      int dsLength = ds.length();
      for (; itemEnd < len; ++itemEnd) {
        char c = input.charAt(itemEnd);
        for (int i = 0; i < dsLength; ++i) {
          if (c == ds.charAt(i)) {
            return itemEnd;
          }
        }
      }
    }
    return len;
  }

  public Tokenizer reset(int index) {
    if (index > input.length()) {
      throw new IndexOutOfBoundsException();
    }

    this.position = index;
    end = indexOfDelimiter(this.position);
    token = input.substring(this.position, end);
    finished = false;
    return this;
  }
}
