/*
 * Tests the static walks of the channel list screen over a store built in memory. The store has
 * feeds a and b in category One and c in Two, with only b and c marked as having new items.
 * IntHolder receives the row found: here a failed backward walk sets it to -1, and a failed
 * forward walk leaves it untouched. The unread flag skips feeds without new items, and
 * categoryIndex limits the walk to one category.
 */
package unnamed;

import static org.junit.Assert.*;

import nc.NewsCopier;
import org.junit.Test;

public class ChannelListScreenTest {
    @Test
    public void findPreviousAndNextWalkTheListedChannelsAndStopAtTheEnds() {
        // The walks read NewsCopier.store, so the test installs its own store there.
        ChannelManager store = NewsCopier.store = new ChannelManager();
        Feed a = store.addEntryTo(store.getOrCreateChannel("One"), "http://a", "A");
        Feed b = store.addEntryTo(store.getOrCreateChannel("One"), "http://b", "B");
        Feed c = store.addEntryTo(store.getOrCreateChannel("Two"), "http://c", "C");
        b.newItemCount = 1;
        c.newItemCount = 1;
        IntHolder index = new IntHolder();

        assertSame(b, ChannelListScreen.findNextItem(a, false, index));
        assertEquals(1, index.index);
        assertSame(c, ChannelListScreen.findNextItem(b, false, index));
        assertEquals(2, index.index);
        index.index = 7;
        assertNull(ChannelListScreen.findNextItem(c, false, index));
        assertEquals(7, index.index);
        assertNull(ChannelListScreen.findPreviousItem(a, false, index));
        assertEquals(-1, index.index);
        assertSame(b, ChannelListScreen.findPreviousItem(c, false, index));
        assertEquals(1, index.index);

        // Only unread channels are listed: a is left out.
        assertSame(c, ChannelListScreen.findNextItem(b, true, index));
        // With a left out, b is row 0, so c is row 1.
        assertEquals(1, index.index);
        // b is the first unread feed, so nothing comes before it.
        assertNull(ChannelListScreen.findPreviousItem(b, true, index));

        // Only the selected category is listed.
        store.categoryIndex = 1;
        // With category Two selected only c is listed, so c has no neighbour, and a, outside the
        // category, has no next.
        assertNull(ChannelListScreen.findPreviousItem(c, false, index));
        assertNull(ChannelListScreen.findNextItem(a, false, index));
    }
}
