/*
 * Runs one load-test job against a MongoDB collection and stores a latency summary for it. The
 * constructor gets the repository and JSON mapper from the Spring context. run reads the job
 * parameters, loads the named profile and template, and runs each stage of the profile either all
 * at once or one after another. Each worker thread of a stage writes into its own TestResult, and
 * the results are grouped per stage in a map handed to JobContext with the job id. saveMetrics
 * reads that map back from JobContext after the stages, whether they finished or failed.
 */
package io.zaldavia.onedata.loadgen.d;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;

import io.zaldavia.onedata.loadgen.c.JobContext;
import io.zaldavia.onedata.loadgen.c.MongoClientCache;
import io.zaldavia.onedata.loadgen.model.OperationLimiter;
import io.zaldavia.onedata.loadgen.model.OperationMetric;
import io.zaldavia.onedata.loadgen.model.OperationSpec;
import io.zaldavia.onedata.loadgen.model.OperationType;
import io.zaldavia.onedata.loadgen.model.TestResult;
import io.zaldavia.onedata.loadgen.model.TimeStatistics;
import io.zaldavia.onedata.loadgen.repository.AppRepository;
import io.zaldavia.onedata.loadgen.util.SpringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

public class LoadRunner implements Runnable {

	private static final Logger log = LoggerFactory.getLogger(LoadRunner.class);

	/**
	 * Job parameters kept as strings: uuid, connString, parallel, delay, dbName, collName, profile
	 * and template. Numbers and flags are parsed from these strings inside run.
	 */
	private Map params;
	private AppRepository repository;
	private final ObjectMapper mapper;
	private String owner;
	private StatsRecorder recorder;
	private ExecutorService recordingExecutor = Executors.newFixedThreadPool(1);

	/**
	 * Beans are looked up through SpringUtils, so the Spring context must be running before a
	 * LoadRunner is built.
	 */
	public LoadRunner(Map params, String owner) {

		this.params = params;
		this.owner = owner;

		this.repository = SpringUtils.getBean(AppRepository.class);
		mapper = SpringUtils.getBean(ObjectMapper.class);

	}

	@Override
	public void run() {

		try {

			String uuid = (String) params.get("uuid");
			String connString = (String) params.get("connString");
			String parallelVal = (String) params.get("parallel");
			// With no delay there is no pause between sequential stages. A value that is not a
			// numeric string throws, and the run skips straight to saveMetrics through the catch
			// block.
			Long delay = params.get("delay") != null ? Long.parseLong((String) params.get("delay")) : 0l;
			// parseBoolean gives true only for a case-insensitive "true", so null or any other
			// text selects sequential stages.
			boolean parallel = Boolean.parseBoolean(parallelVal);

			MongoDatabase database = MongoClientCache.getClient(connString)
			.getDatabase((String) params.get("dbName"));
			MongoCollection<Document> collection = database.getCollection((String) params.get("collName"));

			// Profile and template are looked up by name for this owner. The profile's "profile"
			// field holds the stage list, and the template's "template" field is the document
			// template given to every task.
			Document profile = repository.findProfile((String) params.get("profile"), owner);
			Document templateDoc = repository.findTemplate((String) params.get("template"), owner);
			Map template = (Map) templateDoc.get("template");

			List<Document> stages = profile.getList("profile", Document.class);

			// Insertion order keeps the stages in run order, so the saved metrics list "Stage 1",
			// "Stage 2" and so on in sequence.
			Map<String, List<TestResult>> stageMap = new LinkedHashMap<>();

			// The tracker must be in JobContext before any stage runs, because saveMetrics reads
			// the results only from there.
			JobContext.setTracker(stageMap);
			JobContext.setCurrentJob(uuid);

			if (parallel)
				runStagesParallel(stages, stageMap, collection, template);
			else
				runStagesSequential(stages, stageMap, collection, template, delay);

		} catch (Exception e) {
			e.printStackTrace();
		}

		saveMetrics();

	}

