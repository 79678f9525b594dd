package app.eva.channel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class LenientJsonTokener extends JSONTokener {
    public final Reader reader;

    // navigation state
    public boolean eof;
    public boolean usePrevious;
    public char previous;
    public long position;
    public long column;
    public long previousColumn;
    public long line;

    public LenientJsonTokener(Reader in) {
        super(null);

        this.reader = in.markSupported()
                ? in
                : new BufferedReader(in);
        this.eof = false;
        this.usePrevious = false;
        this.previous = 0;
        this.position = 0;
        this.column = 1;
        this.previousColumn = 0;
        this.line = 1;
    }

    /**
     * Back up one character. This provides a sort of lookahead capability,
     * so that you can test for a digit or letter before attempting to parse
     * the next number or identifier.
     * @throws RuntimeException if trying to step back more than 1 step
     * or if already at the start of the string
     */
    @Override
    public void back() {
        if (this.usePrevious || this.position <= 0) {
            throw new RuntimeException("Stepping back two steps is not supported");
        }
        this.stepBack();
        this.usePrevious = true;
        this.eof = false;
    }

    public final void stepBack() {
        position--;
        if (previous == '\r' || previous == '\n') {
            this.line--;
            this.column = this.previousColumn;
        } else if (column > 0) {
            this.column--;
        }
    }

    /**
     * Determine if the source string still contains characters that <seealso cref="next()"/>
     * can consume.
     * @return true if not yet at the end of the source.
     */
    @Override
    public boolean more() {
        if(this.usePrevious) {
            return true;
        }
        try {
            this.reader.mark(1);
        } catch (IOException e) {
            throw new RuntimeException("Unable to preserve stream position");
        }
        try {
            // -1 is EOF, but next() can not consume the null character '\0'
            if(this.reader.read() <= 0) {
                this.eof = true;
                return false;
            }
            this.reader.reset();
        } catch(IOException e) {
            throw new RuntimeException("Unable to read the next character from the stream");
        }
        return true;
    }

    /**
     * Get the next character in the source string.
     *
     * @return The next character, or 0 if past the end of the source string.
     */
    @Override
    public char next() {
        int c;
        if (this.usePrevious) {
            this.usePrevious = false;
            c = this.previous;
        } else {
            try {
                c = this.reader.read();
            } catch (IOException exception) {
                throw new RuntimeException(exception);
            }
        }

        // -1 is EOF, but we can not consume the null character '\0'
        if (c <= 0) {
            this.eof = true;
            return 0;
        }
        advance(c);
        return this.previous = (char) c;
    }

    public final void advance(int c) {
        if (c > 0) {
            this.position++;
            if (c == '\r') {
                this.line++;
                this.previousColumn = this.column;
                this.column = 0;
            } else if (c == '\n') {
                if (this.previous != '\r') {
                    this.line++;
                    this.previousColumn = this.column;
                }
                this.column = 0;
            } else {
                this.column++;
            }
        }
    }

    /**
     * Consume the next character, and check that it matches a specified
     * character.
     * @param c The character to match.
     * @return The character.
     * @throws JSONException if the character does not match.
     */
    @Override
    public char next(char c) throws JSONException {
        char n = this.next();
        if (n != c) {
            if(n > 0) {
                throw this.syntaxError("Expected '" + c + "' and instead saw '" +
                        n + "'");
            }
            throw this.syntaxError("Expected '" + c + "' and instead saw ''");
        }
        return n;
    }

    /**
     * Get the next n characters.
     *
     * @param n
     *            The number of characters to take.
     * @return A string of n characters.
     * @throws JSONException
     *                Substring bounds error if there are not n characters
     *                remaining in the source string.
     */
    @Override
    public String next(int n) throws JSONException {
        if (n == 0) {
            return "";
        }

        char[] chars = new char[n];
        int pos = 0;
        while (pos < n) {
            chars[pos] = this.next();
            if (this.isAtEnd()) {
                throw this.syntaxError("Substring bounds error");
            }
            pos += 1;
        }
        return new String(chars);
    }

    /**
     * Get the next char in the string, skipping whitespace.
     * @throws JSONException Thrown if there is an error reading the source string.
     * @return  A character, or 0 if there are no more characters.
     */
    @Override
    public char nextClean() throws JSONException {
        for (;;) {
            char c = this.next();
            if (c == 0 || c > ' ') {
                return c;
            }
        }
    }

    /**
     * Return the characters up to the next close quote character.
     * Backslash processing is done. The formal JSON format does not
     * allow strings in single quotes, but an implementation is allowed to
     * accept them.
     * @param quote The quoting character, either
     *      <code>"</code>&nbsp;<small>(double quote)</small> or
     *      <code>'</code>&nbsp;<small>(single quote)</small>.
     * @return      A String.
     * @throws JSONException Unterminated string.
     */
    @Override
    public String nextString(char quote) throws JSONException {
        char c;
        StringBuilder sb = new StringBuilder();
        for (;;) {
            c = this.next();
            switch (c) {
                case 0:
                case '\n':
                case '\r':
                    throw this.syntaxError("Unterminated string");
                case '\\':
                    c = this.next();
                    switch (c) {
                        case 'b':
                            sb.append('\b');
                            break;
                        case 't':
                            sb.append('\t');
                            break;
                        case 'n':
                            sb.append('\n');
                            break;
                        case 'f':
                            sb.append('\f');
                            break;
                        case 'r':
                            sb.append('\r');
                            break;
                        case 'u':
                            try {
                                sb.append((char) Integer.parseInt(this.next(4), 16));
                            } catch (NumberFormatException e) {
                                throw this.createError("Illegal escape.", e);
                            }
                            break;
                        case '"':
                        case '\'':
                        case '\\':
                        case '/':
                            sb.append(c);
                            break;
                        default:
                            throw this.syntaxError("Illegal escape.");
                    }
                    break;
                default:
                    if (c == quote) {
                        return sb.toString();
                    }
                    sb.append(c);
            }
        }
    }

    /**
     * Get the next value. The value can be a Boolean, Double, Integer,
     * JSONArray, JSONObject, Long, or String, or the JSONObject.NULL object.
     * @throws JSONException If syntax error.
     *
     * @return An object.
     */
    @Override
    public Object nextValue() throws JSONException {
        char c = this.nextClean();
        String string;

        switch (c) {
            case '"':
            case '\'':
                return this.nextString(c);
            case '[':
                this.back();
                return this.readArray();
            case '{':
                this.back();
                return this.readObject();
            default:
                break;
        }

        StringBuilder sb = new StringBuilder();
        while (c >= ' ' && ",:]}/\\\"[{;=#".indexOf(c) < 0) {
            sb.append(c);
            c = this.next();
        }
        if (!this.eof) {
            this.back();
        }

        string = sb.toString().trim();
        if ("".equals(string)) {
            throw this.syntaxError("Missing value");
        }
        return stringToValue(string);
    }

    public static Object stringToValue(String string) {
        if ("".equals(string)) {
            return string;
        }

        if ("true".equalsIgnoreCase(string)) {
            return Boolean.TRUE;
        }
        if ("false".equalsIgnoreCase(string)) {
            return Boolean.FALSE;
        }
        if ("null".equalsIgnoreCase(string)) {
            return JSONObject.NULL;
        }

        /*
         * If it might be a number, try converting it. If a number cannot be
         * produced, then the value will just be a string.
         */

        char initial = string.charAt(0);
        if ((initial >= '0' && initial <= '9') || initial == '-') {
            try {
                if (isFloatingPoint(string)) {
                    Double d = Double.valueOf(string);
                    if (!d.isInfinite() && !d.isNaN()) {
                        return d;
                    }
                    return string;
                }
                Long longValue = Long.valueOf(string);
                if (string.equals(longValue.toString())) {
                    long longVal = longValue;
                    if(longVal == (int) longVal) {
                        return (int)longVal;
                    }
                    return longVal;
                }
            } catch (Exception ignore) {
            }
        }
        return string;
    }

    /**
     * Determines if the string contains a floating point indicator.
     *
     * @param s
     *            The string to inspect
     * @return true if it has any of the following: ".", "E" or "e", or is "-0"
     */
    public static boolean isFloatingPoint(String s) {
        return s.indexOf('.') > -1
                || s.indexOf('e') > -1
                || s.indexOf('E') > -1
                || "-0".equals(s);
    }

    /**
     * skip characters until the next character is the requested character.
     * If the requested character is not found, no characters are skipped.
     * @param to A character to skip to.
     * @return The requested character, or zero if the requested character
     * is not found.
     */
    @Override
    public char skipTo(char to) {
        char c;
        try {
            long startIndex = this.position;
            long startCharacter = this.column;
            long startLine = this.line;
            this.reader.mark(1000000);
            do {
                c = this.next();
                if (c == 0) {
                    this.reader.reset();
                    this.position = startIndex;
                    this.column = startCharacter;
                    this.line = startLine;
                    return c;
                }
            } while (c != to);
            this.reader.mark(1);
        } catch (IOException exc) {
            throw new RuntimeException(exc);
        }
        this.back();
        return c;
    }

    /**
     * Read an array.
     * @throws JSONException if there is a syntax error
     */
    public final JSONArray readArray() throws JSONException {
        JSONArray ja = new JSONArray();
        char c = this.nextClean();
        if (c != '[') {
            throw this.syntaxError("A JSONArray text must start with '['");
        }
        c = this.nextClean();
        if (c == 0) {
            throw this.syntaxError("Expected a ',' or ']'");
        }
        if (c != ']') {
            this.back();

            for (;;) {
                if (this.nextClean() == ',') {
                    this.back();
                    ja.put(JSONObject.NULL);
                } else {
                    this.back();
                    ja.put(this.nextValue());
                }
                c = this.nextClean();

                switch (c) {
                    case 0:
                        throw this.syntaxError("Expected a ',' or ']'");
                    case ',':
                        c = this.nextClean();
                        if (c == 0) {
                            throw this.syntaxError("Expected a ',' or ']'");
                        }
                        if (c == ']') {
                            return ja;
                        }
                        this.back();
                        break;
                    case ']':
                        return ja;
                    default:
                        throw this.syntaxError("Expected a ',' or ']'");
                }
            }
        }
        return ja;
    }

    /**
     * Read an object.
     * @throws JSONException if there is a syntax error
     */
    public final JSONObject readObject() throws JSONException {
        JSONObject jo = new JSONObject();
        char c = this.nextClean();
        if (c != '{') {
            throw this.syntaxError("A JSONObject text must begin with '{'");
        }
        for (;;) {
            String key;
            c = this.nextClean();
            switch (c) {
                case 0:
                    throw this.syntaxError("A JSONObject text must end with '}'");
                case '}':
                    return jo;
                default:
                    this.back();
                    key = this.nextValue().toString();
                    break;
            }

            // The key is followed by ':'.
            c = this.nextClean();
            if (c != ':') {
                throw this.syntaxError("Expected a ':' after a key");
            }

            if (key != null) {
                // Check if key exists
                if (jo.opt(key) != null) {
                    throw this.syntaxError("Duplicate key \"" + key + "\"");
                }

                Object value = this.nextValue();
                if (value!=null) {
                    jo.put(key, value);
                }
            }

            // Pairs are separated by ',' or ';'.
            c = this.nextClean();
            switch (c) {
                case ';':
                case ',':
                    if (this.nextClean() == '}') {
                        return jo;
                    }
                    this.back();
                    break;
                case '}':
                    return jo;
                default:
                    throw this.syntaxError("Expected a ',' or '}'");
            }
        }
    }

    @Override
    public JSONException syntaxError(String message) {
        return new JSONException(message + this.toString());
    }

    /**
     * Make a printable string of this JSONTokener.
     *
     * @return " at {index} [character {character} line {line}]"
     */
    @Override
    public String toString() {
        return " at " + this.position + " [character " + this.column + " line " + this.line + "]";
    }

    public JSONException createError(String message, Throwable cause) {
        return this.syntaxError(message);
    }

    /**
     * Get the next characters, up to but not including the given character
     * or the end of the line.
     *
     * @return The string, trimmed of whitespace.
     */
    @Override
    public String nextTo(char to) {
        StringBuilder sb = new StringBuilder();
        for (;;) {
            char c = this.next();
            if (c == to || c == 0 || c == '\n' || c == '\r') {
                if (c != 0) {
                    this.back();
                }
                return sb.toString().trim();
            }
            sb.append(c);
        }
    }

    /**
     * Get the next characters, up to but not including the next character that
     * is one of the given delimiters or the end of the line.
     *
     * @return The string, trimmed of whitespace.
     */
    @Override
    public String nextTo(String delimiters) {
        char c;
        StringBuilder sb = new StringBuilder();
        for (;;) {
            c = this.next();
            if (delimiters.indexOf(c) >= 0 || c == 0
                    || c == '\n' || c == '\r') {
                if (c != 0) {
                    this.back();
                }
                return sb.toString().trim();
            }
            sb.append(c);
        }
    }

    /**
     * Check if the string is fully consumed
     *
     * @return Whether the string is fully consumed or not
     */
    public boolean isAtEnd() {
        return this.eof && !this.usePrevious;
    }
}
