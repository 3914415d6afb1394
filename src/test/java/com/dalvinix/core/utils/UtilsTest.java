/*
 * Tests of Utils.parse on ForumList replies and on text that is not one.
 */
package com.dalvinix.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dalvinix.core.model.common.ForumList;

import org.junit.Test;

public class UtilsTest {

    @Test
    public void parseGivesBackAnErrorReplysCodeAndMessage() {
        // An error reply with an empty data array still yields its code and message.
        ForumList reply = Utils.parse("{\"code\":33002,\"message\":\"one a day\",\"data\":[]}", ForumList.class);
        assertEquals(Integer.valueOf(33002), reply.getCode());
        assertEquals("one a day", reply.getMessage());
    }

    @Test
    public void parseOfTextThatIsNotTheReplyGivesNull() {
        // Neither HTML nor a bare number throws; both give null.
        assertNull(Utils.parse("<!DOCTYPE html>", ForumList.class));
        assertNull(Utils.parse("0", ForumList.class));
    }
}