	/**
	 * Starts every thread of every stage on one pool sized to the sum of numOfThreads, so all
	 * stages run at once. For example, stages of 4 and 6 threads give a pool of 10, and no task
	 * waits for a free thread. A stage without numOfThreads fails the sum on unboxing. An empty
	 * stage list sums to 0, which newFixedThreadPool rejects with an exception.
	 */
	private void runStagesParallel(List<Document> stages, Map<String, List<TestResult>> stageMap,
			MongoCollection<Document> collection, Map template) throws InterruptedException {

		int index = 1;
		int totalNumOfThreads = stages.stream().map(e -> e.getInteger("numOfThreads"))
		.collect(Collectors.summingInt(Integer::intValue));
		ExecutorService executor = Executors.newFixedThreadPool(totalNumOfThreads);

		try {

			for (Document doc : stages) {

				List<TestResult> stats = new ArrayList<>();
				stageMap.put("Stage " + index, stats);
				Integer numOfThreads = doc.getInteger("numOfThreads");
				Integer duration = 0;
				if (doc.get("duration") != null) {
					duration = doc.getInteger("duration");
				}
				Integer numberOfOps = 0;
				if (doc.get("numberOfOps") != null) {
					numberOfOps = doc.getInteger("numberOfOps");
				}
				// choice may be stored as a number or a string; it is read through toString either
				// way.
				Integer choice = 0;
				if (doc.get("choice") != null) {
					choice = Integer.parseInt(doc.get("choice").toString());
				}
				// Only operations flagged enabled are kept, and Jackson converts each one to an
				// OperationSpec. An operation with no enabled field unboxes null and throws.
				List<OperationSpec> operations = doc.getList("operations", Document.class).stream()
				.filter(d -> d.getBoolean("enabled")).map(e -> mapper.convertValue(e, OperationSpec.class))
				.collect(Collectors.toList());
			

				for (int i = 0; i < numOfThreads; i++) {

					// Each thread gets its own TestResult, added to the stage list so saveMetrics
					// can read it once the pool has ended.
					TestResult t = new TestResult(null);
					LoadTask runTask = null;
					// choice 1 limits each task by duration in minutes, and any other positive
					// choice limits it by numberOfOps. With choice absent or not positive, a
					// positive duration wins, and otherwise numberOfOps is used. For example, no
					// choice with duration 5 gives 5 minutes; duration 0 with numberOfOps 1000
					// gives 1000 operations.
					if (choice > 0) {
						if (choice == 1) {
							runTask = new LoadTask(collection, operations, template, t,
							OperationLimiter.TIME_IN_MINUTES, duration);
						} else {
							runTask = new LoadTask(collection, operations, template, t,
							OperationLimiter.NUMBER_OF_OPS, numberOfOps);
						}
					} else {
						if (duration > 0) {
							runTask = new LoadTask(collection, operations, template, t,
							OperationLimiter.TIME_IN_MINUTES, duration);
						} else {
							runTask = new LoadTask(collection, operations, template, t,
							OperationLimiter.NUMBER_OF_OPS, numberOfOps);
						}
					}
					// The stage's own delay is passed to every task of that stage. It is separate
					// from the job-level delay used between sequential stages.
					if (doc.get("delay") != null) {
						runTask.setDelay(Long.parseLong(doc.get("delay").toString()));
					}
					executor.execute(runTask);
					stats.add(t);

				}

				index++;

			}

		} finally {

			// No further tasks are accepted, and the wait has no timeout until all started tasks
			// finish. This also runs after a failure, so the pool threads end and the stats are
			// complete before metrics are saved.
			executor.shutdown();

			executor.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS);

		}

	}

	/**
	 * Runs the stages one at a time, each on its own pool of numOfThreads threads. It waits for
	 * each pool to end, then logs and sleeps delay milliseconds. For example, two stages with
	 * delay 2000 run stage 1, pause 2 seconds, run stage 2, and pause 2 seconds again.
	 */
	private void runStagesSequential(List<Document> stages, Map<String, List<TestResult>> stageMap,
			MongoCollection<Document> collection, Map template, Long delay) throws InterruptedException {

		int index = 1;

		for (Document doc : stages) {

			List<TestResult> stats = new ArrayList<>();
			stageMap.put("Stage " + index, stats);
			Integer numOfThreads = doc.getInteger("numOfThreads");
			Integer duration = 0;
			if (doc.get("duration") != null) {
				duration = doc.getInteger("duration");
			}
			Integer numberOfOps = 0;
			if (doc.get("numberOfOps") != null) {
				numberOfOps = doc.getInteger("numberOfOps");
			}
			Integer choice = 0;
			if (doc.get("choice") != null) {
				choice = Integer.parseInt(doc.get("choice").toString());
			}
			List<OperationSpec> operations = doc.getList("operations", Document.class).stream()
			.filter(d -> d.getBoolean("enabled")).map(e -> mapper.convertValue(e, OperationSpec.class))
			.collect(Collectors.toList());
			ExecutorService executor = Executors.newFixedThreadPool(numOfThreads);

			for (int i = 0; i < numOfThreads; i++) {

				TestResult t = new TestResult(null);
				LoadTask runTask = null;
				if (choice > 0) {
					if (choice == 1) {
						runTask = new LoadTask(collection, operations, template, t,
						OperationLimiter.TIME_IN_MINUTES, duration);
					} else {
						runTask = new LoadTask(collection, operations, template, t,
						OperationLimiter.NUMBER_OF_OPS, numberOfOps);
					}
				} else {
					if (duration > 0) {
						runTask = new LoadTask(collection, operations, template, t,
						OperationLimiter.TIME_IN_MINUTES, duration);
					} else {
						runTask = new LoadTask(collection, operations, template, t,
						OperationLimiter.NUMBER_OF_OPS, numberOfOps);
					}
				}
				if (doc.get("delay") != null) {
					runTask.setDelay(Long.parseLong(doc.get("delay").toString()));
				}
				executor.submit(runTask);
				stats.add(t);

			}

			executor.shutdown();

			// The wait has no practical time limit, so the next stage never starts while this one
			// still has threads running.
			executor.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS);
			log.info("Stage {} completed", index);
			Thread.sleep(delay);

			index++;

		}

	}

	private void startRecording(String connString, String dbName) {
		recorder = new StatsRecorder(connString, dbName, "1");
		recordingExecutor.submit(recorder);
	}

	private void stopRecording() {
		recorder.kill();
		recordingExecutor.shutdown();
		try {
			recordingExecutor.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			log.error("Interrupted in recording process", e);
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Builds one entry per stage holding its name, its TestResults under "status", and latency
	 * summaries across all of the stage's threads. It stores every entry in a single document
	 * tagged with the job id. It returns without saving when the tracker is null or empty.
	 */
	private void saveMetrics() {

		List<Map<String, Object>> metrics = new ArrayList<>();

		if (CollectionUtils.isEmpty(JobContext.getTracker()))
			return;

		for (Map.Entry<String, List<TestResult>> entry : JobContext.getTracker().entrySet()) {

			entry.getValue().forEach(e -> {
				// calculateTimeSummary runs on each result before the result is placed in the
				// stage entry and serialized.
				e.calculateTimeSummary();
			});
			Map<String, Object> metricStage = new LinkedHashMap<>();
			List<OperationMetric> allMetrics = new ArrayList<>();
			metricStage.put("name", entry.getKey());
			metricStage.put("status", entry.getValue());

			entry.getValue().forEach(e -> {
				allMetrics.addAll(e.getMetrics());
			});

			// Time taken summary

			Map<String, TimeStatistics> timeSummary = new LinkedHashMap<>();

			// Only QUERY and AGGREGATION metrics are summarized; metrics of other types are
			// collected but not summarized.
			List<OperationMetric> ms = allMetrics.stream().filter(p -> p.getType() == OperationType.QUERY)
			.collect(Collectors.toList());
			timeSummary.put("queryTimeSummary", summarize(
			ms.stream().map(p -> (double) p.getTimeTaken()).collect(Collectors.toList())));
			timeSummary.put("queryTotalTimeSummary", summarize(
			ms.stream().map(p -> (double) p.getTotalTimeTaken()).collect(Collectors.toList())));
			metricStage.put("timeSummary", timeSummary);

			// timeSummary is already stored in metricStage, and the aggregation entries added
			// after this point still appear there because the same map object is stored.
			ms = allMetrics.stream().filter(p -> p.getType() == OperationType.AGGREGATION)
			.collect(Collectors.toList());
			timeSummary.put("aggTimeSummary",
			summarize(ms.stream().map(p -> (double) p.getTimeTaken()).collect(Collectors.toList())));
			timeSummary.put("aggTotalTimeSummary", summarize(
			ms.stream().map(p -> (double) p.getTotalTimeTaken()).collect(Collectors.toList())));

			metrics.add(metricStage);

		}

		try {

			Map<String, Object> doc = new HashMap<>();
			doc.put("metrics", metrics);
			// convertValue turns the TestResult and TimeStatistics objects into plain maps and
			// lists that the Document can encode.
			Map m = mapper.convertValue(doc, Map.class);
			Document document = new Document(m)
			.append("jobId", JobContext.getCurrentJob());
			repository.insertPerformanceMetric(document);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns null for an empty list. Otherwise it reads the percentiles from a sorted copy at
	 * index floor(n*0.95) and floor(n*0.99), which stays below n for any n of 1 or more. For
	 * example, n=10 gives index 9 for both, so p95 and p99 equal the maximum; n=1 gives index 0
	 * for every statistic.
	 */
	private TimeStatistics summarize(List<Double> values) {

		if (CollectionUtils.isEmpty(values))
			return null;

		List<Double> list = values.stream().sorted().collect(Collectors.toList());
		int indexPercentile95 = (int) Math.floor(list.size() * .95);
		int indexPercentile99 = (int) Math.floor(list.size() * .99);
		double p95 = list.get(indexPercentile95);
		double p99 = list.get(indexPercentile99);
		double min = list.get(0);
		double max = list.get(values.size() - 1);
		double avg = values.stream().mapToDouble(e -> e).average().getAsDouble();

		return new TimeStatistics(p95, p99, min, max, avg);

	}

}
