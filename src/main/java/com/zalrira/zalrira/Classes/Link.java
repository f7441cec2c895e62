/*
 * Reads a connection's body as UTF-8 text, line by line, into a StringBuilder.
 */
package com.zalrira.zalrira.Classes;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

/**
 * Reads the body of an answer from a connection.
 */
public class Link
{
    public StringBuilder BReader(HttpURLConnection connection) throws IOException
    {
        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null)
        {
            // readLine drops each line break, so '\n' is added back after every line, the last one
            // too: "a\r\nb" becomes "a\nb\n".
            sb.append(line).append('\n');
        }
        reader.close();
        return sb;
    }
}
