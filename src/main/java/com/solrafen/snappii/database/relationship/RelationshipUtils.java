/*
 * Static queries over the relationships attached to data sources, matching a source's id against
 * each relationship's parent and child ids. One method lists the relationships where a source is
 * the parent, one finds a relationship linking two sources, and one collects the id field a source
 * uses in each of its relationships.
 */
package com.solrafen.snappii.database.relationship;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.database.DataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class RelationshipUtils {

    /**
     * A null source gives an immutable empty list; otherwise the result is a new mutable list of
     * the relationships whose parent id equals the source's own id.
     */
    public static List getChildRelationships(DataSource dataSource) {
        if (dataSource == null) {
            return Collections.emptyList();
        }
        List relationshipsList = new ArrayList();
        for (Relationship relationship : dataSource.getRelationships()) {
            if (relationship.getParentDataSourceId() == dataSource.getId()) {
                relationshipsList.add(relationship);
            }
        }
        return relationshipsList;
    }

    /**
     *
     * @param firstId first cpId
     * @param secondId second cpId
     * @return relationship if return not null it means that this two
     * related cp connected to each other
     */
    public static Relationship getCommonRelationship(int firstId, int secondId) {
        // Equal ids return null without consulting the application config.
        if (firstId == secondId) {
            return null;
        }
        Config config = SnappiiApplication.getConfig();
        return getCommonRelationship(
                config.getDataSourceById(firstId),
                config.getDataSourceById(secondId)
        );
    }

    /**
     * Scans only firstDS's relationships and returns the first one that names secondDS on either
     * side. For example, first id 3 holding a relationship with parent 3 and child 7, and second
     * id 7, returns that relationship. It returns null if either source is null, both have the
     * same id, or nothing matches.
     */
    public static Relationship getCommonRelationship(DataSource firstDS, DataSource secondDS) {
        Relationship related = null;
        if (firstDS != null && secondDS != null) {
            if (firstDS.getId() == secondDS.getId()) {
                return null;
            }
            for (Relationship relationship : firstDS.getRelationships()) {
                if (secondDS.getId() == relationship.getParentDataSourceId()
                        || secondDS.getId() == relationship.getChildDataSourceId()) {
                    related = relationship;
                    break;
                }
            }
        }
        return related;
    }

    /**
     * For each relationship, takes the child id field when the source is the child, otherwise the
     * parent id field when it is the parent, and skips relationships that name neither. The child
     * check comes first, so a self-relationship yields the child field. Duplicates are kept, and
     * the order follows the relationship list.
     */
    public static List getFieldsWithRelations(DataSource dataSource) {
        if (dataSource == null) {
            return Collections.emptyList();
        }

        List pids = new ArrayList();
        for (Relationship relationship : dataSource.getRelationships()) {
            String id;
            if (relationship.getChildDataSourceId() == dataSource.getId()) {
                id = relationship.getChildIdField();
            } else if (relationship.getParentDataSourceId() == dataSource.getId()) {
                id = relationship.getParentIdField();
            } else {
                continue;
            }
            pids.add(id);
        }
        return pids;
    }

}
