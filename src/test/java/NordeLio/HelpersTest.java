/*
 * Checks RateLimiter's blocking window, ThreadContext's per-thread state, and the tree renderer's
 * labels and icons. The limiter's clock is moved by subtracting milliseconds from its private long
 * fields through reflection, so the time rules are tested without waiting.
 */
package NordeLio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;

class HelpersTest {
    /**
     * Moves a private long time field ms into the past. The field must be declared on the object's
     * own class, because getDeclaredField does not search superclasses.
     */
    static void moveBack(Object target, String field, long ms) throws Exception {
        Field f = target.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.setLong(target, f.getLong(target) - ms);
    }

    @Test
    void rateLimiterBlocksPastItsThresholdUntilTheBlockEnds() throws Exception {
        RateLimiter limiter = new RateLimiter();
        // allow returns false for the first four requests from one address and true from the fifth
        // on, where the test expects the block to start. Another address still gets false.
        for (int i = 0; i < 4; i++) {
            assertFalse(limiter.allow("1.2.3.4"));
        }
        assertTrue(limiter.allow("1.2.3.4"));
        assertFalse(limiter.allow("other"));
        // Moving reqDate back 4 minutes alone does not lift the block for that address.
        moveBack(limiter, "reqDate", 4 * 60_000);
        assertTrue(limiter.allow("1.2.3.4"));
        Field entries = RateLimiter.class.getDeclaredField("entries");
        entries.setAccessible(true);
        // Once each entry's blockDate is 11 minutes back and reqDate and chkDate are moved too,
        // the block has expired and the next request gets false.
        for (Object e : ((Map<?, ?>) entries.get(limiter)).values()) {
            moveBack(e, "blockDate", 11 * 60_000);
        }
        moveBack(limiter, "reqDate", 4 * 60_000);
        moveBack(limiter, "chkDate", 2 * 60_000);
        assertFalse(limiter.allow("1.2.3.4"));
    }

    @Test
    void threadContextKeepsOneStatePerThread() throws Exception {
        ThreadState state = new ThreadState();
        ThreadContext.set(state);
        assertSame(state, ThreadContext.current());
        ThreadState[] seen = {state};
        // The new thread sees null, so the state set here is not passed on to threads started from
        // this one.
        Thread other = new Thread(() -> seen[0] = ThreadContext.current());
        other.start();
        other.join();
        assertNull(seen[0]);
        // Clears the state so that later tests on this thread start without it.
        ThreadContext.set(null);
    }

    @Test
    void treeRendererLabelsCatalogSchemaTableAndView() {
        // Headless mode lets the Swing components be built without a display.
        System.setProperty("java.awt.headless", "true");
        ObjectTreeCellRenderer renderer = new ObjectTreeCellRenderer();
        JTree tree = new JTree();
        Object[] nodes = {new CatalogInfo("Drive"), new SchemaInfo("Book1"), new TableDefinition("d", "i", "Sheet1", "A1:C9"), new ViewInfo("Workbooks")};
        Icon[] icons = new Icon[4];
        for (int i = 0; i < nodes.length; i++) {
            // Each label's text must be the toString of its node's user object.
            JLabel label = (JLabel) renderer.getTreeCellRendererComponent(tree, new DefaultMutableTreeNode(nodes[i]), false, false, true, i, false);
            assertEquals(nodes[i].toString(), label.getText());
            icons[i] = label.getIcon();
            assertNotNull(icons[i]);
            assertEquals(16, icons[i].getIconWidth());
        }
        // Tables and views, and catalogs and schemas, must get different icons from each other,
        // and every icon is 16 pixels wide.
        assertNotSame(icons[2], icons[3]);
        assertNotSame(icons[0], icons[1]);
    }
}
