/*
 * Covers XML feed building, the Atom feed writer, and XmlPathMatcher. XmlEntryList is a list whose
 * add, set, remove and clear calls edit the feed element's children, placed after the feed's head
 * children. The writer forwards entry events to a FeedListener, stores parameters, and disposes
 * its handlers on shutdown. The matcher matches path masks against an open-element stack supplied
 * by a depth lambda.
 */
package NordeLio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class FeedsAndPathsTest {
    /**
     * Returns the names of e's direct children joined by spaces, so their order can be compared as
     * one string.
     */
    static String children(XmlElement e) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < e.childCount(); i++) {
            sb.append(e.childAt(i).getName()).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    void atomFeedHoldsItsEntriesAfterItsHead() {
        FeedElement feed = new FeedContainer().getFeedElement();
        assertEquals("feed", feed.getName());
        XmlElement title = new XmlElement();
        title.setName("title");
        feed.addChild(title);
        // The list is bound to feed, so each change to it shows up among feed's children.
        XmlEntryList entries = new XmlEntryList(feed);
        XmlEntry first = new XmlEntry();
        XmlEntry second = new XmlEntry();
        entries.add(first);
        entries.add(second);
        // New entries go after the existing title child, not before it.
        assertEquals("title entry entry", children(feed));
        XmlEntry third = new XmlEntry();
        // Replacing index 0 puts the new element at child position 1, right after title, and
        // second stays at position 2.
        entries.set(0, third);
        assertEquals(third.getElement(), feed.childAt(1));
        assertEquals(second.getElement(), feed.childAt(2));
        entries.remove(1);
        entries.clear();
        // remove and clear take away entry elements only, so the title child remains.
        assertEquals("title", children(feed));
        assertTrue(entries.isEmpty());
    }

    @Test
    void atomWriterForwardsEventsAndDisposesBothWriters() {
        List<String> events = new ArrayList<>();
        // The proxy records each listener call as its method name plus its second-to-last
        // argument. For example, onValue(1, 42, bytes) is logged as "onValue 42".
        FeedListener listener = (FeedListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {FeedListener.class},
            (proxy, method, args) -> events.add(method.getName() + " " + args[args.length - 2]));
        AtomFeedWriter w = new AtomFeedWriter(listener, null);
        // Parameter names match regardless of case. An unset MaxEntries reads as -1, setting it
        // returns an empty string, and reading it again returns the value that was set.
        assertEquals("-1", w.handleParameter(new FeedWriterBase.ParameterRequest("maxentries", null)));
        assertEquals("", w.handleParameter(new FeedWriterBase.ParameterRequest("MaxEntries", "25")));
        assertEquals("25", w.handleParameter(new FeedWriterBase.ParameterRequest("MaxEntries", null)));
        w.onEntry("id1", 2, "t", "x");
        w.onAspect(1, "price");
        w.onValue(1, 42, new byte[0]);
        assertEquals(List.of("onEntry 2", "onAspect 1", "onValue 42"), events);
        w.setBaseUri("http://h/a/../b");
        // The base URI is stored with dot segments resolved, so /a/../b becomes /b.
        assertEquals("http://h/b", w.getBaseUri());
        int[] disposed = new int[1];
        // With feedHandler null, only the entry handler is left to dispose, so exactly one dispose
        // call is expected.
        w.feedHandler = null;
        w.entryHandler = new XmlWriter(w, null) {
            @Override
            public void dispose() {
                disposed[0]++;
            }
        };
        w.shutdown(true);
        assertEquals(1, disposed[0]);
    }

    @Test
    void pathMatcherMatchesElementPathsAndLiterals() throws Exception {
        String[] open = {"json", "value"};
        // The lambda gives the open element name at each depth: json at 0 and value at 1.
        XmlPathMatcher m = new XmlPathMatcher(depth -> open[depth], 0, null);
        // A plain element path yields two false flags. The second flag turns true for the quoted
        // literal 'abc' further down.
        assertArrayEquals(new boolean[] {false, false}, m.prepare("", m.normalizeMask("/json/access_token")));
        // Matching takes both the name and the depth: access_token matches at depth 2, but a
        // different name or depth 3 does not.
        assertTrue(m.matches("access_token", 2));
        assertFalse(m.matches("expires_in", 2));
        assertFalse(m.matches("access_token", 3));
        assertEquals(2, m.getStepCount());
        m.prepare("", "/json/[@odata.nextLink]");
        assertTrue(m.matches("@odata.nextLink", 2));
        // The relative mask is joined to the base /json. The * step matches any name at depth 3,
        // and step 1 keeps its [i] suffix.
        m.prepare("/json", "value[i]/*");
        assertTrue(m.matches("id", 3));
        assertEquals("value[i]", m.getStep(1));
        // The a: prefix is part of the name being matched, so the bare id fails at the same depth.
        m.prepare("", "//a:id");
        assertTrue(m.matches("a:id", 3));
        assertFalse(m.matches("id", 3));
        assertArrayEquals(new boolean[] {false, true}, m.prepare("", "'abc'"));
        // After a literal mask, matchValue returns its text for ##value and null for an element
        // path.
        assertEquals("abc", m.matchValue("##value"));
        assertNull(m.matchValue("/json/x"));
        assertEquals("$", m.normalizeMask(""));
        m.reset(true);
        assertNull(m.getValue("x"));
    }
}
