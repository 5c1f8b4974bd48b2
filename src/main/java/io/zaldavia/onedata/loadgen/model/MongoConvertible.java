/*
 * Implemented by types that can render themselves as a BSON Document for storage in MongoDB.
 */
package io.zaldavia.onedata.loadgen.model;

import org.bson.Document;

public interface MongoConvertible {
	
	public Document getMongoDocument();

}
