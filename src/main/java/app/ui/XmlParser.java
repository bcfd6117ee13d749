package app.ui;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * XML parser implementation.
 *
 */
public final class XmlParser {

    /**
     * Reader for XML input.
     */
    private InputStreamReader reader;

    /**
     * Instance reference to the root node in the document.
     */
    private XmlElement rootNode;

    /**
     * Factory for creating nodes... there is singular node factory for all instances of parser.
     */
    private static ElementPool xmlNodeFactory;

    /**
     * Instance reference to the current node in the document.
     */
    private XmlElement currentNode;

    /**
     * Single instance reference for all document handler exception.
     */
    private static AppException parseException;

    /**
     * Reusable temporary holders for holding attribute values or names.
     */
    private StringBuffer attrName = new StringBuffer();

    private StringBuffer attrValue = new StringBuffer();

    /**
     * Local temporary reusable string buffers used in parsing.
     */
    private StringBuffer chunk = new StringBuffer();

    private StringBuffer tagBuffer = new StringBuffer();

    private StringBuffer textBuffer = new StringBuffer();

    private StringBuffer tagNameBuffer = new StringBuffer();

    /**
     * Should we use element pooling.
     */
    private boolean useFactory = false;

    /**
     * Most recently observed character during parse.
     */
    private char lastChar = '0';

    /**
     * Constructor for parser.
     */
    public XmlParser() {
    }

    /**
     * Inialise parser with reader for XML source.
     *
     * @param reader the reader for the XML source
     */
    public XmlParser(InputStreamReader reader) {
        this.reader = reader;
        useFactory = false;
    }

    /**
     * Clear all local data ready for reuse.
     */
    public final void reset() {
        // Close errors are ignored because the parser is cleared either way. The buffers are
        // emptied rather than replaced so the next parse can reuse them.
        rootNode = null;
        currentNode = null;
        if (reader != null) {
            try {
                reader.close();
            } catch (Throwable e) {
            }
        }
        reader = null;

        try {
            if (attrName != null) {
                attrName.setLength(0);
            }
            if (attrValue != null) {
                attrValue.setLength(0);
            }
            if (chunk != null) {
                chunk.setLength(0);
            }
            if (tagBuffer != null) {
                tagBuffer.setLength(0);
            }
            if (textBuffer != null) {
                textBuffer.setLength(0);
            }
            if (tagNameBuffer != null) {
                tagNameBuffer.setLength(0);
            }
        } catch (Exception e) {
            System.out.println("Ex8:" + e);
        }

        // This is only a hint to the runtime to reclaim the released tree and reader.
        System.gc();
    }

    /**
     * Set the reader to start and initialise parser.
     *
     * @param reader the reader for the XML source
     */
    public final void setReader(InputStreamReader reader) {
        // Any previous reader is closed, ignoring errors, before the new one takes its place.
        if (this.reader != null) {
            try {
                this.reader.close();
            } catch (Throwable e) {
            }
        }
        this.reader = reader;

        rootNode = null;
        currentNode = null;
        if (useFactory) {
            xmlNodeFactory.reset();
        }
        // every range below uses the length of the chunk buffer, which is already empty at that point
        chunk.delete(0, chunk.length());
        tagBuffer.delete(0, chunk.length());
        tagNameBuffer.delete(0, chunk.length());

        attrName.delete(0, chunk.length());
        attrValue.delete(0, chunk.length());
        textBuffer.delete(0, chunk.length());

        lastChar = '0';
    }

    /**
     * Finish the parse run, if everything is OK the root node of the tree is returned.
     *
     * @return the root node of the parsed document
     */
    public final XmlElement parseDocument() throws IOException, AppException {
        // readUntilTag only leaves this loop by throwing. An EOFException marks the normal end of
        // input, raised after the final chunk has been processed. Any AppException or IOException
        // passes straight to the caller.
        try {

            // do the business
            while (true) {
                readUntilTag();
            }
        } catch (EOFException e) {
            if (rootNode == null) {
                // The exception object is static and reused across parsers, so its message is
                // overwritten instead of a new object being created. A caller still holding it
                // sees the new message.
                if (parseException != null) {
                    parseException.message = "no valid xml";
                } else {
                    parseException = new AppException("no valid xml");
                }
                throw parseException;

            }
        }
        return rootNode;
    }

