/*
 * Runs one worker's share of a stage. run loops until the count or time limit is used up, and each
 * pass chooses an operation by weightage in pick and times it in execute. The resulting
 * OperationMetric goes into the list placed on the shared TestResult. Filters and documents are
 * built before the clock starts: parse and bind fill "?N" placeholders, makeDocument builds from
 * the template, and fake resolves definitions by reflection on the task's own Faker. Any exception
 * stops the loop and marks the result Failed, and the end time is set either way.
 */
package io.zaldavia.onedata.loadgen.d;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.javafaker.Faker;
import com.mongodb.client.AggregateIterable;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;

import io.zaldavia.onedata.loadgen.model.FakerArgTypes;
import io.zaldavia.onedata.loadgen.model.FakerField;
import io.zaldavia.onedata.loadgen.model.OperationLimiter;
import io.zaldavia.onedata.loadgen.model.OperationMetric;
import io.zaldavia.onedata.loadgen.model.OperationSpec;
import io.zaldavia.onedata.loadgen.model.TestResult;
import io.zaldavia.onedata.loadgen.util.SpringUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;

import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One worker task of a stage. It runs operations picked at random by weightage against the
 * collection until the limit is reached, and records each one on its result.
 */
public class LoadTask implements Runnable {

	private static final Logger log = LoggerFactory.getLogger(LoadTask.class);

	private final MongoCollection<Document> collection;
	private final List<OperationSpec> operations;
	private final Map template;
	private final TestResult result;
	private final OperationLimiter limiter;
	private final Integer limit;
	private final Faker faker = new Faker();
	/**
	 * Looked up through the static context holder when the task is built, so the Spring context
	 * must already be running before any LoadTask is constructed.
	 */
	private final ObjectMapper mapper = SpringUtils.getBean(ObjectMapper.class);
	private long delay;

	public LoadTask(MongoCollection<Document> collection, List<OperationSpec> operations, Map template, TestResult result,
			OperationLimiter limiter, Integer limit) {
		this.collection = collection;
		this.operations = operations;
		this.template = template;
		this.result = result;
		this.limiter = limiter;
		this.limit = limit;
	}

	public void setDelay(long delay) {
		this.delay = delay;
	}

	@Override
	public void run() {

		List<OperationMetric> metrics = new ArrayList<>();
		result.setMetrics(metrics);
		long end = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(limit);

		try {
			// With NUMBER_OF_OPS the loop runs exactly limit operations. Otherwise limit is read
			// as minutes, so 2 sets the deadline 120000 ms ahead, and only the clock ends the
			// loop. The clock is checked before each operation, so the last one can finish after
			// the deadline.
			for (int count = 0; limiter == OperationLimiter.NUMBER_OF_OPS ? count < limit
					: System.currentTimeMillis() < end; count++) {
				metrics.add(execute(pick()));
				if (delay > 0)
					Thread.sleep(delay);
			}
			result.setProgress("Completed");
		} catch (Exception e) {
			log.error("Operation failed", e);
			result.setProgress("Failed");
		}
		result.setEndTime(new Date());

	}

	/**
	 * A missing weightage counts as 1.
	 */
	private OperationSpec pick() {
		// The total is recomputed on every pick. ThreadLocalRandom rejects a bound of zero, so an
		// empty list or all-zero weightages throw here and the task ends as Failed.
		double total = operations.stream().mapToDouble(this::weightage).sum();
		double point = ThreadLocalRandom.current().nextDouble(total);
		// With weightages 1 and 3 the total is 4, and a point of 2.5 becomes 1.5 after the first
		// and -1.5 after the second, so the second is picked. A zero weightage cannot take the
		// point below zero by itself, so it is passed over.
		for (OperationSpec operation : operations) {
			point -= weightage(operation);
			if (point < 0)
				return operation;
		}
		return operations.get(operations.size() - 1);
	}

	private double weightage(OperationSpec operation) {
		return operation.getWeightage() == null ? 1 : operation.getWeightage();
	}

	private OperationMetric execute(OperationSpec operation) throws Exception {

		long start;
		switch (operation.getType()) {
		case INSERT:
			if (operation.isMany()) {
				List<Document> documents = new ArrayList<>();
				for (int i = 0; i < operation.getBatchSize(); i++)
					documents.add(makeDocument(template));
				// The clock starts after the documents are built, so faker time stays out of the
				// metric.
				start = System.currentTimeMillis();
				collection.insertMany(documents);
			} else {
				Document document = makeDocument(template);
				start = System.currentTimeMillis();
				collection.insertOne(document);
			}
			// Counted once per call, so an insertMany with batchSize 3 adds one insert while
			// writing three documents.
			result.incrementInserts();
			break;
		case UPDATE: {
			Document filter = parse(operation.getQuery(), operation.getArgs());
			Document update = new Document("$set", makeDocument(template));
			start = System.currentTimeMillis();
			if (operation.isMany())
				collection.updateMany(filter, update);
			else
				collection.updateOne(filter, update);
			result.incrementUpdates();
			break;
		}
		case DELETE: {
			Document filter = parse(operation.getQuery(), operation.getArgs());
			start = System.currentTimeMillis();
			if (operation.isMany())
				collection.deleteMany(filter);
			else
				collection.deleteOne(filter);
			result.incrementDeletes();
			break;
		}
		case READ: {
			Document filter = parse(operation.getQuery(), operation.getArgs());
			start = System.currentTimeMillis();
			collection.find(filter).projection(parse(operation.getProjection(), null)).first();
			result.incrementReads();
			break;
		}
		case QUERY: {
			Document filter = parse(operation.getQuery(), operation.getArgs());
			start = System.currentTimeMillis();
			FindIterable<Document> find = collection.find(filter).sort(parse(operation.getSort(), null))
			.projection(parse(operation.getProjection(), null)).hint(parse(operation.getHint(), null));
			if (operation.getLimit() != null)
				find.limit(operation.getLimit());
			if (operation.getBatchSize() != null)
				find.batchSize(operation.getBatchSize());
			// iterator() is evaluated before readAll runs, so its first-batch time includes
			// opening the cursor.
			return readAll(operation, find.iterator(), start);
		}
		default: {
			// Document.parse needs an object, so the JSON array of stages is wrapped as
			// {"pipeline": [...]}, bound like any query and read back as a list of stage
			// documents. Any type other than the five cases above lands here.
			List<Document> pipeline = parse("{\"pipeline\": " + operation.getQuery() + "}", operation.getArgs())
			.getList("pipeline", Document.class);
			start = System.currentTimeMillis();
			AggregateIterable<Document> aggregate = collection.aggregate(pipeline).hint(parse(operation.getHint(), null));
			if (operation.getBatchSize() != null)
				aggregate.batchSize(operation.getBatchSize());
			return readAll(operation, aggregate.iterator(), start);
		}
		}
		return new OperationMetric(operation.getType(), System.currentTimeMillis() - start);

	}

