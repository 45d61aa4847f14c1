/*
 * Keeps one process-wide set of S3 and DynamoDB clients that get credentials through Cognito,
 * using SnappiiCognitoIdentityProvider and the provider's authenticated role, with every endpoint
 * placed under the app's server URL. init or loadCachingConfiguration must set the static provider
 * before get. init builds the wrapper at once, and get builds it lazily only if none exists. On
 * top of the clients it offers chunked DynamoDB batch writes with bounded retries, paginated
 * partition-key queries, S3 uploads with progress reporting and the layout of S3 resource keys.
 */
package com.solrafen.snappii.network.amazon;

import android.content.Context;
import android.text.TextUtils;

import com.amazonaws.AmazonClientException;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.Protocol;
import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.auth.CognitoCredentialsProvider;
import com.amazonaws.event.ProgressEvent;
import com.amazonaws.event.ProgressListener;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.BatchWriteItemRequest;
import com.amazonaws.services.dynamodbv2.model.BatchWriteItemResult;
import com.amazonaws.services.dynamodbv2.model.ComparisonOperator;
import com.amazonaws.services.dynamodbv2.model.Condition;
import com.amazonaws.services.dynamodbv2.model.QueryRequest;
import com.amazonaws.services.dynamodbv2.model.QueryResult;
import com.amazonaws.services.dynamodbv2.model.ReturnConsumedCapacity;
import com.amazonaws.services.dynamodbv2.model.WriteRequest;
import com.amazonaws.services.securitytoken.AWSSecurityTokenServiceClient;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.ContentType;
import com.solrafen.snappii.interfaces.UploadProgressListener;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.network.exceptions.NetworkException;
import com.solrafen.snappii.utils.FileUtils;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class AwsWrapper {
    /**
     * volatile lets the double-checked read in get see a fully built instance without taking the
     * lock.
     */
    private static volatile AwsWrapper AWS_WRAPPER;

    /**
     * Set by init or loadCachingConfiguration and read by get when it first builds the wrapper.
     */
    private static AmazonConfigurationProvider configurationProvider;

    private final AmazonConfiguration configuration;
    private AmazonS3Client s3Client = null;
    private AmazonDynamoDBClient dynamoClient = null;

    /**
     * Fails with IllegalArgumentException when the provider has no configuration, for example one
     * loaded from a cache that lacked any of its keys.
     */
    AwsWrapper(AmazonConfigurationProvider configProvider) {
        configuration = configProvider.getConfiguration();
        if (configuration == null) {
            throw new IllegalArgumentException("AmazonConfigurationProvider is null");
        }
        final SnappiiCognitoIdentityProvider cognitoIdentityProvider = new SnappiiCognitoIdentityProvider(configProvider);

        // the setting that names the app's server also names the S3/STS/DynamoDB endpoints (the stand-in serves them)
        String serverUrl = SnappiiApplication.getServerUrl();
        // The token service runs with anonymous credentials because its job is to exchange the
        // Cognito token for role credentials. No unauthenticated role is given, so only the
        // authenticated role ARN is assumed.
        AWSSecurityTokenServiceClient tokenService = new AWSSecurityTokenServiceClient(new AnonymousAWSCredentials());
        tokenService.setEndpoint(serverUrl + "sts");
        CognitoCredentialsProvider mCredentialsProvider
                = new CognitoCredentialsProvider(cognitoIdentityProvider, null, configuration.getAuthenticatedRoleARN(), tokenService);

        // These settings apply to the S3 client only. The DynamoDB client below keeps the SDK
        // defaults.
        ClientConfiguration clientConf = new ClientConfiguration();
        clientConf.setMaxConnections(5);
        clientConf.setMaxErrorRetry(6);
        clientConf.setSocketTimeout(60000);
        clientConf.setProtocol(Protocol.HTTPS);

        s3Client = new AmazonS3Client(mCredentialsProvider, Region.getRegion(Regions.US_EAST_1), clientConf);
        dynamoClient = new AmazonDynamoDBClient(mCredentialsProvider);
        s3Client.setEndpoint(serverUrl + "s3");
        // Path-style access puts the bucket in the URL path instead of the host name, which lets a
        // single custom endpoint host serve every bucket.
        s3Client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
        dynamoClient.setEndpoint(serverUrl + "dynamodb");

    }

    /**
     * Returns null when every request is written, or a FailedBatch holding what is left. Each pass
     * resends only the items DynamoDB reported as unprocessed, with no pause between passes.
     */
    private FailedBatch doBatchWriteItemWithRetry(Map<String, List<WriteRequest>> requests) {
        FailedBatch failedBatch;
        int retry = 0;

        while (true) {
            Timber.d("Making the request. Retries = " + retry);
            BatchWriteItemResult batchWriteItemResult;
            try {
                BatchWriteItemRequest writeItemRequest = new BatchWriteItemRequest()
                        .withRequestItems(requests)
                        .withReturnConsumedCapacity(ReturnConsumedCapacity.TOTAL);
                batchWriteItemResult = dynamoClient.batchWriteItem(writeItemRequest);
            } catch (Exception e) {
                failedBatch = new FailedBatch();
                failedBatch.setUnprocessedItems(requests);
                failedBatch.setException(e);
                return failedBatch;
            }
            requests = batchWriteItemResult.getUnprocessedItems();

            Timber.d("Unprocessed Put and Delete requests: \n" + batchWriteItemResult.getUnprocessedItems());
            if (requests.size() <= 0) {
                return null;
            }

            // There are at most three calls. Leftovers after calls one and two raise retry to 1
            // and 2, and leftovers after the third call raise it to 3 and give up.
            if (++retry >= 3) {
                failedBatch = new FailedBatch();
                failedBatch.setUnprocessedItems(requests);
                failedBatch.setException(new RuntimeException("The number of repetitions of requests exceeded"));
                return failedBatch;
            }
        }

    }

    public static AwsWrapper get() {
        if (AWS_WRAPPER == null) {
            synchronized (AwsWrapper.class) {
                if (AWS_WRAPPER == null) {
                    // Without a provider, get cannot build the wrapper. If an instance already
                    // exists, it is returned even after a new provider was set.
                    if (configurationProvider == null) {
                        throw new IllegalStateException("Call init first");
                    }
                    AWS_WRAPPER = new AwsWrapper(configurationProvider);
                }
            }
        }
        return AWS_WRAPPER;
    }

    private String getFileName(ContentType type, String fileName) {
        // Only image types get the "_orig" postfix added through FileUtils, with "." as the
        // separator. Other types keep the name unchanged.
        boolean needToUseOriginalName = ContentType.PHOTO_SET.equals(type) || ContentType.IMAGE.equals(type);
        if (!needToUseOriginalName) {
            return fileName;
        }
        return FileUtils.addPostfixToFileName(fileName, ".", "_orig");
    }

    private String getSubfolderToType(ContentType type) {
        String result;
        // Content types outside these five throw, so getResourceUrl cannot build keys for them.
        switch (type) {
            case IMAGE:
            case PHOTO_SET:
                result = "UserImages";
                break;
            case PDF_REPORT:
                result = "PdfReports";
                break;
            case AUDIO:
                result = "Audio";
                break;
            case VIDEO:
                result = "Video";
                break;
            default:
                throw new IllegalArgumentException("cannot upload content with type " + type);
        }
        return result;
    }

    /**
     * Replaces the provider and builds a new wrapper straight away, so configuration errors show
     * up here instead of at the next get.
     */
    public static synchronized void init(AmazonConfigurationProvider configProvider) {
        configurationProvider = configProvider;
        AWS_WRAPPER = new AwsWrapper(configurationProvider);
    }

    /**
     * Sets only the cached provider. The wrapper is built on the next get, and only if none was
     * built before.
     */
    public static synchronized void loadCachingConfiguration(Context context) {
        NewSnappiiRequestor newSnappiiRequestor = NewSnappiiRequestor.getSharedInstance();
        configurationProvider = new AmazonConfigurationProvider(context, newSnappiiRequestor);
    }

    public FailedBatch batchWriteToDynamoTable(String dynamoTable, List itemsList) {
        // An empty list gives a FailedBatch that holds an exception but no unprocessed items.
        if (itemsList.isEmpty()) {
            FailedBatch failedBatch = new FailedBatch();
            RuntimeException exception = new RuntimeException("WriteRequests collection is empty");
            failedBatch.setException(exception);
            return failedBatch;
        }

        //Here is needed to split request for several batches if it exceeded limit.
        ImmutableSet<WriteRequest> writeRequestImmutableSet = ImmutableSet.copyOf(itemsList);
        List<WriteRequest> writeRequestSmallList;
        // ImmutableSet drops equal duplicates and keeps first-seen order. Chunks of 25 match the
        // DynamoDB BatchWriteItem request limit, so 60 requests go out as 25, 25 and 10.
        List<List<WriteRequest>> smallBatches = Lists.partition(writeRequestImmutableSet.asList(), 25);
        for (List<WriteRequest> writeRequestList : smallBatches) {
            writeRequestSmallList = writeRequestList;
            Map<String, List<WriteRequest>> requests = new HashMap<>();
            requests.put(dynamoTable, writeRequestSmallList);
            FailedBatch failedBatch = doBatchWriteItemWithRetry(requests);
            // The first failing chunk stops the loop. Earlier chunks are already written, and
            // later chunks are neither sent nor listed in the result.
            if (failedBatch != null) {
                return failedBatch;
            }
        }
        return null;
    }

    /**
     * Builds an S3 object key rather than a full URL. For example, subplanId -1, appDbId "a1",
     * IMAGE, contentId "c9" and "p.jpg" give the bucket label, then
     * "/ANONYMOUS/a1/UserImages/c9/", then the name returned by getFileName.
     */
    public String getResourceUrl(int subplanId, String appDbId, ContentType type, String contentId, String filename) {
        StringBuilder filePathBuilder = new StringBuilder(configuration.getBucketLabel());
        String subsubfolderName = subplanId == -1 ? "ANONYMOUS" : String.valueOf(subplanId);
        String subfolderName = getSubfolderToType(type);
        filePathBuilder
                .append("/")
                .append(subsubfolderName)
                .append("/")
                .append(appDbId)
                .append("/")
                .append(subfolderName)
                .append("/")
                .append(contentId)
                .append("/")
                .append(getFileName(type, filename));

        return filePathBuilder.toString();
    }

    public List queryDynamo(String tableName, String partitionKeyName, AttributeValue partitionKeyValue,
                            List<String> fields) {
        // The partition key is matched with equality only, so the query returns every item in that
        // partition.
        Map<String, Condition> keyConditions = new HashMap<>();
        keyConditions.put(partitionKeyName,
                new Condition()
                        .withComparisonOperator(ComparisonOperator.EQ)
                        .withAttributeValueList(partitionKeyValue));
        QueryRequest queryRequest = new QueryRequest()
                .withTableName(tableName)
                .withKeyConditions(keyConditions)
                .withLimit(400)
                .withConsistentRead(true)
                .withReturnConsumedCapacity(ReturnConsumedCapacity.TOTAL);

        // Field names are joined into the projection expression as they are. A null or empty list
        // returns every attribute.
        if (fields != null && !fields.isEmpty()) {
            String projectionExpression = TextUtils.join(", ", fields);
            queryRequest.setProjectionExpression(projectionExpression);
        }

        List result = new ArrayList();
        Map<String, AttributeValue> exclusiveStartKey = null;
        do {
            // The start key is null on the first pass, then the last key from the previous page.
            queryRequest = queryRequest.withExclusiveStartKey(exclusiveStartKey);
            QueryResult resultPart = dynamoClient.query(queryRequest);
            result.addAll(resultPart.getItems());
            exclusiveStartKey = resultPart.getLastEvaluatedKey();
        } while (exclusiveStartKey != null);

        return result;
    }

    /**
     * Uploads a file on the default bucket to S3
     *
     * @param key      name of amazon file
     * @param file     the actual file
     * @param listener for getting callbacks on status of upload
     *
     * @return Url to the file on amazonCloud
     */
    public URL uploadFile(String key, File file, final UploadProgressListener listener) throws NetworkException {
        return uploadFile(configuration.getBucketName(), key, file, listener);
    }

    /**
     * Upload files on the fixed bucket to amazonCloud
     *
     * @param bucket   string bucket name;
     * @param key      name of amazon file
     * @param file     the actual file
     * @param listener for getting callbacks on status of upload
     *
     * @return Url to the file on amazonCloud
     */
    public URL uploadFile(String bucket, String key, File file, final UploadProgressListener listener) throws NetworkException {
        long dataTotalSize = file.length();
        // Every uploaded object gets a public-read ACL.
        PutObjectRequest putObjectRequest = new PutObjectRequest(bucket, key, file).withCannedAcl(CannedAccessControlList.PublicRead);

        if (listener != null) {
            ProgressListener progressListener = new ProgressListener() {
                private long allTransferedBytes = 0L;

                @Override
                public void progressChanged(ProgressEvent progressEvent) {
                    switch (progressEvent.getEventCode()) {
                        // STARTED reports 1 and the end events report 0, so only PROGRESS values
                        // are fractions of the file.
                        case ProgressEvent.STARTED_EVENT_CODE:
                            listener.onProgress(UploadProgressListener.UploadEvent.STARTED, 1);
                            break;
                        case ProgressEvent.COMPLETED_EVENT_CODE:
                            listener.onProgress(UploadProgressListener.UploadEvent.COMPLETED, 0);
                            break;
                        case ProgressEvent.FAILED_EVENT_CODE:
                        case ProgressEvent.CANCELED_EVENT_CODE:
                            listener.onProgress(UploadProgressListener.UploadEvent.ERROR, 0);
                            break;
                        default:
                            // Bytes from every other event are added up and divided by the file
                            // length, so 400 and then 600 bytes of a 1,000-byte file report 0.4
                            // and then 1.0. A zero-length file gives NaN.
                            allTransferedBytes += progressEvent.getBytesTransferred();
                            listener.onProgress(UploadProgressListener.UploadEvent.PROGRESS, allTransferedBytes / (float) dataTotalSize);
                            break;
                    }
                }
            };
            putObjectRequest.setGeneralProgressListener(progressListener);
        }

        try {
            s3Client.putObject(putObjectRequest);
        } catch (AmazonClientException e) {
            throw new NetworkException("Cannot upload file", e);
        }

        // The URL is built from the client's endpoint and path-style setting for this bucket and
        // key.
        return s3Client.getUrl(bucket, key);
    }

    /**
     * Carries the error that ended a batch write and the WriteRequests left over from every table,
     * in one flat list.
     */
    public static class FailedBatch {
        private Exception exception;
        private List unprocessedItems = new ArrayList();

        public Exception getException() {
            return exception;
        }

        public void setException(Exception exception) {
            this.exception = exception;
        }

        /**
         * The items are appended to any already stored, not used to replace them.
         */
        public void setUnprocessedItems(Map<String, List<WriteRequest>> unprocessedItems) {
            for (String key : unprocessedItems.keySet()) {
                List writeRequests = unprocessedItems.get(key);
                this.unprocessedItems.addAll(writeRequests);
            }
        }
    }


}
