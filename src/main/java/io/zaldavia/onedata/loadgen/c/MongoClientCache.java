package io.zaldavia.onedata.loadgen.c;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps one MongoClient per connection string, reused by every caller that names it.
 */
public class MongoClientCache {

	private static final Map<String, MongoClient> clients = new ConcurrentHashMap<>();

	public static MongoClient getClient(String connString) {
		return clients.computeIfAbsent(connString, MongoClients::create);
	}

}
