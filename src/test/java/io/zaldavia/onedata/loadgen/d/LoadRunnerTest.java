/*
 * Runs whole load jobs end to end against the shared in-memory server. setUp stores a project and
 * the person template, and runJob stores a profile of stages, runs a LoadRunner on its own thread
 * and reads back the performance-metrics document for the job's uuid. The tests sum counters over
 * each stage's status entries and check the documents left in the target collection. The last two
 * tests drive a single LoadTask directly.
 */
package io.zaldavia.onedata.loadgen.d;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;

import io.zaldavia.onedata.loadgen.MongoTestSupport;
import io.zaldavia.onedata.loadgen.c.MongoClientCache;
import io.zaldavia.onedata.loadgen.model.OperationLimiter;
import io.zaldavia.onedata.loadgen.model.OperationSpec;
import io.zaldavia.onedata.loadgen.model.OperationType;
import io.zaldavia.onedata.loadgen.model.Project;
import io.zaldavia.onedata.loadgen.model.Template;
import io.zaldavia.onedata.loadgen.model.TestResult;
import io.zaldavia.onedata.loadgen.repository.AppRepository;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bson.Document;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class LoadRunnerTest extends MongoTestSupport {

	private static final Map TEMPLATE = Document.parse("{name: {definition: 'name.firstName'},"
			+ " age: {definition: 'number.numberBetween(Integer:18,Integer:65)'},"
			+ " tags: {definition: 'lorem.word', list: true, size: 3},"
			+ " address: {city: {definition: 'address.city'}, country: 'NZ'}}");

	@Autowired
	private AppRepository repository;
	private MongoDatabase metadata;
	private MongoCollection<Document> target;
	private String projectId;

	@BeforeEach
	void setUp() {
		Project project = new Project();
		project.setName("load");
		repository.insertProject(project);
		metadata = MongoClientCache.getClient(CONN_STRING).getDatabase("loadtest");
		// Sorting by _id descending picks the project just inserted, and its hex id scopes the
		// template and the profiles.
		projectId = metadata.getCollection("projects").find().sort(new Document("_id", -1)).first()
				.getObjectId("_id").toHexString();
		// A random collection name per test keeps document counts apart from other tests on the
		// shared server.
		target = MongoClientCache.getClient(CONN_STRING).getDatabase("target").getCollection(UUID.randomUUID().toString());
		Template template = new Template();
		template.setName("person");
		template.setTemplate(TEMPLATE);
		repository.insertTemplate(template, projectId);
	}

	private Document runJob(String profile, String stages, Map<String, String> extra) throws InterruptedException {
		repository.insertProfile(Document.parse("{name: '" + profile + "', profile: " + stages + "}"), projectId);
		// Extra params are put last, so a test can replace a default, as profile 'missing' does
		// below. The uuid doubles as the jobId used to find the saved metrics.
		Map<String, String> params = new HashMap<>(Map.of("uuid", UUID.randomUUID().toString(), "connString",
				CONN_STRING, "dbName", "target", "collName", target.getNamespace().getCollectionName(), "profile",
				profile, "template", "person"));
		params.putAll(extra);
		// Each job runs in its own thread, as the current-job holder is per thread.
		Thread job = new Thread(new LoadRunner(params, projectId));
		job.start();
		job.join();
		// Gives null when the job saved no metrics document.
		return metadata.getCollection("performance-metrics").find(new Document("jobId", params.get("uuid"))).first();
	}

	private static long sum(Document stage, String counter) {
		// Adds one counter across a stage's per-thread status entries, such as the inserts of both
		// threads of a two-thread stage.
		return stage.getList("status", Document.class).stream().mapToLong(s -> s.get(counter, Number.class).longValue())
				.sum();
	}

	@Test
	void sequentialJobRunsEachStageAndSavesMetrics() throws Exception {
		Document metrics = runJob("sequential", "[{numOfThreads: 2, numberOfOps: 5, choice: '2', operations: ["
				+ "{type: 'insert', enabled: true}, {type: 'delete', query: '{}', many: true, enabled: false}]},"
				+ " {numOfThreads: 1, numberOfOps: 8, delay: 1, operations: ["
				+ "{type: 'update', query: '{}', enabled: true}, {type: 'read', query: '{}', projection: '{name: 1}', enabled: true},"
				+ "{type: 'query', query: '{age: {$gte: 18}}', sort: '{age: 1}', limit: 5, batchSize: 2, enabled: true},"
				+ "{type: 'aggregation', query: '[{$match: {}}, {$group: {_id: null, n: {$sum: 1}}}]', enabled: true}]}]",
				Map.of("delay", "1"));

		List<Document> stages = metrics.getList("metrics", Document.class);
		assertEquals(List.of("Stage 1", "Stage 2"), stages.stream().map(s -> s.getString("name")).toList());
		// Two threads of five operations each, with the delete disabled, give 10 inserts.
		assertEquals(10, sum(stages.get(0), "inserts"));
		// LoadTask counts query and aggregation as reads, so all eight Stage 2 operations fall
		// under updates or reads.
		assertEquals(8, sum(stages.get(1), "updates") + sum(stages.get(1), "reads"));
		assertEquals("Completed", stages.get(1).getList("status", Document.class).get(0).getString("progress"));
		// Stage 2 neither inserts nor deletes, so the 10 documents from Stage 1 remain.
		assertEquals(10, target.countDocuments());
		Document person = target.find().first();
		assertEquals(3, person.getList("tags", String.class).size());
		assertEquals("NZ", person.get("address", Document.class).getString("country"));
		assertNotNull(person.get("address", Document.class).getString("city"));
		int age = person.getInteger("age");
		assertTrue(age >= 18 && age < 65);
	}

	@Test
	void parallelJobRunsAllStagesTogether() throws Exception {
		Document metrics = runJob("parallel", "[{numOfThreads: 1, numberOfOps: 2, operations: ["
				+ "{type: 'insert', many: true, batchSize: 3, enabled: true}]},"
				+ " {numOfThreads: 2, numberOfOps: 2, operations: [{type: 'insert', enabled: true}]}]",
				Map.of("parallel", "true"));

		List<Document> stages = metrics.getList("metrics", Document.class);
		assertEquals(List.of("Stage 1", "Stage 2"), stages.stream().map(s -> s.getString("name")).toList());
		// Each insertMany counts once, so Stage 1 reports 2 inserts while writing 6 documents, and
		// Stage 2's 4 single inserts bring the total to 10.
		assertEquals(2, sum(stages.get(0), "inserts"));
		assertEquals(4, sum(stages.get(1), "inserts"));
		assertEquals(10, target.countDocuments());
	}

	@Test
	void parallelJobWithBadStageDelaySavesStatsOfStartedTasks() throws Exception {
		Document metrics = runJob("badStageDelay", "[{numOfThreads: 2, numberOfOps: 1, operations: ["
				+ "{type: 'insert', enabled: true}]}, {numOfThreads: 1, delay: 'soon', operations: []}]",
				Map.of("parallel", "true"));
		// The second stage's delay is not a number, yet the first stage's two inserts are still
		// expected in the saved metrics.
		assertEquals(2, sum(metrics.getList("metrics", Document.class).get(0), "inserts"));
	}

	@Test
	void jobThatCannotStartSavesNoMetrics() throws Exception {
		String stages = "[{numOfThreads: 1, numberOfOps: 1, operations: [{type: 'insert', enabled: true}]}]";
		// A non-numeric job delay and a profile name with no stored profile both stop the job
		// before it saves metrics or writes a document.
		assertNull(runJob("badDelay", stages, Map.of("delay", "soon")));
		assertNull(runJob("stored", stages, Map.of("profile", "missing")));
		assertEquals(0, target.countDocuments());
	}

	private TestResult runTask(OperationSpec operation, Map template) {
		TestResult result = new TestResult(null);
		new LoadTask(target, List.of(operation), template, result, OperationLimiter.NUMBER_OF_OPS, 1).run();
		return result;
	}

	@Test
	void taskBindsQueryArgumentsAndFollowsWeightage() {
		OperationSpec insert = new OperationSpec();
		insert.setType(OperationType.INSERT);
		OperationSpec deleteAll = new OperationSpec();
		deleteAll.setType(OperationType.DELETE);
		deleteAll.setQuery("{}");
		deleteAll.setMany(true);
		deleteAll.setWeightage(0.0);
		TestResult result = new TestResult(null);
		// A weightage of 0.0 against the insert's default of 1 makes the total 1, so every pick
		// lands on the insert.
		new LoadTask(target, List.of(insert, deleteAll), TEMPLATE, result, OperationLimiter.NUMBER_OF_OPS, 5).run();
		assertEquals(5, result.getInserts());
		assertEquals(5, target.countDocuments());

		OperationSpec delete = new OperationSpec();
		delete.setType(OperationType.DELETE);
		// The args give 0 for ?0 and 100 for ?1, so the filter is 0 <= age < 100 and matches all
		// five people, whose ages run from 18 to 64.
		delete.setQuery("{$and: [{age: {$lt: '?1'}}, {age: {$gte: '?0'}}]}");
		delete.setArgs(List.of("number.numberBetween(Integer:0,Integer:1)", "number.numberBetween(Integer:100,Integer:101)"));
		delete.setMany(true);
		assertEquals("Completed", runTask(delete, TEMPLATE).getProgress());
		assertEquals(0, target.countDocuments());
	}

	@Test
	void unknownDefinitionFailsTheTask() {
		OperationSpec insert = new OperationSpec();
		insert.setType(OperationType.INSERT);
		// No category method named shoeSize exists, so fake throws before insertOne, and the task
		// ends Failed with an end time and nothing written.
		TestResult result = runTask(insert, Map.of("name", Map.of("definition", "name.shoeSize")));
		assertEquals("Failed", result.getProgress());
		assertNotNull(result.getEndTime());
		assertFalse(target.find().iterator().hasNext());
	}

}