    /**
     * Extract and return name-value collection of attributes for supplied tag string.
     *
     * @param completeAttribStringWithoutName the tag content, e.g. "item id="1" name="x"", up to the closing ">"
     * @return the collection of attribute names and values
     */
    private Hashtable parseAttributes(StringBuffer completeAttribStringWithoutName) throws AppException {

        // Only double-quoted values are read. For 'item id="1" name="a b"', the scan stops at each
        // space followed by a name, reads up to '=', skips '=' and the opening quote, then reads
        // to the closing quote. That gives id=1 and name=a b. A repeated name replaces the earlier
        // value in the table.
        Hashtable nameValueCollection = new Hashtable();

        int index = 0;

        int stringLength = completeAttribStringWithoutName.length();

        for (index = 0; index < stringLength; index++) {
            // an attribute starts after a single space that is not followed by another space or '/'
            if (completeAttribStringWithoutName.charAt(index) == ' ' && index + 1 < stringLength) {
                if (completeAttribStringWithoutName.charAt(index + 1) == ' ' ||
                        completeAttribStringWithoutName.charAt(index + 1) == '/') {
                    continue;
                }
            } else {
                continue;
            }

            // we have an attribute or an end based on whitespace rules above.
            index++;

            attrName.delete(0, attrName.length());

            while (index < completeAttribStringWithoutName.length() && completeAttribStringWithoutName.charAt(index) != '=') {
                attrName.append(completeAttribStringWithoutName.charAt(index++));
            }
            // eat =" and quote...
            index++;
            index++;

            attrValue.delete(0, attrValue.length());

            // now we have the value...
            while (index < completeAttribStringWithoutName.length() && completeAttribStringWithoutName.charAt(index) != '"') {
                attrValue.append(completeAttribStringWithoutName.charAt(index++));
            }
            // we now have an attribute...
            // if we have a name then continue, an empty value is allowed
            if (attrName.length() > 0 && attrValue.length() >= 0) {
                // A pair is stored only when the name is non-empty. An input such as ' ="x"'
                // yields an empty name and throws the shared exception with an empty message.
                nameValueCollection.put(attrName.toString(), attrValue.toString());
            } else {
                // no name -> throw exception
                if (parseException != null) {
                    parseException.message = "";
                } else {
                    parseException = new AppException();
                }
                throw parseException;

            }
        }
        return nameValueCollection;
    }

    /**
     * Extract and return the name of an element from the supplied string.
     *
     * @param tagName the tag content without the leading "<"
     * @return The text up until the first occurrence of a space character or the end of string.
     */
    private static String readTagName(StringBuffer tagName) {
        // Returns everything before the first space, e.g. "item" from 'item id="1"'. A buffer
        // without spaces is returned whole.
        StringBuffer sbName = new StringBuffer();

        // read in the tag name
        for (int index = 0, length = tagName.length(); index < length; ) {
            if (tagName.charAt(index) != ' ') {
                sbName.append(tagName.charAt(index++));
            } else {
                break;
            }
        }
        return sbName.toString();
    }

    /**
     * Scan the supplied string buffer to determine if it contains any non-whitespace characters.
     *
     * @param sb the string buffer.
     * @return True if the string buffer contains non-whitespace characers, false otherwise (i.e. if it contains just whitespace or is blank already).
     */
    private static boolean hasNonWhitespace(StringBuffer sb) {
        final int length = sb.length();
        char c = '0';
        for (int i = 0; i < length; i++) {
            // Any character above the space code counts as content, so control characters below it
            // are treated like whitespace.
            if ((c = sb.charAt(i)) > ' ') {
                return true;
            }
        }
        return false;
    }

    /**
     * Normalise the whitespace in the supplied string buffer: newlines, carriage returns and tabs become spaces and runs of spaces are collapsed to a single
     * space. The existing string buffer is directly altered.
     *
     * @param sb the string for which to normalise whitespace.
     */
    private void normalizeWhitespace(StringBuffer sb) {
        boolean lastWasSpace = false;

        for (int i = 0; i < sb.length(); i++) {
            // lastChar is overwritten as each character is read.
            if ((lastChar = sb.charAt(i)) == '\n' || (lastChar = sb.charAt(i)) == '\r' || (lastChar = sb.charAt(i)) == '\t') {
                sb.setCharAt(i, ' ');
            }

            if ((lastChar = sb.charAt(i)) == ' ' && lastWasSpace == false) {
                lastWasSpace = true;
                continue;
            } else if ((lastChar = sb.charAt(i)) == ' ' && lastWasSpace == true) {
                // After a repeated space is deleted, the index steps back so the character that
                // moved into this position is checked too. For example, "a \n\tb" ends as "a b".
                sb.deleteCharAt(i);
                i--;
                continue;
            }
            lastWasSpace = false;
        }
    }

