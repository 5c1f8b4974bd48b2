/*
 * Maps a project between Java fields and a MongoDB document. getMongoDocument builds the document
 * to store, and fromDocument rebuilds a Project from a stored one. The two are not symmetric: the
 * id only flows in from the stored `_id`, and fields the document holds beyond these five are
 * ignored on the way back.
 */
package io.zaldavia.onedata.loadgen.model;

import java.util.Date;
import java.util.List;

import org.bson.Document;

public class Project {
    private String id;
    private String name;
    private String description;
    private Date createdTime;
    private List users;
    /**
     * Leaves out the id so that an insert of this document gets an `_id` generated by the driver;
     * a null field is still appended as a null value rather than skipped.
     */
    public Document getMongoDocument(){
        return new Document("name",name)
                .append("description",description)
                .append("createdTime",createdTime)
                .append("users",users);
    }
    /**
     * Expects `_id` to be an ObjectId, turned into its 24-character hex string, and `users` to be
     * an array of strings; a missing `_id` makes getObjectId return null, so toHexString then
     * throws.
     */
    public static Project fromDocument(Document document){
        Project project=new Project();
        project.setId(document.getObjectId("_id").toHexString());
        project.setName(document.getString("name"));
        project.setDescription(document.getString("description"));
        project.setCreatedTime(document.getDate("createdTime"));
        project.setUsers(document.getList("users",String.class));
        return project;

    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Date getCreatedTime() {
        return createdTime;
    }

    public List getUsers() {
        return users;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCreatedTime(Date createdTime) {
        this.createdTime = createdTime;
    }

    public void setUsers(List users) {
        this.users = users;
    }
}
