/*
 * STAND-IN server's part of AWS that the app's AwsWrapper uses through the served aws-android-sdk
 * (its endpoints point here through the server URL setting): STS AssumeRoleWithWebIdentity for
 * the tokens that getAmazonToken issued, S3 object PUT/GET (path style, aws-chunked bodies) for
 * the session keys it issued, and DynamoDB BatchWriteItem/Query on tables kept in memory.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import standin.server.StandInServer.Req;
import standin.server.StandInServer.Res;

class Aws {
    private final Store store;
    private final Set<String> accessKeys = new HashSet<>();
    private final Map<String, String> contentTypes = new HashMap<>();
    private final Map<String, List<JsonObject>> tables = new HashMap<>();

    Aws(Store store) {
        this.store = store;
    }

    Res sts(Req req) {
        String token = req.param("WebIdentityToken", "");
        String identityId;
        synchronized (store) {
            identityId = store.amazonTokens.get(token);
        }
        if (!"AssumeRoleWithWebIdentity".equals(req.param("Action")) || identityId == null) {
            return xmlError(400, "<ErrorResponse><Error><Type>Sender</Type><Code>InvalidIdentityToken</Code>"
                    + "<Message>The token was not issued by this server</Message></Error><RequestId>0</RequestId></ErrorResponse>");
        }
        String accessKey = "ASIA" + UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase();
        synchronized (this) {
            accessKeys.add(accessKey);
        }
        String expiration = Instant.now().plus(1, ChronoUnit.HOURS).truncatedTo(ChronoUnit.SECONDS).toString();
        return Res.xml("<AssumeRoleWithWebIdentityResponse xmlns=\"https://sts.amazonaws.com/doc/2011-06-15/\">"
                + "<AssumeRoleWithWebIdentityResult><SubjectFromWebIdentityToken>" + identityId + "</SubjectFromWebIdentityToken>"
                + "<Credentials><SessionToken>" + UUID.randomUUID() + "</SessionToken><SecretAccessKey>" + UUID.randomUUID()
                + "</SecretAccessKey><Expiration>" + expiration + "</Expiration><AccessKeyId>" + accessKey + "</AccessKeyId></Credentials>"
                + "<AssumedRoleUser><Arn>" + Processor.esc(req.param("RoleArn", "")) + "/app</Arn><AssumedRoleId>" + accessKey
                + ":app</AssumedRoleId></AssumedRoleUser><Provider>standin</Provider></AssumeRoleWithWebIdentityResult>"
                + "<ResponseMetadata><RequestId>" + UUID.randomUUID() + "</RequestId></ResponseMetadata></AssumeRoleWithWebIdentityResponse>");
    }

    private static Res xmlError(int status, String xml) {
        return Res.xml(xml).status(status);
    }

    /** The access key of the request's AWS signature ("Credential=KEY/date/region/service/aws4_request"). */
    private synchronized boolean signedByIssuedKey(Req req) {
        String authorization = req.headers.getOrDefault("authorization", "");
        int at = authorization.indexOf("Credential=");
        return at >= 0 && accessKeys.contains(authorization.substring(at + 11).split("/")[0]);
    }

    Res s3(Req req, String bucketAndKey) throws Exception {
        if ("PUT".equals(req.method)) {
            if (!signedByIssuedKey(req)) {
                return xmlError(403, "<Error><Code>AccessDenied</Code><Message>Access Denied</Message></Error>");
            }
            byte[] content = "aws-chunked".equals(req.headers.get("content-encoding"))
                    || req.headers.getOrDefault("x-amz-content-sha256", "").startsWith("STREAMING") ? unchunk(req.body) : req.body;
            synchronized (store) {
                store.files.put("s3/" + bucketAndKey, content);
                contentTypes.put(bucketAndKey, req.headers.getOrDefault("content-type", Store.contentType(bucketAndKey)));
            }
            StringBuilder md5 = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(content)) {
                md5.append(String.format("%02x", b));
            }
            return new Res(200, "application/xml", new byte[0]).header("ETag", "\"" + md5 + "\"");
        }
        byte[] content;
        synchronized (store) {
            content = store.files.get("s3/" + bucketAndKey);
        }
        if (content == null) {
            return xmlError(404, "<Error><Code>NoSuchKey</Code><Message>The specified key does not exist.</Message></Error>");
        }
        return new Res(200, contentTypes.getOrDefault(bucketAndKey, Store.contentType(bucketAndKey)), content);
    }

    /** The data of an aws-chunked body: "hex-size;chunk-signature=...\r\n" data "\r\n", up to a chunk of size 0. */
    private static byte[] unchunk(byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int pos = 0;
        while (pos < body.length) {
            int lineEnd = pos;
            while (lineEnd + 1 < body.length && !(body[lineEnd] == '\r' && body[lineEnd + 1] == '\n')) {
                lineEnd++;
            }
            String header = new String(body, pos, lineEnd - pos, StandardCharsets.US_ASCII);
            int size = Integer.parseInt(header.split(";")[0].trim(), 16);
            if (size == 0) {
                break;
            }
            out.write(body, lineEnd + 2, size);
            pos = lineEnd + 2 + size + 2;
        }
        return out.toByteArray();
    }

    Res dynamo(Req req) {
        String target = req.headers.getOrDefault("x-amz-target", "");
        if (!signedByIssuedKey(req)) {
            return dynamoError("AccessDeniedException", "The security token included in the request is invalid");
        }
        JsonObject body = JsonParser.parseString(new String(req.body, StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject result = new JsonObject();
        synchronized (tables) {
            if (target.endsWith(".BatchWriteItem")) {
                for (Map.Entry<String, JsonElement> table : body.getAsJsonObject("RequestItems").entrySet()) {
                    List<JsonObject> items = tables.computeIfAbsent(table.getKey(), k -> new ArrayList<>());
                    for (JsonElement element : table.getValue().getAsJsonArray()) {
                        JsonObject write = element.getAsJsonObject();
                        if (write.has("PutRequest")) {
                            items.add(write.getAsJsonObject("PutRequest").getAsJsonObject("Item"));
                        } else if (write.has("DeleteRequest")) {
                            JsonObject key = write.getAsJsonObject("DeleteRequest").getAsJsonObject("Key");
                            items.removeIf(item -> key.entrySet().stream().allMatch(e -> e.getValue().equals(item.get(e.getKey()))));
                        }
                    }
                }
                result.add("UnprocessedItems", new JsonObject());
            } else if (target.endsWith(".Query")) {
                JsonObject conditions = body.getAsJsonObject("KeyConditions");
                JsonArray found = new JsonArray();
                for (JsonObject item : tables.getOrDefault(body.get("TableName").getAsString(), new ArrayList<>())) {
                    boolean match = conditions.entrySet().stream().allMatch(e -> e.getValue().getAsJsonObject()
                            .getAsJsonArray("AttributeValueList").get(0).equals(item.get(e.getKey())));
                    if (match) {
                        found.add(project(item, body.has("ProjectionExpression") ? body.get("ProjectionExpression").getAsString() : null));
                    }
                }
                result.add("Items", found);
                result.addProperty("Count", found.size());
                result.addProperty("ScannedCount", found.size());
            } else {
                return dynamoError("UnknownOperationException", "Unknown operation " + target);
            }
        }
        return new Res(200, "application/x-amz-json-1.0", result.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject project(JsonObject item, String projection) {
        if (projection == null || projection.isEmpty()) {
            return item;
        }
        JsonObject projected = new JsonObject();
        for (String name : projection.split(",")) {
            if (item.has(name.trim())) {
                projected.add(name.trim(), item.get(name.trim()));
            }
        }
        return projected;
    }

    private static Res dynamoError(String type, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("__type", "com.amazonaws.dynamodb.v20120810#" + type);
        error.addProperty("message", message);
        return new Res(400, "application/x-amz-json-1.0", error.toString().getBytes(StandardCharsets.UTF_8));
    }
}
