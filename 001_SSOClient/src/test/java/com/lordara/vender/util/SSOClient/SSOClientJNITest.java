/*
 * Tests SSOClientJNI's login state across one sequence of calls. Before any login it reports 0, a
 * null ID and null accounts. A session file is expected to give the login ID on its first line and
 * CS ID to account pairs on later lines. A failed request afterwards must leave the earlier login
 * in place.
 */
package com.lordara.vender.util.SSOClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SSOClientJNITest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    // One method, since the login session belongs to the library and the order of the steps matters.
    @Test
    public void logsInFromSessionFile() throws Exception {
        SSOClientJNI client = new SSOClientJNI();
        assertEquals(0, client.IsLogin());
        assertNull(client.GetLoginID());
        assertNull(client.GetAccount("CS100"));
        // The path names a file that was never created in the temporary folder, so the request
        // must fail.
        assertFalse(client.RequestLoginFrom(new File(folder.getRoot(), "missing").getPath()));

        File session = folder.newFile("session.txt");
        Files.write(session.toPath(), "alice\nCS100=acct-a\nCS200=acct-b\n".getBytes("UTF-8"));
        assertTrue(client.RequestLoginFrom(session.getPath()));
        assertEquals(1, client.IsLogin());
        assertEquals("alice", client.GetLoginID());
        assertEquals("acct-b", client.GetAccount("CS200"));
        // A CS ID with no line in the file yields null, not an empty string.
        assertNull(client.GetAccount("CS300"));

        File empty = folder.newFile("empty.txt");
        // An empty file is refused, and the next assertion shows the earlier login survives the
        // refusal.
        assertFalse(client.RequestLoginFrom(empty.getPath()));
        assertEquals("alice", client.GetLoginID());
        client.testPrint();
    }
}
