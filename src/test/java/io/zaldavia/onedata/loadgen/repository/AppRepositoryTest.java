/*
 * Exercises AppRepository against the shared in-memory server and checks its writes by reading the
 * loadtest metadata database directly through the client cache. The tests cover projects,
 * templates and profiles scoped by project id, stored jobs and metrics, and the sequence counter.
 * They also cover browsing a target through its connection string and the unwound faker type list.
 */
package io.zaldavia.onedata.loadgen.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mongodb.client.MongoDatabase;
import com.mongodb.client.MongoIterable;

import io.zaldavia.onedata.loadgen.MongoTestSupport;
import io.zaldavia.onedata.loadgen.c.MongoClientCache;
import io.zaldavia.onedata.loadgen.model.ConnectionConfig;
import io.zaldavia.onedata.loadgen.model.ConnectionSpec;
import io.zaldavia.onedata.loadgen.model.Project;
import io.zaldavia.onedata.loadgen.model.RunConfig;
import io.zaldavia.onedata.loadgen.model.Template;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class AppRepositoryTest extends MongoTestSupport {

	@Autowired
	private AppRepository repository;
	private final MongoDatabase metadata = MongoClientCache.getClient(CONN_STRING).getDatabase("loadtest");

	@Test
	void projectsAreListedWithTheirIds() {
		Project project = new Project();
		project.setName("catalog");
		repository.insertProject(project);
		Project listed = ((List<Project>) repository.getProjects()).stream().filter(p -> "catalog".equals(p.getName()))
				.findFirst().orElseThrow();
		// The listed id is the hex form of the stored ObjectId, so it converts back and matches
		// exactly one document.
		assertEquals(1, metadata.getCollection("projects").countDocuments(new Document("_id", new ObjectId(listed.getId()))));
		assertNotNull(listed.getCreatedTime());
	}

	@Test
	void templatesAndProfilesAreFoundByProject() {
		// A fresh ObjectId gives a project with no earlier templates or profiles, so index 0 and a
		// count of 1 belong to this test. A second fresh id finds no profile.
		String projectId = new ObjectId().toHexString();
		Template template = new Template();
		template.setName("order");
		template.setTemplate(Map.of("total", Map.of("definition", "number.randomDigit")));
		repository.insertTemplate(template, projectId);
		repository.insertProfile(new Document("name", "smoke").append("profile", List.of()), projectId);

		Template found = (Template) repository.findTemplatesByProjectId(projectId).get(0);
		assertEquals("order", found.getName());
		assertEquals(template.getTemplate(), found.getTemplate());
		assertEquals("order", repository.findTemplate("order", projectId).getString("name"));
		assertEquals(1, repository.findProfilesByProjectId(projectId).size());
		assertEquals("smoke", repository.findProfile("smoke", projectId).getString("name"));
		assertNull(repository.findProfile("smoke", new ObjectId().toHexString()));
	}

	@Test
	void jobsAndMetricsAreStored() {
		repository.insertJob(new Document("jobId", "j1"));
		repository.insertPerformanceMetric(new Document("jobId", "j1"));
		// insertJob is expected to add a username field to the stored job.
		assertTrue(metadata.getCollection("jobs").find(new Document("jobId", "j1")).first().containsKey("username"));
		assertEquals(1, metadata.getCollection("performance-metrics").countDocuments(new Document("jobId", "j1")));
	}

	@Test
	void sequenceStartsAtItsStartValueAndIncrements() {
		// The first call on a name returns the given start value. Later calls ignore their start
		// value and add the step, giving 1001 and then 1002.
		assertEquals(1000L, repository.nextSequence("orders", 1000L, 1));
		assertEquals(1001L, repository.nextSequence("orders", 5L, 1));
		assertEquals(1002L, repository.nextSequence("orders", 5L, 1));
	}

	@Test
	void targetIsBrowsedThroughItsConnection() {
		MongoClientCache.getClient(CONN_STRING).getDatabase("shop").getCollection("items").insertOne(new Document("sku", "a1"));
		ConnectionConfig connection = new ConnectionConfig();
		connection.setConnString(CONN_STRING);
		assertTrue(((MongoIterable<String>) repository.listDatabaseNames(connection)).into(new ArrayList<>()).contains("shop"));
		assertEquals(List.of("items"), ((MongoIterable<String>) repository.listCollectionNames(connection, "shop")).into(new ArrayList<>()));
		// A collection holding one inserted document has only the default index, whose key is
		// {_id: 1}.
		assertEquals(List.of(new Document("_id", 1)), repository.listIndexKeys(connection, "shop", "items"));
		assertEquals("a1", repository.findFirstDocument(connection, "shop", "items").getString("sku"));

		RunConfig run = new RunConfig();
		run.setConnString(CONN_STRING);
		run.setDbName("shop");
		run.setCollName("items");
		// RunConfig and ConnectionSpec both resolve through the connection string and database
		// name, and RunConfig also through the collection name.
		assertEquals(1, repository.getCollection(run).countDocuments());
		ConnectionSpec spec = new ConnectionSpec();
		spec.setConnString(CONN_STRING);
		spec.setDbName("shop");
		assertEquals("shop", repository.getDatabase(spec).getName());
		assertEquals("shop", repository.getDatabase(run).getName());
	}

	@Test
	void fakerTypesAreUnwoundPerValue() {
		metadata.getCollection("faker-java-types").insertOne(Document.parse("{_id: 'name', values: ['firstName', 'lastName']}"));
		List<Document> types = repository.getFakerJsonTypes();
		// Each element of the values array becomes its own document with values holding one
		// string, in array order.
		assertEquals(List.of("firstName", "lastName"), types.stream().map(t -> t.getString("values")).toList());
	}

}
