/*
 * Parses a brace-nested text format, read from a file or an input stream, into a tree of
 * FParseTreeSet nodes under a node named "root", then answers lookups of strings, numbers and
 * objects by node name or by path. Callers construct it, call open when it was built from a file
 * name, call createTree once to parse, and then query. close releases the reader. During parsing,
 * the private handlers share a stack of open nodes (the top one receives values), a stack of
 * nesting counters for double-brace groups, and a flag remembering an unpaired '{'. Every lookup
 * returns null until parsing has produced a tree.
 */
package onyx.dashboard.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.Stack;

import onyx.framework.utils.fparse.FParseTokenizer;
import onyx.framework.utils.fparse.FParseTreeSet;

public class FParse implements Serializable
{
    /**
     * Holds the path given to the file constructor, or "undefined" when the parser reads from a
     * stream.
     */
    private String strFile;

    private FParseTokenizer stream;

    private BufferedReader reader;
    /**
     * The root node. It stays null until the first identifier or number-labelled block is parsed.
     */
    private FParseTreeSet tree;

    private double flag;
    private int flagVal;
    private StringBuffer strFlag;
    private FParseTreeSet childTree;
    /**
     * Holds the nodes currently open during parsing. The top node receives values and new child
     * nodes.
     */
    private Stack<FParseTreeSet> stack;
    /**
     * Set when a '{' has been seen and no other token has followed it yet. A second consecutive
     * '{' then starts a double-brace counter.
     */
    private boolean leftParen;
    /**
     * Holds one counter per open double-brace group. Each '{' inside a group increments its
     * counter and each '}' decrements it.
     */
    private Stack<Integer> nestStack;
    private int token;
    /**
     * Set when a quoted value ended in a backtick. createTree then skips the empty word token that
     * follows it.
     */
    private boolean ignoreQuote;

    public FParse(String fileName)
    {
        strFile = fileName;
    }

    /**
     * The tokenizer is ready as soon as this constructor returns, so open returns at once. '_' is
     * made a word character so names such as a_b come out as one token.
     */
    public FParse(InputStream in)
    {
        strFile = "undefined";
        reader = new BufferedReader(new InputStreamReader(in));
        stream = new FParseTokenizer(reader);
        stream.wordChars('_', '_');
    }

    /**
     * Does nothing if a tokenizer already exists. This makes a second call harmless and covers the
     * stream constructor.
     */
    public void open() throws FileNotFoundException
    {
        if (stream != null)
        {
            return;
        }

        if (!(new File(strFile)).exists())
        {
            throw new FileNotFoundException();
        }

        // FileReader decodes the file with the platform default charset.
        FileReader file = new FileReader(strFile);
        reader = new BufferedReader(file);
        stream = new FParseTokenizer(reader);
        stream.wordChars('_', '_');
    }

