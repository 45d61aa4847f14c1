/*
 * Turns session ids into one route per session. load queries the table once per id, in iteration
 * order. buildFlowable then converts each query result into a RouteResponse of LatLng points,
 * which Interactor.execute delivers to the caller's subscriber.
 */
package com.solrafen.snappii.ui.view.advanced.map;

import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.google.android.gms.maps.model.LatLng;
import com.solrafen.snappii.database.DynamoDbHelper;
import com.solrafen.snappii.network.amazon.AwsWrapper;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.Scheduler;
import io.reactivex.functions.Function;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/***
 * Loads the routes of tracking sessions from a DynamoDB table
 */
class GetRouteInteractor extends Interactor {

    public GetRouteInteractor(Scheduler jobScheduler, Scheduler uiScheduler) {
        super(jobScheduler, uiScheduler);
    }

    /**
     * Emits one QueryResponse per session id and then completes. An exception from a query ends
     * the stream through onError, as Flowable.create does. BUFFER keeps every response if the
     * consumer falls behind.
     */
    private Flowable load(final RouteRequest request) {
        return Flowable.create(new FlowableOnSubscribe() {
            @Override public void subscribe(FlowableEmitter emitter) {
                String tableName = request.getTableName();
                Iterable sessionIdIterable = request.getSessionIdIterable();
                // Only the key and the two coordinate attributes are requested for each item.
                List queryAttributes = Arrays.asList("sessionId", "latitude", "longitude");

                for (String sessionId : (Iterable<String>) sessionIdIterable) {
                    AttributeValue attribute = DynamoDbHelper.attributeFromObject(sessionId);
                    List dynamoItems = AwsWrapper.get().queryDynamo(tableName, "sessionId", attribute, queryAttributes);
                    emitter.onNext(new QueryResponse(sessionId, dynamoItems));
                }
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER);
    }

    @Override
    protected Flowable buildFlowable(Object request) {
        return buildFlowable((RouteRequest) request);
    }

    protected Flowable buildFlowable(RouteRequest routeRequest) {
        // The subscribeOn closest to the source takes effect, so the queries run on the job
        // scheduler even though execute applies subscribeOn again.
        return load(routeRequest)
                .subscribeOn(getJobScheduler())
                .flatMap(new Function() {
                    @Override public Flowable apply(Object o) {
                        QueryResponse it = (QueryResponse) o;
                        List dynamoItems = it.getDynamoItems();
                        int size = dynamoItems.size();
                        LatLng[] route = new LatLng[size];
                        int count = 0;
                        for (int i = 0; i < size; i++) {
                            Map dynamoStringAttributes = (Map) dynamoItems.get(i);
                            AttributeValue latitudeAttribute = (AttributeValue) dynamoStringAttributes.get("latitude");
                            AttributeValue longitudeAttribute = (AttributeValue) dynamoStringAttributes.get("longitude");
                            String latitudeString = DynamoDbHelper.stringFromAttribute(latitudeAttribute);
                            String longitudeString = DynamoDbHelper.stringFromAttribute(longitudeAttribute);
                            // Items missing either coordinate are skipped. For example, three
                            // items where the middle one has no latitude fill route[0] and
                            // route[1], and count ends at 2.
                            if ((!latitudeString.isEmpty()) && (!longitudeString.isEmpty())) {
                                LatLng position = new LatLng(Double.parseDouble(latitudeString), Double.parseDouble(longitudeString));
                                route[count++] = position;
                            }
                        }
                        // copyOf trims the unused slots, so in that example the route has 2 points
                        // instead of 3.
                        return Flowable.just(new RouteResponse(Arrays.copyOf(route, count), it.getSessionId()));
                    }
                });
    }

    /**
     * Pairs a session id with the raw items returned by its query, carrying both from load into
     * the flatMap.
     */
    private static class QueryResponse {
        private List dynamoItems;

        private String sessionId;

        public QueryResponse(String sessionId, List dynamoItems) {
            this.sessionId = sessionId;
            this.dynamoItems = dynamoItems;
        }

        public List getDynamoItems() {
            return dynamoItems;
        }

        public String getSessionId() {
            return sessionId;
        }
    }
}
