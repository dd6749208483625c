package onyx.framework.utils.fparse;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StreamTokenizer;

/**
 * Tokenizer for FParse. Besides the StreamTokenizer tokens it tells whether the last token was a
 * double-quoted string (quote), a single-quoted string (xflag, handed on as a '"' token), or a
 * number written directly before a word such as "12ab" (flag).
 */
public class FParseTokenizer extends StreamTokenizer
{
    /** Remembers the last character the tokenizer read, i.e. the one after a number. */
    private static class TrackingReader extends FilterReader
    {
        int last = -1;

        TrackingReader(Reader in)
        {
            super(in);
        }

        @Override
        public int read() throws IOException
        {
            // StreamTokenizer reads one character at a time through read(), so last is the
            // character that ended the latest token, or -1 at end of input.
            last = super.read();
            return last;
        }
    }

    private final TrackingReader tracker;
    private boolean quote, xflag, flag;

    public FParseTokenizer(Reader reader)
    {
        this(new TrackingReader(reader));
    }

    private FParseTokenizer(TrackingReader tracker)
    {
        super(tracker);
        this.tracker = tracker;
        // By default StreamTokenizer treats '/' as a comment start; made ordinary, it comes back
        // as a token.
        ordinaryChar('/');
    }

    @Override
    public int nextToken() throws IOException
    {
        int t = super.nextToken();
        quote = t == '"';
        xflag = t == '\'';
        // For "12ab" the number ends at 'a', the last character read, so flag is set and the word
        // "ab" follows as the next token.
        flag = t == TT_NUMBER && Character.isLetter(tracker.last);
        if (xflag)
        {
            // A single-quoted string is passed on as a '"' token so callers handle both quote
            // kinds alike; xflag still tells them apart.
            ttype = '"';
            t = ttype;
        }
        return t;
    }

    public boolean getQuote()
    {
        return quote;
    }

    public void setQuote(boolean quote)
    {
        this.quote = quote;
    }

    public boolean getXflag()
    {
        return xflag;
    }

    public void setXflag(boolean xflag)
    {
        this.xflag = xflag;
    }

    public boolean getFlag()
    {
        return flag;
    }

    public void setFlag(boolean flag)
    {
        this.flag = flag;
    }
}