    /**
     * Returns without action for a file parser that was never opened. IOException from closing is
     * printed, not rethrown.
     */
    public void close()
    {
        if (reader == null)
        {
            return;
        }

        try
        {
            reader.close();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Lazily creates the "root" node and pushes it the first time the stack is empty. A quoted or
     * xflag token becomes a string value of the current top node. Any other word, or the label
     * passed in, becomes a new child node of the top node and is pushed, so the values and
     * children that follow attach to it.
     */
    private void doIdentifier(String strLabel)
    {

        leftParen = false;
        FParseTreeSet parent;

        // if stack is empty, create root node
        if (stack.empty())
        {
            if (tree == null)
            {
                tree = new FParseTreeSet("root", FParseComparator.getInstance());
            }
            parent = tree;
            stack.add(parent);
        } else
        {
            parent = stack.peek();
        }

        // if current value is string or xflag, add it as a value of the parent node
        if (stream.getQuote() || stream.getXflag())
        {
            ignoreQuote = false;
            char[] chars = stream.sval.toCharArray();
            // A value whose last character is a backtick has that character replaced by '"' and
            // sets ignoreQuote. For example, the token abc` is stored as abc".
            if (chars == null || chars.length < 1 || ((int) chars[chars.length - 1] != (int) '`'))
            {
                parent.addToVector(new String(stream.sval));
            } else
            {
                chars[chars.length - 1] = '"';
                ignoreQuote = true;
                parent.addToVector(new String(chars));
            }

            stream.setQuote(false);
            stream.setXflag(false);
        } else
        {                        //else create new child tree and push onto stack

            if (strLabel == null)
            {
                childTree = new FParseTreeSet(new String(stream.sval), FParseComparator.getInstance());
            } else
            {
                childTree = new FParseTreeSet(new String(strLabel), FParseComparator.getInstance());
            }
            parent.add(childTree);
            stack.add(childTree);
        }
    }

    /**
     * Turns a flag token into an 8-character string value. The flag's numeric value is truncated
     * to an int, the next token is appended if it is a word, and the result is left-padded with
     * zeros. For example, 12 followed by AB gives "12AB", stored as "000012AB". The token after
     * the number is consumed whether or not it is a word.
     */
    private void parseFlag() throws IOException
    {
        leftParen = false;
        flag = stream.nval;
        flagVal = new Double(flag).intValue();
        StringBuffer strBuff;

        strFlag.delete(0, strFlag.length());
        strFlag.append(Integer.toString(flagVal));

        try
        {
            token = stream.nextToken();
        } catch (IOException e)
        {
            throw (e);
        }

        // add trigger
        if (stream.ttype == FParseTokenizer.TT_WORD)
        {
            strFlag.append(stream.sval);
        }

        strBuff = new StringBuffer();
        // turn into value
        if (strFlag.length() < 8)
        {
            // The padding count is fixed by the length of strFlag, which does not change inside
            // the loop because the zeros go into strBuff.
            for (int i = 0; i < (8 - strFlag.length()); i++)
            {
                strBuff.append("0");
            }
            strBuff.append(strFlag);

        } else
        {
            strBuff = strFlag;
        }

        // With no open node, the flag value is discarded.
        if (!stack.empty())
        {
            stack.peek().addToVector(strBuff.toString());
        }
    }

    /**
     * Handles '{'. The first '{' only sets leftParen. A second '{' right after it clears the flag
     * and pushes a new counter of 2, opening a double-brace group. Any '{' also increments the
     * counter of the group it sits in.
     */
    private void doLeftParen() throws IOException
    {

        Integer nestCount;

        if (!nestStack.empty())
        {
            nestCount = nestStack.pop();
            // increment nest level
            nestCount = new Integer(nestCount.intValue() + 1);
            nestStack.add(nestCount);
        }

        if (leftParen)
        {
            //if another leftParen follows, then create new nest
            leftParen = false;
            try
            {
                token = stream.nextToken();
            } catch (IOException e)
            {
                throw (e);
            }
            stream.pushBack();
            nestCount = new Integer(2);
            nestStack.add(nestCount);
        } else
        {
            leftParen = true;    //otherwise remember this leftParen
        }
    }

    /**
     * Handles '}'. It decrements the innermost group counter. With no group open, it closes the
     * current node by popping it. Inside a group, it pops a node only while the counter is still 2
     * or more, and discards the counter once it reaches 0. Example trace: "{{" starts at 2, the
     * first '}' brings it to 1 with no pop, and the second brings it to 0, which removes the
     * group.
     */
    private void doRightParen()
    {
        Integer nestCount = null;

        if (!nestStack.empty())
        {
            nestCount = nestStack.pop();
            // decrement nest Count
            nestCount = new Integer(nestCount.intValue() - 1);
            nestStack.add(nestCount);
        }

        /*if stack is empty then we are no longer parsing child node
          decrement nest count, and pop from local tree stack */
        if (nestStack.empty() && !stack.empty())
        {
            stack.pop();
        } else
        {
            if (!nestStack.empty())
            {
                nestCount = nestStack.peek();
            }
            //check to see if we have non base nest count >= 2
            if (nestCount != null && nestCount.intValue() >= 2 && !stack.empty())
            {
                stack.pop();
            }

            if (nestCount != null && nestCount.intValue() == 0 && !nestStack.empty())
            {
                nestCount = nestStack.pop();
            }
        }
    }

    /**
     * Looks one token ahead, then pushes it back so the main loop still sees it. The flag state is
     * saved before the look-ahead and set again afterwards if it was on. If the next token is '{',
     * the number becomes the label of a new child node, taken as the integer part of stream.nval.
     * Otherwise the number is stored as a Double value of the top node, or dropped if no node is
     * open.
     */
    private void doNumber() throws IOException
    {
        double val = stream.nval;
        leftParen = false;

        try
        {
            boolean flag = stream.getFlag();
            token = stream.nextToken();
            if (flag)
            {
                stream.setFlag(true);
            }
        } catch (IOException e)
        {
            throw (e);
        }

        // check for nested number "{" - create new tree
        stream.pushBack();
        if (token == '{')
        {
            doIdentifier(Integer.toString((int) stream.nval));
        } else if (!stack.empty())
        {                // add val to list of doubles
            stack.peek().addToVector(new Double(val));
        }
    }

    /**
     * Needs a tokenizer, so open must have succeeded first unless the stream constructor was used.
     * Each token is dispatched in this order: flag, '{', quoted string or word, '}', number; any
     * other token is ignored. tree is created only when it is null, so calling this again adds to
     * the existing tree.
     */
    public void createTree()
    {

        flag = 0;
        stack = new Stack<FParseTreeSet>();
        leftParen = false;
        nestStack = new Stack<Integer>();
        strFlag = new StringBuffer();

        try
        {
            do
            {
                token = stream.nextToken();

                // parse flags
                if (stream.getFlag())
                {
                    parseFlag();
                } else if (token == '{')
                {
                    doLeftParen();
                } else if ((stream.ttype == '"') || (stream.ttype == FParseTokenizer.TT_WORD))
                {
                    // Skips the empty word that directly follows a backtick-terminated value, then
                    // clears ignoreQuote.
                    if (stream.sval.length() != 0 || !ignoreQuote)
                    {
                        doIdentifier(null);
                    }
                    //put back in following quote if only one quote surrounding a text
                    if (stream.sval.length() == 0 && ignoreQuote)
                    {
                        ignoreQuote = false;
                    }
                } else if (token == '}')
                {
                    doRightParen();
                } else if (stream.ttype == FParseTokenizer.TT_NUMBER)
                {
                    doNumber();
                }
            } while (token != FParseTokenizer.TT_EOF);

        } catch (IOException e)
        {
            System.out.println(e);
        }
        // Pops one leftover open node, normally the root pushed by doIdentifier.
        if (!stack.empty())
        {
            stack.pop();
        }
    }

    public String getFileName()
    {
        return strFile;
    }

    /**
     * Searches from the root by a single node name. Returns null before a tree exists.
     */
    public Object[] getObjects(String str)
    {
        if (tree == null)
        {
            return null;
        }
        return tree.getObjects(str);
    }

    public Object[] getObjects(String str, int index)
    {
        if (tree == null)
        {
            return null;
        }
        return tree.getObjects(str, index);
    }

    /**
     * Resolves every name in the path except the last through findTopTree, then asks that node for
     * the last name.
     */
    public Object[] getObjects(String[] str, int index)
    {
        FParseTreeSet topTree = findTopTree(str);
        if (topTree == null)
        {
            return null;
        } else
        {
            return topTree.getObjects(str[str.length - 1], index);
        }
    }

    public double[] getValues(String str)
    {
        if (tree == null)
        {
            return null;
        }
        return tree.getValues(str);
    }

    public double[] getValues(String str, int index)
    {
        if (tree == null)
        {
            return null;
        }
        return tree.getValues(str, index);
    }

    public double[] getValues(String[] str)
    {
        FParseTreeSet topTree = findTopTree(str);
        if (topTree == null)
        {
            return null;
        } else
        {
            return topTree.getValues(str[str.length - 1]);
        }
    }

    public double[] getValues(String[] str, int index)
    {
        FParseTreeSet topTree = findTopTree(str);
        if (topTree == null)
        {
            return null;
        } else
        {
            return topTree.getValues(str[str.length - 1], index);
        }
    }

    public Double getValue(String str)
    {
        if (tree == null)
        {
            return null;
        }
        return tree.getValue(str);
    }

    public Double getValue(String str, int index)
    {
        if (tree == null)
        {
            return null;
        }
        return tree.getValue(str, index);
    }

    public Double getValue(String[] str)
    {
        FParseTreeSet topTree = findTopTree(str);
        if (topTree == null)
        {
            return null;
        } else
        {
            return topTree.getValue(str[str.length - 1]);
        }
    }

    public Double getValue(String[] str, int index)
    {
        FParseTreeSet topTree = findTopTree(str);
        if (topTree == null)
        {
            return null;
        } else
        {
            return topTree.getValue(str[str.length - 1], index);
        }
    }

    public String[] getStrings(String str)
    {
        if (tree == null)
        {
            return null;
        }
        return tree.getStrings(str);
    }

    public String[] getStrings(String str, int index)
    {
        if (tree == null)
        {
            return null;
        }
        return tree.getStrings(str, index);
    }

    /**
     * Uses the strings under searchKey as keys and the strings at strPath as a parallel list of
     * values. Returns the value at the position of the first key equal to searchValue. For
     * example, keys ["a","b"], values ["x","y"] and searchValue "b" give "y". Returns null if
     * there is no match, if the match lies beyond the end of the values, or if the value is empty.
     */
    public String getString(String[] strPath, int index, String searchKey, String searchValue, int keyIndex)
    {
        if (tree == null)
        {
            return null;
        }

        String[] keyStr = getStrings(searchKey, keyIndex);
        if (keyStr == null)
        {
            return null;
        }

        String[] valStr = getStrings(strPath, index);
        if (valStr == null || valStr.length == 0)
        {
            return null;
        }

        String result = null;
        int i;
        for (i = 0; i < keyStr.length; i++)
        {
            if (keyStr[i].equals(searchValue))
            {
                if (i < valStr.length)
                {
                    result = valStr[i];
                }
                break;
            }
        }

        if (result == null || result.length() == 0)
        {
            return null;
        } else
        {
            return result;
        }
    }

    /**
     * Same key lookup as the string form, but the values are numbers read at strPath. Returns null
     * when no key matches.
     */
    public Double getValue(String[] strPath, int index, String searchKey, String searchValue, int keyIndex)
    {
        if (tree == null)
        {
            return null;
        }

        String[] keyStr = getStrings(searchKey, keyIndex);
        if (keyStr == null)
        {
            return null;
        }

        double[] valStr = getValues(strPath, index);
        if (valStr == null || valStr.length == 0)
        {
            return null;
        }

        double result = 0;
        int i;
        boolean found = false;
        for (i = 0; i < keyStr.length; i++)
        {
            if (keyStr[i].equals(searchValue))
            {
                result = valStr[i];
                found = true;
                break;
            }
        }

        if (!found)
        {
            return null;
        } else
        {
            return new Double(result);
        }
    }

    /**
     * Same key lookup again, this time over the raw objects at strPath.
     */
    public Object getObject(String[] strPath, int index, String searchKey, String searchValue, int keyIndex)
    {
        if (tree == null)
        {
            return null;
        }

        String[] keyStr = getStrings(searchKey, keyIndex);
        if (keyStr == null)
        {
            return null;
        }

        Object[] valStr = getObjects(strPath, index);
        if (valStr == null || valStr.length == 0)
        {
            return null;
        }

        Object result = null;
        int i;
        boolean found = false;
        for (i = 0; i < keyStr.length; i++)
        {
            if (keyStr[i].equals(searchValue))
            {
                result = valStr[i];
                found = true;
                break;
            }
        }

        if (!found)
        {
            return null;
        } else
        {
            return result;
        }
    }


    public String[] getStrings(String[] str)
    {
        FParseTreeSet topTree = findTopTree(str);
        if (topTree == null)
        {
            return null;
        } else
        {
            return topTree.getStrings(str[str.length - 1]);
        }
    }

    public String[] getStrings(String[] str, int index)
    {
        FParseTreeSet topTree = findTopTree(str);
        if (topTree == null)
        {
            return null;
        } else
        {
            return topTree.getStrings(str[str.length - 1], index);
        }
    }

    public String getString(String s)
    {
        if (tree == null)
        {
            return null;
        }
        return tree.getString(s);
    }

    public String getString(String s, int index)
    {
        if (tree == null)
        {
            return null;
        }
        return tree.getString(s, index);
    }

    public String getString(String[] str, int index)
    {
        FParseTreeSet topTree = findTopTree(str);
        if (topTree == null)
        {
            return null;
        } else
        {
            return topTree.getString(str[str.length - 1], index);
        }
    }

    public String getString(String[] str)
    {
        FParseTreeSet topTree = findTopTree(str);
        if (topTree == null)
        {
            return null;
        } else
        {
            return topTree.getString(str[str.length - 1]);
        }
    }

    /**
     * Walks down from the root, one path element per step, and returns the node that directly
     * holds the last name, or null if any step is missing. Trace for path ["A","B","C"]: step 0 is
     * at root; step 1 moves to A; step 2 moves to B. At the last index the loop breaks if B has a
     * child C and returns B. Otherwise it steps once more to B's child C, which is null, so the
     * method returns null.
     */
    private FParseTreeSet findTopTree(String[] searchStr)
    {
        int index;
        // error check
        if (searchStr == null || searchStr.length == 0)
        {
            return null;
        }

        FParseTreeSet top = tree;
        for (index = 0; top != null && index < searchStr.length; index++, top = top.findTreeByNodeName(searchStr[index - 1]))
        {
            if (index + 1 == searchStr.length)
            {                            //weird case where last string in searchStr can be both trigger event and xbar trigger in device
                if (top.findTreeByNodeName(searchStr[index]) != null)
                {
                    break;
                }
            }
        }
        return top;
    }
}
