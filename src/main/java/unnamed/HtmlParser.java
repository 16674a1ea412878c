/*
 * Pulls values out of HTML pages by plain string searches: flash variables, single-quoted values
 * after a key, a form's action URL, an error div, and the name:value pairs after a security_check
 * key. Each extractor finds a start marker with indexOf, then the next closing character after it,
 * and cuts out the text between them. Most extractors return null when a marker is missing.
 * parseSecurityParams builds on extractSecurityCheck and splitPair. stripHtml chains replaceTag, a
 * generic tag-removal pass and replaceAll, and extractFormAction passes its URL through stripHtml.
 * The parsing methods are static and share no state.
 */
package unnamed;

import java.util.Hashtable;

// Referenced classes of package unnamed:
//            Log

public final class HtmlParser
{

    public HtmlParser()
    {
    }

    /**
     * Returns the raw text between the first "flashvars=" and the next ">", quotes included, or
     * null when either is missing. For example, <embed flashvars="a=1"> gives "a=1" with its
     * quotes. When the key is absent the ">" search starts at 0, but the i check still rejects the
     * result.
     */
    public static final String extractFlashVars(String html)
    {
        String key = "flashvars=";
        String end = ">";
        String result = null;
        int i = html.indexOf(key);
        int j = html.indexOf(end, i);
        if(i != -1 && j != -1)
            result = html.substring(i + key.length(), j);
        return result;
    }

    /**
     * Finds the double-quoted name "flashvars", then the first double-quoted string after the
     * following "value". For example, <param name="flashvars" value="x=1"> gives x=1, and a value
     * without double quotes gives null.
     */
    public static final String extractFlashVarsValue(String html)
    {
        String result = null;
        String key = "\"flashvars\"";
        int i = html.indexOf(key);
        int j = html.indexOf(">", i);
        if(i != -1 && j != -1)
        {
            int k = html.indexOf("value", i);
            if(k != -1)
            {
                String attr = html.substring(k, j);
                int l = attr.indexOf("\"");
                int m = attr.indexOf("\"", l + 1);
                if(l != -1 && m != -1)
                    result = attr.substring(l + 1, m);
            }
        }
        return result;
    }

