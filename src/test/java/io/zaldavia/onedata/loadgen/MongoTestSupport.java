/*
 * Starts one in-memory MongoDB server when the class is initialised and passes its connection
 * string to spring.data.mongodb.uri before the context starts. The repository, the client cache
 * and every subclass therefore share that server, and data persists between tests.
 */
package io.zaldavia.onedata.loadgen;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * Boots the application context against an in-process MongoDB server shared by all tests.
 */
@SpringBootTest
public abstract class MongoTestSupport {

	protected static final String CONN_STRING = new MongoServer(new MemoryBackend()).bindAndGetConnectionString();

	@DynamicPropertySource
	static void mongoProperties(DynamicPropertyRegistry registry) {
		registry.add("spring.data.mongodb.uri", () -> CONN_STRING);
	}

}
