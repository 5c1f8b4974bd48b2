/*
 * Stand-in MongoDB server, not part of the product: no MongoDB server is available here, so this
 * starts de.bwaldvogel:mongo-java-server with its in-memory backend on 127.0.0.1, port 27017 or
 * the port given as the first argument, and keeps running until stopped. Data is lost on exit.
 */
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

public class MongoStubServer {

	public static void main(String[] args) throws InterruptedException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 27017;
		MongoServer server = new MongoServer(new MemoryBackend());
		server.bind("127.0.0.1", port);
		System.out.println("Stand-in MongoDB server listening on 127.0.0.1:" + port);
		Thread.currentThread().join();
	}

}