	/**
	 * The cursor is opened with its first batch; the rest is read to the end.
	 */
	private OperationMetric readAll(OperationSpec operation, MongoCursor<Document> cursor, long start) {
		long firstBatch = System.currentTimeMillis() - start;
		long records = 0;
		try (cursor) {
			for (; cursor.hasNext(); records++)
				cursor.next();
		}
		// Query and aggregation both count as one read per operation, however many records they
		// return.
		result.incrementReads();
		return new OperationMetric(operation.getType(), firstBatch, System.currentTimeMillis() - start,
				operation.getQuery(), records);
	}

	/**
	 * Parses Extended JSON, or gives null for null, and replaces each "?N" string value with a value
	 * made from the N-th faker definition of args.
	 */
	private Document parse(String json, List args) throws Exception {
		return json == null ? null : (Document) bind(Document.parse(json), args);
	}

	private Object bind(Object value, List args) throws Exception {
		// Only a whole string of ? followed by digits is replaced: '?1' takes args.get(1) as a
		// faker definition, while 'a?1' stays as it is. An index past the end of args throws and
		// fails the task.
		if (value instanceof String && ((String) value).matches("\\?\\d+"))
			return fake((String) args.get(Integer.parseInt(((String) value).substring(1))));
		// Maps and lists are rewritten in place, so the parsed Document itself comes back with its
		// placeholders filled at any depth.
		if (value instanceof Map)
			for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet())
				entry.setValue(bind(entry.getValue(), args));
		if (value instanceof List)
			for (int i = 0; i < ((List) value).size(); i++)
				((List<Object>) value).set(i, bind(((List) value).get(i), args));
		return value;
	}

	/**
	 * A map holding a definition is a faker field, any other map a nested document, and any other
	 * value is copied as is.
	 */
	private Document makeDocument(Map<String, Object> template) throws Exception {
		Document document = new Document();
		for (Map.Entry<String, Object> entry : template.entrySet()) {
			Object value = entry.getValue();
			if (value instanceof Map && ((Map) value).containsKey("definition")) {
				FakerField field = mapper.convertValue(value, FakerField.class);
				if (field.isList()) {
					List<Object> values = new ArrayList<>();
					for (int i = 0; i < field.getSize(); i++)
						values.add(fake(field.getDefinition()));
					value = values;
				} else {
					value = fake(field.getDefinition());
				}
			} else if (value instanceof Map) {
				value = makeDocument((Map) value);
			}
			document.append(entry.getKey(), value);
		}
		return document;
	}

	/**
	 * Evaluates category.method or category.method(Type:value,...) on the faker, for example
	 * number.numberBetween(Integer:18,Integer:65).
	 */
	private Object fake(String definition) throws Exception {

		int open = definition.indexOf('(');
		String call = open < 0 ? definition : definition.substring(0, open);
		String[] args = open < 0 ? new String[0]
				: definition.substring(open + 1, definition.lastIndexOf(')')).split(",");

		FakerArgTypes[] types = new FakerArgTypes[args.length];
		Object[] values = new Object[args.length];
		for (int i = 0; i < args.length; i++) {
			String[] arg = args[i].split(":", 2);
			types[i] = FakerArgTypes.of(arg[0]);
			values[i] = types[i].getObject(arg[1]);
		}

		int dot = call.indexOf('.');
		// The text before the first dot names a no-argument Faker method that returns the
		// category, such as number(). A definition with no dot makes substring throw, and an
		// unknown name throws NoSuchMethodException; either one marks the task Failed.
		Object category = faker.getClass().getMethod(call.substring(0, dot)).invoke(faker);
		String name = call.substring(dot + 1);
		Method method;
		// getMethod needs exact parameter classes, so it first tries the classes getClassType
		// gives for true, then those it gives for false. Only if both lookups fail does the
		// exception reach run.
		try {
			method = category.getClass().getMethod(name, classes(types, true));
		} catch (NoSuchMethodException e) {
			method = category.getClass().getMethod(name, classes(types, false));
		}
		return method.invoke(category, values);

	}

	private Class[] classes(FakerArgTypes[] types, boolean primitive) {
		Class[] classes = new Class[types.length];
		for (int i = 0; i < types.length; i++)
			classes[i] = types[i].getClassType(primitive);
		return classes;
	}

}
