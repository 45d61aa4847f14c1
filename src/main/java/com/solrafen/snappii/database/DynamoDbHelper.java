package com.solrafen.snappii.database;

import com.amazonaws.services.dynamodbv2.model.AttributeValue;

/**
 * Converts geotracking values to and from DynamoDB attributes: numbers as N, everything else as S.
 */
public abstract class DynamoDbHelper {

    public static AttributeValue attributeFromObject(Object value) {
        if (value instanceof Number) {
            return new AttributeValue().withN(value.toString());
        }
        return new AttributeValue().withS(value == null ? "" : value.toString());
    }

    public static String stringFromAttribute(AttributeValue attribute) {
        if (attribute == null) {
            return null;
        }
        return attribute.getN() != null ? attribute.getN() : attribute.getS();
    }
}
