/*
 * Reads and writes the load generator's metadata (field types, templates, profiles, jobs,
 * performance metrics, projects and sequences) in one database through the injected mongoClient.
 * It also opens target clusters, taking a MongoClient from MongoClientCache by connection string,
 * to list databases, collections and index keys, and to sample documents. Templates and profiles
 * are scoped to a project by storing the project id as an ObjectId in `projectId`. Each lookup by
 * project id parses the given string with new ObjectId, so a malformed id throws before any query
 * runs.
 */
package io.zaldavia.onedata.loadgen.repository;

import static com.mongodb.client.model.Filters.and;
import static com.mongodb.client.model.Filters.eq;
import static com.mongodb.client.model.Filters.or;
import static com.mongodb.client.model.Updates.combine;
import static com.mongodb.client.model.Updates.inc;
import static com.mongodb.client.model.Updates.setOnInsert;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.FindOneAndUpdateOptions;

import io.zaldavia.onedata.loadgen.c.MongoClientCache;
import io.zaldavia.onedata.loadgen.model.ConnectionConfig;
import io.zaldavia.onedata.loadgen.model.ConnectionSpec;
import io.zaldavia.onedata.loadgen.model.RunConfig;
import io.zaldavia.onedata.loadgen.model.Project;
import io.zaldavia.onedata.loadgen.model.Template;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.bson.conversions.Bson;
import org.bson.types.ObjectId;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Repository;

/**
 * MongoDB repository for accessing metadata.
 */
@Repository
public class AppRepository {

    /**
     * Converts Template objects to maps for insert, and stored documents back to Template on read.
     */
    @Autowired
    private ObjectMapper mapper;
    /**
     * The metadata database name and the collection names below all come from Spring properties
     * under mongodb.loadtest.
     */
    @Value("${mongodb.loadtest.db-name}")
    private String dbName;
    @Value("${mongodb.loadtest.collection.faker-java-types}")
    private String typesCollection;
    @Value("${mongodb.loadtest.collection.templates}")
    private String templatesCollection;
    @Value("${mongodb.loadtest.collection.profiles}")
    private String profilesCollection;
    @Value("${mongodb.loadtest.collection.projects}")
    private String projectsCollection;
    @Value("${mongodb.loadtest.collection.jobs}")
    private String jobsCollection;
    @Value("${mongodb.loadtest.collection.performance-metrics}")
    private String performanceMetricsCollection;

    /**
     * Serves every metadata operation; target-cluster operations use MongoClientCache instead.
     */
    @Autowired private MongoClient mongoClient;

    /**
     * Returns one document per element of each type document's `values` array, each document
     * carrying that single element in `values`.
     */
    public List getFakerJsonTypes(){
        MongoCollection<Document> collection = mongoClient.getDatabase(dbName).getCollection(typesCollection);
        List<Document> results=new ArrayList<>();
        // $unwind without options drops documents whose `values` is missing, null or an empty
        // array, so such types yield no entries.
        Bson unwind = new Document("$unwind", "$values");
        try(MongoCursor<Document> cursor = collection.aggregate(Arrays.asList(unwind)).iterator()){
            while(cursor.hasNext()){
                results.add(cursor.next());
            }
        };
        return results;
    }

    public Iterable listDatabaseNames(ConnectionConfig connection){
        MongoClient client=getClient(connection.getConnString());
        return client.listDatabaseNames();
    }
    public Iterable listCollectionNames(ConnectionConfig connection, String dbName){
        MongoClient client=getClient(connection.getConnString());
        return client.getDatabase(dbName).listCollectionNames();
    }
    /**
     * Gathers only the `key` sub-document of each index, such as its fields and directions, not
     * its name or options, in the order listIndexes returns them.
     */
    public List listIndexKeys(ConnectionConfig connection, String dbName, String collName){
        MongoClient client=getClient(connection.getConnString());
        Iterable<Document> indexes=client.getDatabase(dbName).getCollection(collName).listIndexes();
        List l=new ArrayList();
        indexes.forEach( (doc)->{
            l.add(doc.get("key"));
        });
        return l;
    }
    /**
     * Returns the first document in the collection's natural order, or null when the collection is
     * empty.
     */
    public Document findFirstDocument(ConnectionConfig connection, String dbName,String collName){
        MongoClient client=getClient(connection.getConnString());
        return client.getDatabase(dbName).getCollection(collName).find().first();
    }
    /**
     * Keys the MongoClientCache lookup by the connection string alone.
     */
    private MongoClient getClient(String connString){
        return MongoClientCache.getClient(connString);
    }

    /**
     * Maps each matching document straight to Template with the ObjectMapper.
     */
    public List findTemplatesByProjectId(String projectId) {
        MongoCollection<Document> collection = mongoClient.getDatabase(dbName).getCollection(templatesCollection);
        List<Template> results=new ArrayList<>();
        try(MongoCursor<Document> cursor=collection.find(eq("projectId",new ObjectId(projectId))).iterator()){
            while(cursor.hasNext()){
                results.add(mapper.convertValue(cursor.next(),Template.class));
            }
        }
        return results;
    }
    public void insertTemplate(Template template,String projectId) {
        // Turns the template into a map first, so its name and template body become top-level
        // fields, then adds the owning project's id.
        Document doc=new Document(mapper.convertValue(template,Map.class));
        doc.append("projectId",new ObjectId(projectId));
        mongoClient.getDatabase(dbName).getCollection(templatesCollection).insertOne(doc);
    }