    /**
     * The guts of the parser handles the extracting and packaging up of attributes and building the element tree.
     *
     * @throws AppException
     */
    private void processTag(StringBuffer tag) throws AppException {

        // Normalising before trimming means tabs and line breaks at the edges are trimmed as well,
        // since trimSpaces only removes ' '.
        normalizeWhitespace(tag);

        trimSpaces(tag);

        if (tag.length() == 0) {
            // An empty chunk, such as the text before the first '<', is ignored.
            return;
        }
        // once the root has been closed there can be no current node

        if (rootNode != null && currentNode == null) {
            if (parseException != null) {
                parseException.message = "";
            } else {
                parseException = new AppException();
            }
            throw parseException;

        }


        // Chunks starting with '?' or '!', such as an XML declaration, a comment or a doctype,
        // are skipped entirely.
        if (tag.length() != 0 && tag.charAt(0) != '?' && tag.charAt(0) != '!') {

            int i = 0;
            int len = tag.length();

            char c = 'x';
            tagBuffer.delete(0, tagBuffer.length());

            // get up to the end tag i.e. >
            while (i < len && (c = tag.charAt(i++)) != '>') {
                // tagBuffer receives the tag body without the '>', and textBuffer gets whatever
                // follows it up to the next '<'. For 'a x="1">hi' they hold 'a x="1"' and "hi".
                tagBuffer.append(c);
            }

            // whatever follows the ">" is the element text
            textBuffer.delete(0, textBuffer.length());
            while (i < len) {
                textBuffer.append(tag.charAt(i++));
            }

            if (tagBuffer.charAt(0) == '/') {
                // closing tag: it must match the name of the current element
                if (currentNode == null) {
                    if (parseException != null) {
                        parseException.message = "";
                    } else {
                        parseException = new AppException();
                    }
                    throw parseException;

                }


                // The name after '/' must equal the current element's name exactly. Any mismatch
                // throws with both names in the message.
                if (tagBuffer.toString().substring(1, tagBuffer.length()).compareTo(currentNode.name) != 0) {
                    if (parseException != null) {
                        parseException.message = "Found end tag " + tagBuffer.toString().substring(1, tagBuffer.length()) + " and expected name " +
                                currentNode.name;
                    } else {
                        parseException =
                                new AppException("Found end tag " + tagBuffer.toString().substring(1, tagBuffer.length()) + " and expected name " +
                                        currentNode.name);
                    }
                    throw parseException;

                }
                // move back up a level
                currentNode = currentNode.parent;
                // no elements can have text after an end tag...
                if (hasNonWhitespace(textBuffer)) {
                    if (parseException != null) {
                        parseException.message = "";
                    } else {
                        parseException = new AppException();
                    }
                    throw parseException;

                }

            } else if (tagBuffer.charAt(tagBuffer.length() - 1) == '/') {
                // found an element with no children i.e.
                // <param/>

                tagNameBuffer.delete(0, tagNameBuffer.length());

                // The trailing '/' is dropped before the name is read. currentNode stays on the
                // parent because this element can have no children.
                tagNameBuffer.append(tagBuffer.toString().substring(0, tagBuffer.length() - 1));
                if (useFactory) {
                    xmlNodeFactory.obtain(currentNode, readTagName(tagNameBuffer), parseAttributes(tagNameBuffer), null);
                } else {
                    new XmlElement(currentNode, readTagName(tagNameBuffer), parseAttributes(tagNameBuffer), null);
                }

            } else {

                // we may have some white-space
                trimSpaces(textBuffer);

                // The first opening tag becomes the root with no parent. Later opening tags are
                // created under the current element and then become the current element.
                if (rootNode == null) {
                    if (useFactory) {
                        rootNode = xmlNodeFactory.obtain(null, readTagName(tagBuffer), parseAttributes(tagBuffer), textBuffer.toString());
                    } else {
                        rootNode = new XmlElement(null, readTagName(tagBuffer), parseAttributes(tagBuffer), textBuffer.toString());
                    }

                    currentNode = rootNode;
                } else {
                    XmlElement e = null;
                    if (useFactory) {
                        e =
                                xmlNodeFactory.obtain(currentNode, readTagName(tagBuffer), parseAttributes(tagBuffer),
                                        textBuffer.toString());
                    } else {
                        e =
                                new XmlElement(currentNode, readTagName(tagBuffer), parseAttributes(tagBuffer), textBuffer.toString());

                    }
                    currentNode = e;

                }
            }
        }
    }

    /**
     * Read the input up to the next "<" and process the characters read as one tag.
     *
     * @throws IOException
     * @throws AppException
     */
    private void readUntilTag() throws IOException, AppException {
        // The '<' itself is consumed but not stored, so each chunk holds a tag body, its '>' and
        // the text that follows. For "<a>hi</a>" the chunks are "", "a>hi" and "/a>". The chunk is
        // processed before the end-of-input check so the last one is not lost.
        int c = -1;

        // delete anything we currently have...
        chunk.delete(0, chunk.length());

        while ((c = reader.read()) != -1 && c != '<') {

            chunk.append((char) c);
        }

        // extract whatever attributes as is appropriate and construct node relationships.
        processTag(chunk);

        if (c == -1) {
            throw new EOFException();
        }
    }

    /**
     * Trim spaces from left and right of text in supplied string buffer.
     *
     * @param text_ the text to trim...
     */
    private static void trimSpaces(StringBuffer text_) {
        // Only ' ' is removed. Trailing spaces go one at a time from the end, and leading ones in
        // a single delete. An all-space buffer ends empty, and an empty one is left unchanged.
        int file_size = text_.length();
        int end = file_size - 1;
        while (end >= 0) {
            if (text_.charAt(end) == ' ') {
                text_.deleteCharAt(end);
                end--;
            } else {
                break;
            }
        }

        int start = 0;
        file_size = text_.length();
        while (start < file_size) {
            if (text_.charAt(start) == ' ') {
                start++;
            } else {
                break;
            }
        }

        if (start > 0) {
            text_.delete(0, start);
        }
    }
}
