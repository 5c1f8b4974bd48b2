/*
 * Records 12 ms with 3 records and 5 ms with 2, then expects min 5, max 12, total 17 and 5
 * records, and an IllegalStateException from record after close.
 */
package io.zaldavia.onedata.loadgen.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class LoadRunTrackerTest {

	@Test
	void recordAddsUpUntilClosed() {
		LoadRunTracker tracker = new LoadRunTracker("job");
		tracker.record(12, 3);
		tracker.record(5, 2);
		assertEquals(5, tracker.getMinTimeMillis());
		assertEquals(12, tracker.getMaxTimeMillis());
		assertEquals(17, tracker.getOpTimeMillis());
		assertEquals(5, tracker.getRecordsProcessed());
		tracker.close();
		assertThrows(IllegalStateException.class, () -> tracker.record(1, 1));
	}

}
