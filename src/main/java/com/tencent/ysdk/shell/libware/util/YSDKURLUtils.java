/*
 * URL helpers: UTF-8 percent-encoding of a value, where a space becomes %20, '~' is kept and '*'
 * is encoded, and appending a query string to a url.
 */
package com.tencent.ysdk.shell.libware.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class YSDKURLUtils
{

    /**
     * A null value is encoded like "" and so yields "".
     */
    public static String getUrlEncodeValue(final String value)
    {
        String encodeValue = "";
        if (value == null)
        {
            encodeValue = encode("");
        }
        else
        {
            encodeValue = encode(value);
        }

        return encodeValue;
    }

    /**
     * Adds '&' when the url already holds a '?', else '?', then the query. For example, ("a?x=1",
     * "y=2") gives "a?x=1&y=2". An empty url gives "", and an empty query still leaves the
     * separator, as in "a?".
     */
    public static String marge(final String url, final String queryString)
    {
        String uri = "";
        if (YSDKTextUtils.ckIsEmpty(url))
        {
            return uri;
        }

        if (url.contains("?"))
        {
            uri = url + "&";
        }
        else
        {
            uri = url + "?";
        }

        if (!YSDKTextUtils.ckIsEmpty(queryString))
        {
            uri += queryString;
        }
        return uri;
    }

    public static String encode(final String value)
    {
        String encodevalue = "";

        try
        {
            encodevalue = URLEncoder.encode(value, "UTF-8");
        }
        catch (final UnsupportedEncodingException ignored)
        {
        }

        // URLEncoder produces form encoding, which this loop adjusts: "a b*~" comes out of
        // URLEncoder as "a+b*%7E" and leaves here as "a%20b%2A~".
        final StringBuffer buffer = new StringBuffer(encodevalue.length());
        char c;
        for (int i = 0; i < encodevalue.length(); i++)
        {
            c = encodevalue.charAt(i);
            if (c == '+')
            {
                buffer.append("%20");
            }
            else if (c == '%' && i + 2 < encodevalue.length() && encodevalue.charAt(i + 1) == '7' && encodevalue.charAt(i + 2) == 'E')
            {
                buffer.append('~');
                i += 2;
            }
            else if (c == '*')
            {
                buffer.append("%2A");
            }
            else
            {
                buffer.append(c);
            }
        }
        return buffer.toString();
    }
}