    /**
     * Returns the first single-quoted text after key, or null when key or either quote is missing.
     * Any exception is printed and also gives null. For example, key "id=" in "id='42'" gives 42.
     */
    public static final String extractQuoted(String key, String text)
    {
        try
        {
            int i = text.indexOf(key, 0);
            int j = -1;
            int k = -1;
            if(i != -1)
                j = text.indexOf("'", i + key.length());
            if(j != -1)
                k = text.indexOf("'", j + 1);
            if(j == -1 || k == -1)
                return null;
            return text.substring(j + 1, k);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * Splits at the first colon, so "a:b:c" gives {"a", "b:c"}. A string with no colon makes
     * substring throw and gives null, as does null input.
     */
    private static String[] splitPair(String pair)
    {
        String parts[] = null;
        if(pair != null)
            try
            {
                parts = new String[2];
                parts[0] = pair.substring(0, pair.indexOf(":"));
                parts[1] = pair.substring(pair.indexOf(":") + 1);
            }
            catch(Exception exception)
            {
                parts = null;
            }
        return parts;
    }

    /**
     * Returns the text after the first comma that follows "security_check", up to the next "}", so
     * the first entry after the key is dropped. For example, security_check:'s', t:'1', u:'2'}
     * gives " t:'1', u:'2'".
     */
    public static final String extractSecurityCheck(String html)
    {
        String result = null;
        String key = "security_check";
        int i = html.indexOf(key);
        int j = html.indexOf("}", i);
        if(i != -1 && j != -1)
        {
            int k = html.indexOf(",", i);
            if(k != -1)
                result = html.substring(k + 1, j);
        }
        return result;
    }

    /**
     * Turns the text from extractSecurityCheck into a table of names to values, splitting on every
     * comma and then on each piece's first colon. Keys are trimmed; values have single quotes
     * turned into spaces and are trimmed. Pieces without a colon are skipped, and a repeated name
     * keeps its last value. Returns null when there is no security_check text or when any step
     * throws. For example, " t:'1', u:'2'" gives t=1 and u=2.
     */
    public static final Hashtable parseSecurityParams(String html)
    {
        Hashtable hashtable = null;
        try
        {
            hashtable = new Hashtable();
            String params;
            if((params = extractSecurityCheck(html)) != null)
            {
                String separator = ",";
                int i = 0;
                for(int j = params.indexOf(separator, 0); j != -1; j = params.indexOf(separator, i))
                {
                    String pair = params.substring(i, j);
                    String parts[];
                    if((parts = splitPair(pair)) != null)
                        hashtable.put(parts[0].trim(), parts[1].replace('\'', ' ').trim());
                    i = j + separator.length();
                }

                // The text after the last comma is handled here, because the loop only sees pieces
                // that end in a comma.
                String lastPair = params.substring(i);
                String lastParts[];
                if((lastParts = splitPair(lastPair)) != null)
                    hashtable.put(lastParts[0].trim(), lastParts[1].replace('\'', ' ').trim());
            } else
            {
                hashtable = null;
            }
        }
        catch(Exception exception)
        {
            hashtable = null;
            exception.printStackTrace();
        }
        return hashtable;
    }

    /**
     * Replaces each span from tag up to the next ">" with replacement, restarting the search from
     * the start after each change, until tag or a later ">" is missing. For example, "a<br/>b"
     * with tag "<br" and a newline gives a, newline, b. Because of the restart, replacement must
     * not contain tag, or the loop never ends. On an exception the unchanged text is returned.
     */
    private static String replaceTag(String text, String tag, String replacement)
    {
        String result = text;
        try
        {
            int i = 0;
            int j = 0;
            do
            {
                i = result.indexOf(tag, j);
                j = result.indexOf(">", i);
                if(i != -1 && j != -1)
                {
                    String before = "";
                    String after = "";
                    if(i != 0)
                        before = result.substring(0, i);
                    if(j + 1 < result.length())
                        after = result.substring(j + 1, result.length());
                    result = (new StringBuffer(String.valueOf(before))).append(replacement).append(after).toString();
                    i = 0;
                    j = 0;
                }
            } while(i != -1 && j != -1);
        }
        catch(Exception exception)
        {
            result = text;
        }
        return result;
    }

    public static final String replaceAll(String text, String target, String replacement)
    {
        StringBuffer stringbuffer = new StringBuffer();
        int i = text.indexOf(target);
        int j = 0;
        // target must not be empty, because indexOf("") would return j forever. Matches are
        // replaced left to right without overlap. For example, "a&amp;b" gives "a&b".
        for(int k = target.length(); i != -1; i = text.indexOf(target, j))
        {
            stringbuffer.append(text.substring(j, i)).append(replacement);
            j = i + k;
        }

        // Copies the text after the last match, or all of text when there was no match.
        stringbuffer.append(text.substring(j, text.length()));
        return stringbuffer.toString();
    }

    /**
     * Turns HTML into plain text in three passes: the listed tags are replaced (<br and <p> by
     * newlines, the rest dropped), every remaining span from "<" to the next ">" is removed, and
     * entities are decoded. Only the exact "<p>" becomes a newline; "<p class=x>" is removed by
     * the second pass. For example, "x<br>y<i>z</i>" gives x, newline, yz.
     */
    public static final String stripHtml(String html)
    {
        String result = html;
        String tags[] = {
            "</b>", "<b>", "<div", "</div", "<br", "<p>", "</p>", "<strong>", "</strong>"
        };
        String tagReplacements[] = {
            "", "", "", "", "\n", "\n", "", "", ""
        };
        String entities[] = {
            "&quot;", "&#39;", "&lt;", "&gt;", "&amp;"
        };
        String entityReplacements[] = {
            "\"", "'", "<", ">", "&"
        };
        try
        {
            for(int i = 0; i < tags.length; i++)
                result = replaceTag(result, tags[i], tagReplacements[i]);

        }
        catch(Exception exception)
        {
            // If any tag replacement throws, all tag changes are dropped and the later passes run
            // on the input.
            result = html;
        }
        String decoded = result;
        try
        {
            String open = "<";
            String close = ">";
            int k = result.indexOf(open);
            int l = result.indexOf(close, k);
            // A "<" with no later ">" stops the loop and stays in the text. A lone "<" before a
            // later tag is removed together with everything up to that tag's ">".
            for(; k != -1 && l != -1; l = result.indexOf(close, k))
            {
                String before = result.substring(0, k);
                String after = result.substring(l + close.length(), result.length());
                result = (new StringBuffer(String.valueOf(before))).append(after).toString();
                k = result.indexOf(open);
            }

        }
        catch(Exception exception1)
        {
            // On failure the text goes back to how it was after the tag pass, so entity decoding
            // still runs.
            result = decoded;
        }
        // Entities are decoded after the tags are removed, and &amp; last, so "&amp;lt;" ends up
        // as "&lt;".
        for(int j = 0; j < entities.length; j++)
            result = replaceAll(result, entities[j], entityReplacements[j]);
        return result;
    }

    /**
     * True when a div with id error, in double quotes with ">" right after it or in single quotes,
     * is followed somewhere later by "</div>". Null or no match gives false.
     */
    public static final boolean hasErrorDiv(String html)
    {
        if(html == null)
            return false;
        try
        {
            int i = html.indexOf("<div id=\"error\">");
            int j = html.indexOf("</div>", i);
            if(i != -1 && j != -1)
                return true;
            i = html.indexOf("<div id='error'");
            j = html.indexOf("</div>", i);
            if(i != -1 && j != -1)
                return true;
        }
        catch(Exception exception)
        {
            return false;
        }
        return false;
    }

    /**
     * Reads only the first <form tag: action must appear before that tag's first ">", and its
     * value must be in double quotes, or the result is null. For example, <form
     * action="/a?x=1&amp;y=2"> gives /a?x=1&y=2.
     */
    public static final String extractFormAction(String html)
    {
        String result = null;
        int i = html.indexOf("<form");
        int j = html.indexOf(">", i);
        if(i != -1 && j != -1)
        {
            int k = html.indexOf("action", i);
            if(k != -1 && k < j)
            {
                String action = html.substring(k, j);
                Log.info((new StringBuffer("actionStr: ")).append(action).toString());
                int l = action.indexOf("\"");
                int m = action.indexOf("\"", l + 1);
                if(l != -1 && m != -1)
                {
                    String url = action.substring(l + 1, m);
                    // Decodes entities such as &amp; in the URL.
                    result = stripHtml(url);
                    Log.info((new StringBuffer("actionUrl: ")).append(result).toString());
                }
            }
        }
        return result;
    }
}
