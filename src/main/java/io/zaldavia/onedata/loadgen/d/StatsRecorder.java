/*
 * Polls dbStats on the named database through the shared client cache and logs it as JSON,
 * sleeping intervalSeconds between polls. kill only sets a volatile flag read at the top of the
 * loop, so the recorder stops after its current sleep, up to one interval later. An interrupt ends
 * it at once and restores the thread's interrupt flag.
 */
package io.zaldavia.onedata.loadgen.d;

import com.mongodb.client.MongoDatabase;

import io.zaldavia.onedata.loadgen.c.MongoClientCache;

import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Records a database's statistics: until kill is called, it runs dbStats every interval and logs
 * the result.
 */
public class StatsRecorder implements Runnable {

	private static final Logger log = LoggerFactory.getLogger(StatsRecorder.class);

	private final String connString;
	private final String dbName;
	private final long intervalSeconds;
	private volatile boolean killed;

	public StatsRecorder(String connString, String dbName, String intervalSeconds) {
		this.connString = connString;
		this.dbName = dbName;
		this.intervalSeconds = Long.parseLong(intervalSeconds);
	}

	public void kill() {
		killed = true;
	}

	@Override
	public void run() {

		MongoDatabase database = MongoClientCache.getClient(connString).getDatabase(dbName);

		while (!killed) {
			log.info("dbStats {}: {}", dbName, database.runCommand(new Document("dbStats", 1)).toJson());
			try {
				Thread.sleep(intervalSeconds * 1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}

	}

}
