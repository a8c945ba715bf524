package com.renlavia.mrp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;

import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job 5: the ICY track title.
 */
@RunWith(RobolectricTestRunner.class)
public class IcyStreamMetaTest {

    @After
    public void tearDown() throws Exception {
        Host.end();
    }

    private static IcyStreamMeta refresh(String url) throws Exception {
        IcyStreamMeta meta = new IcyStreamMeta();
        meta.setStreamUrl(new URL(url));
        meta.refreshMeta();
        return meta;
    }

    private static String title(String title, boolean headersInBody) throws Exception {
        IcyStreamMeta meta = refresh(Host.icyServer(title, headersInBody).url("/").toString());
        assertFalse(meta.isError());
        return meta.getStreamTitle();
    }

    @Test
    public void titleFromTheIcyMetaintHeader() throws Exception {
        assertEquals("Artist - Song", title("Artist - Song", false));
    }

    @Test
    public void aTitleThatFillsItsWholeBlockIsReadToTheEnd() throws Exception {
        // "StreamTitle='" + 17 characters + "';" is 32 bytes: two blocks with no padding.
        assertEquals("Exactly seventeen", title("Exactly seventeen", false));
    }

    @Test
    public void titleFromIcyHeadersInsideTheBody() throws Exception {
        assertEquals("Artist - Song", title("Artist - Song", true));
    }

    @Test
    public void noMetadataGivesAnEmptyTitle() throws Exception {
        assertEquals("", refresh(Host.serve(new Buffer().writeUtf8("plain audio")).url("/").toString()).getStreamTitle());
    }

    @Test
    public void anUnreachableAddressSetsIsError() throws Exception {
        assertTrue(refresh(Host.deadUrl()).isError());
    }
}