    /**
     * Matches on both name and project, so the same template name can exist under different
     * projects; returns null when there is no match.
     */
    public Document findTemplate(String name,String projectId) {
        Bson filter = and(
                eq("name", name),
                eq("projectId", new ObjectId(projectId))
        );
        MongoDatabase database = mongoClient.getDatabase(dbName);
        MongoCollection<Document> collection = database.getCollection(templatesCollection);
        return collection.find(filter).first();
    }

    /**
     * Opens the collection named in the RunConfig on the cluster given by its connection string,
     * not on the metadata database.
     */
    public MongoCollection getCollection(RunConfig info){
        MongoClient client=MongoClientCache.getClient(info.getConnString());
        MongoDatabase database=client.getDatabase(info.getDbName());
        return database.getCollection(info.getCollName());
    }
    public MongoDatabase getDatabase(ConnectionSpec info){
        MongoClient client=MongoClientCache.getClient(info.getConnString());
        return client.getDatabase(info.getDbName());
    }
    public MongoDatabase getDatabase(RunConfig info){
        MongoClient client=MongoClientCache.getClient(info.getConnString());
        return client.getDatabase(info.getDbName());
    }

    /**
     * Returns the stored profile documents as they are, `projectId` included, without mapping them
     * to a type.
     */
    public List findProfilesByProjectId(String projectId) {
        List<Document> profiles=new ArrayList<>();
        MongoDatabase db = mongoClient.getDatabase(dbName);
        Bson filter = eq("projectId",new ObjectId(projectId));
        MongoCursor<Document> cursor = db.getCollection(profilesCollection).find(filter).iterator();
        while(cursor.hasNext()){
            Document doc=cursor.next();
            profiles.add(doc);
        }
        return profiles;
    }

    /**
     * Stores the given map as is, plus the project id; no check is made for an existing profile
     * with the same name.
     */
    public void insertProfile(Map profile,String projectId) {
        Document doc=new Document(profile).append("projectId",new ObjectId(projectId));
        mongoClient.getDatabase(dbName).getCollection(profilesCollection).insertOne(doc);
    }

    public Document findProfile(String name, String projectId) {
        Bson filter = and(
                eq("name",name),
                eq("projectId",new ObjectId(projectId))
        );
        MongoDatabase database = mongoClient.getDatabase(dbName);
        MongoCollection<Document> collection = database.getCollection(profilesCollection);
        return collection.find(filter).first();
    }

    /**
     * Modifies the caller's document by adding `username` before inserting it.
     */
    public void insertJob(Document doc) {
        doc.append("username",getUserName());
        mongoClient.getDatabase(dbName).getCollection(jobsCollection).insertOne(doc);
    }

    /**
     * Inserts the document exactly as given, with nothing added.
     */
    public void insertPerformanceMetric(Document doc) {
        mongoClient.getDatabase(dbName).getCollection(performanceMetricsCollection).insertOne(doc);
    }
    private String getUserName(){
        return null;
    }

    /**
     * Upserts the sequence document with the given _id and returns its value before the increment
     * (or the start value when the sequence was just created).
     */
    public Object nextSequence(String key, Long startWith, Integer nextValue) {
        // The single-argument eq matches on `_id`, so each key names one sequence document.
        Bson filter=eq(key);
        // `start` is written only when the upsert creates the document, so a later call's
        // startWith is ignored; `seq` grows by nextValue on every call.
        Bson update = combine(
                setOnInsert("start", startWith),
                inc("seq", nextValue)
        );
        // Without returnDocument set, findOneAndUpdate returns the document as it was before the
        // update, or null when the upsert has just inserted it.
        FindOneAndUpdateOptions options = new FindOneAndUpdateOptions().upsert(true);
        Document doc=mongoClient.getDatabase(dbName).getCollection("sequence-generator").findOneAndUpdate(filter, update,options);
        // For example, with startWith 1000 and nextValue 10, the first call creates {start: 1000,
        // seq: 10} and returns 1000 here.
        if (doc==null) return startWith;
        // Continuing the example, the second call sees the previous seq of 10 and returns 1010,
        // while the stored seq becomes 20; the third call returns 1020.
        return doc.getLong("start")+doc.getInteger("seq");
    }

    /**
     * Overwrites the project's createdTime and users before insert, so values set by the caller
     * for these are replaced.
     */
    public void insertProject(Project project) {
        project.setCreatedTime(new Date());
        project.setUsers(Arrays.asList(getUserName()));
        mongoClient.getDatabase(dbName).getCollection(projectsCollection).insertOne(project.getMongoDocument());
    }

    /**
     * Matches projects where `users` contains the value from getUserName (eq on an array field
     * matches any element) or where `global` is true.
     */
    public List getProjects() {
        Bson filter = or(eq("users",getUserName()), eq("global",true));
        ArrayList list=new ArrayList();
        mongoClient.getDatabase(dbName).getCollection(projectsCollection).find(filter)
                .forEach( (doc)-> {
                    list.add(Project.fromDocument(doc));
                });
        return list;
    }
}
