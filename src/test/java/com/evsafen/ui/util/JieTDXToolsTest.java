/*
 * Covers JieTDXTools token fetching and gzip decoding. getToken's answer depends on the static
 * alreadyUpdatedToken flag and on whether the call is a first try after a failure. The test
 * therefore resets the flag, then checks that a token is fetched, reused, replaced once and reused
 * again.
 */
package com.evsafen.ui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.evsafen.StandInTest;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;

public class JieTDXToolsTest extends StandInTest
{

    private String getToken(boolean isFirstTry) throws Exception
    {
        Answer answer = new Answer();
        JieTDXTools.getToken(answer, isFirstTry);
        return (String) await(answer).data;
    }

    @Test
    public void tokenFromTheBackupThenCachedThenUpdatedOnce() throws Exception
    {
        // The flag is static and may be left set by earlier tests, so it is cleared to allow the
        // one update this test expects.
        JieTDXTools.alreadyUpdatedToken = false;
        // the token server holds no token yet, so the OpenID endpoint gives one
        String backupToken = getToken(false);
        assertEquals(36, backupToken.length());
        assertEquals(backupToken, getToken(false));

        // the first try after a failure updates the token
        String updatedToken = getToken(true);
        assertNotEquals(backupToken, updatedToken);
        assertEquals(updatedToken, getToken(true));
    }

    @Test
    public void unGZipDataGivesTheLines() throws Exception
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(bytes);
        gzip.write("臺中\n站點".getBytes("utf-8"));
        gzip.close();
        assertEquals("臺中\n站點\n", JieTDXTools.unGZipData(bytes.toByteArray()));
        // Input that is not gzip gives an empty string rather than an exception. Decoded text
        // comes back with every line, the last one included, followed by a newline.
        assertEquals("", JieTDXTools.unGZipData("not gzip".getBytes("utf-8")));
    }

}
