/*
 * Client for the app's backend processor and for a few outside HTTP services. Each request method
 * fills a RequestParams set and sends it through doSnappiiRequest, a POST to the application's
 * processor URL, or through doGetRequest. It then turns the text reply into model objects with
 * JsonResponseParser, DOM parsing or Gson. Many methods work in two modes: with a null callback
 * they block and return or throw, and with a callback they start the request in the background,
 * return null and report later through onSuccess or onError, usually through a BaseAsyncHandler
 * wrapper that parses first. The only state shared between calls is one lazily created instance
 * and its OkHttp client; config, logged-in user, location and device id are read fresh from the
 * application on each call. performQuery uploads local media files to AWS and rewrites the values
 * to remote URLs before it calls dataSourceAdd or dataSourceUpdate, which send values exactly as
 * given.
 */
package com.solrafen.snappii.network;

import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.application.configloader.ConfigVersion;
import com.solrafen.snappii.common.BaseAsyncHandler;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.ContentType;
import com.solrafen.snappii.config.UserLoginInfo;
import com.solrafen.snappii.config.controls.AdvancedControl;
import com.solrafen.snappii.config.controls.Business;
import com.solrafen.snappii.config.controls.Category;
import com.solrafen.snappii.database.DataField;
import com.solrafen.snappii.database.DataSource;
import com.solrafen.snappii.database.DataSourceCustomCommandResult;
import com.solrafen.snappii.database.DataSourceUtils;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.JsonResponseParser;
import com.solrafen.snappii.database.ServerRequestParam;
import com.solrafen.snappii.database.SortOption;
import com.solrafen.snappii.database.query.AddDataQuery;
import com.solrafen.snappii.database.query.DataQueryBase;
import com.solrafen.snappii.database.query.DataQueryFormatter;
import com.solrafen.snappii.database.query.DataQueryWithWhere;
import com.solrafen.snappii.database.query.DataSourceAddResult;
import com.solrafen.snappii.database.query.DataSourceOperationResult;
import com.solrafen.snappii.database.query.DataSourcePackedRequestResult;
import com.solrafen.snappii.database.query.DataSourceRemoveResult;
import com.solrafen.snappii.database.query.DataSourceSelectResult;
import com.solrafen.snappii.database.query.DataSourceUpdateResult;
import com.solrafen.snappii.database.query.RemoveDataQuery;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.database.query.UpdateDataQuery;
import com.solrafen.snappii.iap.PurchaseHelper;
import com.solrafen.snappii.interfaces.AsyncHandler;
import com.solrafen.snappii.interfaces.UploadProgressListener;
import com.solrafen.snappii.network.amazon.AwsWrapper;
import com.solrafen.snappii.network.commands.ApiRequest;
import com.solrafen.snappii.network.commands.CustomListOperationCommand;
import com.solrafen.snappii.network.commands.DeleteSavedCardCommand;
import com.solrafen.snappii.network.commands.EditCardCommand;
import com.solrafen.snappii.network.commands.GetAmazonTokenCommand;
import com.solrafen.snappii.network.commands.GetAppConfigCommand;
import com.solrafen.snappii.network.commands.GetAppInfoCommand;
import com.solrafen.snappii.network.commands.GetTaxAndShippingCommand;
import com.solrafen.snappii.network.commands.GetUserCardsCommand;
import com.solrafen.snappii.network.commands.MakePaymentCommand;
import com.solrafen.snappii.network.commands.SaveCardRequest;
import com.solrafen.snappii.network.exceptions.NetworkException;
import com.solrafen.snappii.network.exceptions.ParseResponseException;
import com.solrafen.snappii.network.exceptions.SnappiiApiException;
import com.solrafen.snappii.network.exceptions.SnappiiClientException;
import com.solrafen.snappii.network.transferobjects.CommunityQuestion;
import com.solrafen.snappii.network.transferobjects.CommunityQuestionsResult;
import com.solrafen.snappii.network.transferobjects.CommunityResponse;
import com.solrafen.snappii.network.transferobjects.QRCode;
import com.solrafen.snappii.network.transferobjects.User;
import com.solrafen.snappii.utils.DataSourceEnums;
import com.solrafen.snappii.utils.DateTimeUtils;
import com.solrafen.snappii.utils.FileUtils;
import com.solrafen.snappii.utils.GoogleLocalSearch;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SCalendarValue;
import com.solrafen.snappii.values.SDataUploadValue;
import com.solrafen.snappii.values.SDealValue;
import com.solrafen.snappii.values.SImageValue;
import com.solrafen.snappii.values.SLocationValue;
import com.solrafen.snappii.values.SPhotoSetValue;
import com.solrafen.snappii.values.SValue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import lombok.SneakyThrows;
import okhttp3.OkHttpClient;

import org.apache.commons.io.Charsets;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import timber.log.Timber;

/**
 * Keeps no per-request state of its own, so one instance can serve many requests. Each call builds
 * fresh parameters and reads the current config and user from SnappiiApplication when it runs.
 */
public class NewSnappiiRequestor {
	
	/**
	 * Sent as the codeVersion parameter: doSnappiiRequest adds it to every processor request, and
	 * several builders below also add it themselves. It is public, static and not final, so a
	 * change from anywhere affects every later request from every instance.
	 */
	public static int CODE_VERSION = 49;

	/**
	 * Filled on the first getSharedInstance call. Code that calls the public constructor gets a
	 * separate instance with its own client.
	 */
	private static NewSnappiiRequestor commonInstance;

	/**
	 * Every GET and POST made by this instance goes through this client, including those started
	 * from background tasks.
	 */
	private final OkHttpClient httpClient;

	public NewSnappiiRequestor() {
		OkHttpClient httpClient = HttpClientFactory.createHttpClient();
		// newBuilder starts from the factory client's settings and shares its connection pool.
		// Only the connect, read and write timeouts are replaced, with 90 seconds each.
		this.httpClient = httpClient.newBuilder()
				.connectTimeout(90, TimeUnit.SECONDS)
				.readTimeout(90, TimeUnit.SECONDS)
				.writeTimeout(90, TimeUnit.SECONDS)
				.build();
	}

	public static NewSnappiiRequestor getSharedInstance() {
		// Double-checked creation: the outer null test avoids taking the lock once the instance
		// exists. The inner test stops two threads that both saw null from each creating an
		// instance.
		if (commonInstance == null) {
			synchronized (NewSnappiiRequestor.class) {
				if (commonInstance == null) {
					commonInstance = new NewSnappiiRequestor();
				}
			}
		}
		return commonInstance;
	}

	/**
	 * Copies every mapping entry into one JSON object and sends it as uploadTemplate. With an
	 * empty map the parameter is still added, as an empty object.
	 */
	private void addDataMappingParam(RequestParams params, HashMap<String, String> uploadTemplate) throws JSONException {
		JSONObject req = new JSONObject();
		for (Map.Entry<String, String> entry: uploadTemplate.entrySet()) {
			req.put(entry.getKey(), entry.getValue());
		}
		params.add("uploadTemplate", req);
	}

	/**
	 * The owner id is the logged-in user's company id. It is sent only when that id is neither
	 * null nor empty, so users without a company send no ownerId at all.
	 */
	private void addOwnerId(RequestParams params) {
		String companyId = SnappiiApplication.getInstance().getUserInfo().getCompanyId();
		if (StringUtils.isNotEmpty(companyId)) {
			params.add("ownerId", companyId);
		}
	}

	/**
	 * Wraps several queries into one packed request. For example, a map {"a": selectQuery} becomes
	 * {"commands":[{...selectQuery json..., "id":"a", "cmd":"listOperation"}]}. The map key
	 * written as id is what lets the packed reply be matched back to queryMap later, and it
	 * replaces any id the query's own JSON held. Commands follow the map's key iteration order.
	 */
	private void addQueriesToPackedParam(RequestParams params, Map<String, DataQueryBase> queryMap) throws JSONException {
		JSONObject req = new JSONObject();

		JSONArray commands = new JSONArray();
		for (String queryId: queryMap.keySet()) {
			DataQueryBase dataQueryBase = queryMap.get(queryId);
			JSONObject jsonQuery = dataQueryBase.toJson();
			jsonQuery.put("id",  queryId);
			jsonQuery.put("cmd", "listOperation");
			commands.put(jsonQuery);
		}
		req.put("commands", commands);
		params.add("commands", req);
	}

	private void addWhereParam(RequestParams params, DataQueryWithWhere query) throws JSONException {
		JSONObject where = new JSONObject();
		JSONArray whereClauses = query.formatWhereClauses();
		// When the query has no where clauses, no whereClause parameter is added at all, rather
		// than an empty one.
		if (whereClauses.length()>0) {
			where.put("where", whereClauses);
			params.add("whereClause", where);
		}
	}

	/**
	 * Always adds the flag, with true or false taken from the current purchase state.
	 */
	private void checkAndAddSubscriptionFlag(RequestParams params) {
		params.add("isSubscriber", PurchaseHelper.isSubscriptionPurchased());
	}

	/**
	 * With a null callback the task runs on the shared thread pool and get() blocks the calling
	 * thread until the body string arrives; a failure inside the task surfaces as
	 * ExecutionException. With a callback the task is started with execute() and null is returned
	 * at once, and the reply goes only to the callback.
	 */
	private String doGetRequest(String url, RequestParams params, AsyncHandler callback) throws InterruptedException, ExecutionException {
		AsyncTask task = new GetRequest(httpClient, url, params, callback);
		if (callback == null) {
			AsyncTask asyncTask = task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			String stringResult = (String) asyncTask.get();
			return stringResult;
		} else {
			task.execute();
		}
		return null;
	}

	/**
	 * Shared path for the Google lookups: the GET runs asynchronously, and the reply is handed to
	 * the given parser before callback.onSuccess gets the parsed list.
	 */
	private void doGoogleSearch(final AsyncHandler callback, String url, final GoogleLocalSearch.SearchResultParser parser) {
		AsyncHandler handler = new BaseAsyncHandler<String>() {
			@Override
			public void onSuccess(String response) {
				// A parser failure is caught and sent to callback.onError, so the caller gets
				// exactly one of the two callbacks for a reply.
				try {
					List parsedResults = parser.parse(response);
					callback.onSuccess(parsedResults);
				} catch (Exception e) {
					callback.onError(e);
				}
			}

			@Override
			public void onError(Exception exception) {
				callback.onError(exception);
			}
		};

		// Only exceptions thrown while starting the task land here, and they are logged without
		// notifying the callback.
		try {
			doGetRequest(url, null, handler);
		} catch (Exception e) {
			Timber.e(e);
		}
	}

	/**
	 * Blocking form: the stored exception of a failed call is rethrown, otherwise the valid
	 * response text is returned.
	 */
	private String doSnappiiRequest(RequestParams params) throws SnappiiClientException {
		SyncCallResult result = doSnappiiRequest(params, null);
		if (result.hasError()) {
			throw result.exception;
		} else {
			return result.validResponse;
		}
	}

	/**
	 * Commands carry their own parameter map, and that map is copied into a fresh RequestParams.
	 * The command object is therefore not touched when doSnappiiRequest adds its common
	 * parameters. The asynchronous form returns null.
	 */
	private SyncCallResult executeCommand(ApiRequest command, AsyncHandler callback) {
		RequestParams params = new RequestParams();
		params.getParams().putAll(command.getParams());
		if (callback != null) {
			doSnappiiRequest(params, callback);
			return null;
		}
		return doSnappiiRequest(params, null);
	}

	/**
	 * Serializes items as {"dataItems":[{"fields":[{"name":..,"type":..,"value":..}, ...]}, ...]}.
	 * Fields are visited in the data source's field order, so an item value whose id is not one of
	 * the data source's fields is left out, and a field the item lacks is skipped.
	 */
	private String getDataItems(List<DatasourceItem> items, int datasourceId) throws JSONException {
		Config config = SnappiiApplication.getConfig();
		DataSource datasource = config.getDataSourceById(datasourceId);
		Map<String, DataField> fields = datasource.getFields();
		JSONObject req = new JSONObject();
		JSONArray list = new JSONArray();
		for (final DatasourceItem item : items) {
			Map<String, SValue> dataItem = item.getValues();
			JSONObject dsItem = new JSONObject();
			JSONArray jFields = new JSONArray();
			for (Map.Entry<String, DataField> field : fields.entrySet()) {
				String dFieldId = field.getValue().getId();
				// Keys of the item's value map are field ids, which is why the field's id rather
				// than the map key of fields is used.
				if (!dataItem.containsKey(dFieldId)) {
					continue;
				}
				SValue value = dataItem.get(dFieldId);
				JSONObject field1 = new JSONObject();
				if (value instanceof SLocationValue) {
					field1.put("name", dFieldId);
					field1.put("type", "location");
					SLocationValue locVal = (SLocationValue) value;
					// A location is sent as "latitude,longitude". For example, latitude 51.5 and
					// longitude -0.12 give "51.5,-0.12".
					String[] json = { locVal.getLatitude() + "," + locVal.getLongitude() };
					field1.put("value", json[0]);
				}  else if (value instanceof SCalendarValue) {
					field1.put("name", dFieldId);
					SCalendarValue calValue = (SCalendarValue) value;
					// For dates, the type sent is the value's own format string, and the same
					// format drives the conversion to a local date string. A missing calendar is
					// sent as an empty value.
					field1.put("type", calValue.getFormat());
					if (calValue.getCalendar() != null) {
						String dateStr = DateTimeUtils.convertDateToLocalString(calValue.getCalendar().getTime(), calValue.getFormat());
						field1.put("value", dateStr);
					} else {
						field1.put("value", "");
					}
				} else if (value instanceof SImageValue) {
					field1.put("name", dFieldId);
					field1.put("type", "image");
					String value1 = ((SImageValue) value).getPath();
					// An image with no path yet is sent as an empty string rather than omitted.
					if (value1 == null) {
						value1 = "";
					}
					field1.put("value", value1);
				} else {
					// Any other value type is sent as text using its toString.
					field1.put("name", dFieldId);
					field1.put("type", "text");
					field1.put("value", value.toString());
				}
				jFields.put(field1);
			}
			dsItem.put("fields", jFields);
			list.put(dsItem);
		}
		req.put("dataItems", list);
		return req.toString();
	}

	/**
	 * Describes the currently logged-in user.
	 */
	private JSONObject getUserInfo() {
		return getUserInfo(SnappiiApplication.getInstance().getUserInfo());
	}

	/**
	 * Produces {"infoParams":[{"user.userName":..}, {"user.emailAddress":..}, ...]}, with one
	 * single-key object per attribute, followed by device version, model and language.
	 */
	public static JSONObject getUserInfo(UserLoginInfo userInfo) {
		JSONObject info = new JSONObject();
		try {
			JSONArray infoParams = new JSONArray();
			JSONObject userName = new JSONObject();
			userName.put("user.userName", userInfo.getName());
			infoParams.put(userName);
			JSONObject email = new JSONObject();
			email.put("user.emailAddress", userInfo.getEmail());
			infoParams.put(email);
			JSONObject memberId = new JSONObject();
			memberId.put("user.memberId", userInfo.getMemberId());
			infoParams.put(memberId);
			JSONObject userType = new JSONObject();
			userType.put("user.userType", userInfo.getUserType());
			infoParams.put(userType);
			Location location = SnappiiApplication.getInstance().getLocation();
			// The three location entries appear only when the application has a location fix.
			// Without one the array simply lacks them.
			if (location != null) {
				JSONObject userLocation = new JSONObject();
				userLocation.put("user.location", location.getLatitude() + "," + location.getLongitude());
				infoParams.put(userLocation);
				JSONObject longitude = new JSONObject();
				longitude.put("user.location.longitude", location.getLongitude());
				infoParams.put(longitude);
				JSONObject latitude = new JSONObject();
				latitude.put("user.location.latitude", location.getLatitude());
				infoParams.put(latitude);
			}
			JSONObject deviceVersion = new JSONObject();
			deviceVersion.put("device.version", Build.VERSION.RELEASE);
			infoParams.put(deviceVersion);
			JSONObject deviceModel = new JSONObject();
			deviceModel.put("device.model", Build.MODEL);
			infoParams.put(deviceModel);
			JSONObject deviceLanguage = new JSONObject();
			deviceLanguage.put("device.language", Locale.getDefault().getLanguage());
			infoParams.put(deviceLanguage);
			// infoParams is attached last. If any earlier put throws, the logged error leaves an
			// empty object to return rather than a partial list.
			info.put("infoParams", infoParams);
		} catch (JSONException e) {
			Timber.e(e, "on comiple user info");
		}
		return info;
	}

	/**
	 * Posts a community question asynchronously. The callback receives a CommunityQuestion built
	 * locally from the id in the reply plus the text and user name known here.
	 */
	public void addQuestion(final String text, final AsyncHandler callback) {
		SnappiiApplication application = SnappiiApplication.getInstance();
		Config config = SnappiiApplication.getConfig();

		RequestParams params = new RequestParams()
			.command("addQuestion")
			.add("userId", application.getUserInfo().getID())
			.add("appId", config.getAppId())
			.add("text", text);

		AsyncHandler handler = new BaseAsyncHandler<String>() {
			@Override
			public void onSuccess(String response) {

				CommunityQuestion question;
				// The reply is expected to be XML of the form <question><id>42</id></question>.
				// Stripping the two wrappers leaves "42", which Integer.parseInt turns into 42.
				// Any other text left around the id makes parseInt throw.
				String idStr = response.replace("<question><id>", "").replace("</id></question>", "");
				User user = new User();
				user.setName(SnappiiApplication.getInstance().getUserInfo().getName());
				question = new CommunityQuestion();
				question.setId(Integer.parseInt(idStr));
				question.setText(text);
				// The server does not return a timestamp here, so the question is stamped with the
				// device's current time in the "datetime" format.
				question.setDate(DateTimeUtils.convertDateToLocalString(new Date(), "datetime"));
				question.setUser(user);
				callback.onSuccess(question);
			}

			@Override
			public void onError(Exception exception) {

				callback.onError(exception);

			}
		};
		doSnappiiRequest(params, handler);
	}

	/**
	 * Posts a reply to a question asynchronously and hands the callback a CommunityResponse built
	 * locally, the same way as addQuestion.
	 */
	public void addResponse(int questionId, final String text, final AsyncHandler callback) {
		SnappiiApplication application = SnappiiApplication.getInstance();

		RequestParams params = new RequestParams()
				.command("addResponse")
				.add("userId", application.getUserInfo().getID())
				.add("questionId", questionId)
				.add("text", text);


		AsyncHandler handler = new BaseAsyncHandler<String>() {
			@Override
			public void onSuccess(String response) {

				// Same wrapper stripping as addQuestion, but the id is kept as a string, so no
				// numeric parse can fail.
				String idStr = response.replace("<response><id>", "").replace("</id></response>", "");
				CommunityResponse communityResponse = new CommunityResponse();
				User user = new User();
				user.setName(SnappiiApplication.getInstance().getUserInfo().getName());
				communityResponse.setId(idStr);
				communityResponse.setText(text);
				communityResponse.setDate(DateTimeUtils.convertDateToLocalString(new Date(), "datetime"));
				communityResponse.setUser(user);

				callback.onSuccess(communityResponse);

			}

			@Override
			public void onError(Exception exception) {
				callback.onError(exception);
			}
		};

		doSnappiiRequest(params, handler);
	}

	/**
	 * Blocking call that returns the raw JSON reply without parsing it. The store is identified by
	 * name and coordinates.
	 */
	public String addReview(Integer userId, float rating, String text, String storeName, double latitude, double longitude) throws SnappiiClientException {
		RequestParams params = new RequestParams()
				.add("cmd", "addReview")
				.add("storeType", "physical")
				.add("userId", userId)
				.add("rating", rating)
				.add("text", text)
				.add("storeName", storeName)
				.add("latitude", latitude)
				.add("longitude", longitude)
				.add("format", "json");

		return doSnappiiRequest(params);
	}

	/**
	 * Blocking add of one row. The values become a JSON setClause string, and the reply is parsed
	 * into a DataSourceAddResult. Local media files are not uploaded here; performQuery does that
	 * before it calls this method.
	 */
	public DataSourceAddResult dataSourceAdd(AddDataQuery query) throws SnappiiClientException {
		Config config = SnappiiApplication.getConfig();
		String deviceId = Utils.getDeviceId();
		RequestParams params = new RequestParams()
			.command("listOperation")
			.add("operation", "add")
			.add("userId", SnappiiApplication.getInstance().getUserInfo().getId())
			.add("appDbId", config.getAppDbId())
			.add("datasourceId", query.getDataSourceId())
			.add("deviceId", deviceId)
			.add("info", getUserInfo())
			.add("format", "json")
			.add("codeVersion", CODE_VERSION);
		addOwnerId(params);
		JSONObject setClause = new JSONObject();
		// Each value is put separately, so a value JSONObject rejects is logged and skipped while
		// the other values are still sent.
		for (Map.Entry<String, String> value: query.getValues().entrySet()) {
			try {
				setClause.put(value.getKey(), value.getValue());
			} catch (Exception e) {
				Timber.e(e);
			}
		}
		params.add("setClause", setClause.toString());
		Timber.d(params.toString());
		String response = doSnappiiRequest(params);
		Timber.d(response);
		try {
			// A reply that is not the expected JSON becomes a ParseResponseException. Network and
			// server errors have already been thrown by doSnappiiRequest.
			return JsonResponseParser.parseDsAddResult(response);
		} catch (JSONException e) {
			Timber.e(e);
			throw new ParseResponseException("", e.getMessage(), e);
		}
	}

	/**
	 * Sends many queries in one processor call. The result maps each query id back to its result
	 * through queryMap. With a callback the call is asynchronous and returns null; without one it
	 * blocks.
	 */
	public DataSourcePackedRequestResult dataSourcePackedRequest(final Map<String, DataQueryBase> queryMap, final BaseAsyncHandler callback) throws IOException {
		SnappiiApplication application = SnappiiApplication.getInstance();
		Config config = SnappiiApplication.getConfig();
		RequestParams params = new RequestParams();
		params.add("cmd", "packageRequest");
		params.add("appDbId", config.getAppDbId());
		params.add("deviceId", Utils.getDeviceId());
		params.add("userId", application.getUserInfo().getId());
		params.add("format", "json");
		params.add("codeVersion", CODE_VERSION);
		addOwnerId(params);
		try {
			// An encoding failure becomes IllegalArgumentException, so no request is sent for a
			// map that cannot be serialized.
			addQueriesToPackedParam(params, queryMap);
		} catch (JSONException je) {
			throw new IllegalArgumentException("Cannot add query");
		}
		if (callback!=null) {
			doSnappiiRequest(params, new BaseAsyncHandler<String>() {
				@Override
				public void onSuccess(String response) {
					try {
						DataSourcePackedRequestResult result = JsonResponseParser.parsePackedRequestResult(queryMap, response);
						callback.onSuccess(result);
					} catch (Exception e) {
						callback.onError(e);
					}
				}

				@Override
				public void onError(Exception exception) {
					Timber.e(exception.getMessage()!=null?exception.getMessage():exception.toString());
					callback.onError(exception);
				}
			});
			return null;
		}
		// Blocking path: any parse failure is wrapped in IOException, the only checked exception
		// this method declares.
		SyncCallResult result = doSnappiiRequest(params, null);
		String stringResult = SyncCallResult.getStringResult(result);
		try {
			return JsonResponseParser.parsePackedRequestResult(queryMap, stringResult);
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	/**
	 * Blocking delete of the rows matched by the query's where clauses.
	 */
	public DataSourceRemoveResult dataSourceRemove(RemoveDataQuery query) throws SnappiiClientException {
		String deviceId = Utils.getDeviceId();
		Config config = SnappiiApplication.getConfig();
		RequestParams params;
		String response;
		Timber.d("dataSourceRemove");
		SnappiiApplication application = SnappiiApplication.getInstance();
		params = new RequestParams();
		params.command("listOperation");
		params.add("operation", "delete");
		params.add("userId", application.getUserInfo().getId());
		params.add("appDbId", config.getAppDbId());
		params.add("deviceId", deviceId);
		params.add("datasourceId", query.getDataSourceId());
		params.add("format", "json");
		params.add("codeVersion", CODE_VERSION);
		addOwnerId(params);
		try {
			// When the query has no where clauses, no whereClause parameter is sent.
			addWhereParam(params, query);
		} catch (JSONException je) {
			throw new IllegalArgumentException("Cannot add where clause", je);
		}
		response = doSnappiiRequest(params);

		DataSourceRemoveResult r = new DataSourceRemoveResult();
		try {
			// Success means at least one primary key was reported as affected. A reply listing
			// zero keys gives success false with an empty key list.
			List<String> affectedKeys = JsonResponseParser.parseAffectedPrimaryKeys(response);
			r.setSuccess(!affectedKeys.isEmpty());
			r.setAffectedPrimaryKeys(affectedKeys);
		} catch (JsonParseException e) {
			throw new ParseResponseException("", e.getMessage(), e);
		}
		return r;
	}

	/**
	 * Blocking select or aggregate. It sends paging, user info, optional where, server request
	 * parameters and sort order, then parses rows using the data source definition from the
	 * config.
	 */
	public DataSourceSelectResult dataSourceSelect(final SelectDataQuery query) throws SnappiiClientException {
		RequestParams params;
		String response;
		Timber.d("dataSourceSelect");
		SnappiiApplication application = SnappiiApplication.getInstance();
		Config config = SnappiiApplication.getConfig();
		params = new RequestParams();
		params.command("listOperation");
		// Any aggregate function other than NONE switches the operation to "aggregate" and sends
		// the function's text form alongside it.
		if (query.getAggregateFunction().getFunctionType()== DataSourceEnums.AggregateFunctionType.NONE) {
			params.add("operation", "select");
		} else {
			params.add("operation", "aggregate");
			params.add("function", query.getAggregateFunction().toString());
		}
		params.add("userId", application.getUserInfo().getId());
		params.add("appDbId", config.getAppDbId());
		params.add("deviceId", Utils.getDeviceId());
		params.add("datasourceId", query.getDataSourceId());
		params.add("format", "json");
		params.add("codeVersion", CODE_VERSION);
		params.add("start", query.getStart());
		params.add("pageSize", query.getPageSize());
		JSONObject userInfo = getUserInfo();
		params.add("info", userInfo);
		addOwnerId(params);

		DatasourceItem parentItem = query.getParentDataSourceItem();
		try {
			addWhereParam(params, query);
		} catch (JSONException je) {
			throw new IllegalArgumentException("Cannot add where clause", je);
		}
		try {
			// Server request parameters travel as one JSON object encoded as a string. A failure
			// to build it is only logged, and the query is then sent without them.
			if (query.getRequestParams() != null && !query.getRequestParams().isEmpty()) {
				JSONObject requestParamsJson = new JSONObject();
				for (ServerRequestParam param: query.getRequestParams()) {
					requestParamsJson.put(param.getName(), param.getValue());
				}
				params.add("requestParams", requestParamsJson.toString());
			}
		} catch (JSONException e) {
			Timber.e(e);
		}
		List<SortOption> sortOptions = query.getSortOptions();
		// orderBy is sent only when sort options exist, and it is wrapped as {"orderBy": formatted
		// clause}.
		if (sortOptions!=null && !sortOptions.isEmpty()) {
			try {
				JSONObject json = new JSONObject();
				json.put("orderBy", DataQueryFormatter.formatSortClause(query));
				params.add("orderBy", json.toString());
			} catch (JSONException e) {
				Timber.e(e);
			}
		}
		response = doSnappiiRequest(params);

		// The data source definition tells the parser how to turn the reply into typed item
		// values. The query's aggregates are passed too, so aggregate replies can be read.
		DataSource selectedDataSource = config.getDataSourceById(query.getDataSourceId());
		DataSourceSelectResult result;
		try {
			result = JsonResponseParser.parseDsResponse(selectedDataSource, response, query.getAggregates());
		} catch (JSONException je) {
			throw new ParseResponseException("", je.getMessage(), je);
		}
		// Each returned item is linked to the query's parent item, which is null when the query
		// has none.
		for (DatasourceItem datasourceItem : result.getItems()) {
			datasourceItem.setParentItem(parentItem);
		}
		return result;
	}

	/**
	 * Blocking update. It sends the new values as setClause and, when present, a where clause.
	 * Success again means at least one affected primary key.
	 */
	public DataSourceUpdateResult dataSourceUpdate(UpdateDataQuery query) throws SnappiiClientException {
		DataSourceUpdateResult r = new DataSourceUpdateResult();
		Config config = SnappiiApplication.getConfig();
		// The new-values map is turned into JSON directly, so every entry in it, including any URL
		// rewritten by performQuery, is sent.
		JSONObject jSetClause = new JSONObject(query.getNewValues());
		String response;
		try {
			RequestParams params = new RequestParams()
			.command("listOperation")
			.add("operation", "update")
			.add("userId", SnappiiApplication.getInstance().getUserInfo().getId())
			.add("appDbId", config.getAppDbId())
			.add("setClause", jSetClause.toString())
			.add("datasourceId", query.getDataSourceId())
			.add("deviceId", Utils.getDeviceId())
			.add("info", getUserInfo())
			.add("format", "json")
			.add("codeVersion", CODE_VERSION);
			// With no where items, the update is sent with no whereClause parameter.
			if (!query.getWhereItems().isEmpty()) {
				addWhereParam(params, query);
			}
			addOwnerId(params);

			response = doSnappiiRequest(params);
			List<String> affectedKeys = JsonResponseParser.parseAffectedPrimaryKeys(response);
			r.setSuccess(!affectedKeys.isEmpty());
			r.setAffectedPrimaryKeys(affectedKeys);
		} catch (JsonParseException | JSONException e) {
			// Malformed replies are logged and turn into a result with success false instead of an
			// exception. Errors thrown by doSnappiiRequest itself still propagate.
			Timber.e(e);
			r.setSuccess(false);
		}
		return r;
	}

	/**
	 * A null handler means a blocking call whose result is returned. Otherwise the reply string is
	 * forwarded unchanged to the handler and null is returned.
	 */
	public SyncCallResult deleteSavedCard(DeleteSavedCardCommand command, final AsyncHandler handler) {
		if (handler == null) {
			return executeCommand(command);
		} else {
			executeCommand(command, new BaseAsyncHandler<String>() {
				@Override
				public void onSuccess(String response) {
					handler.onSuccess(response);
				}

				@Override
				public void onError(Exception exception) {
					handler.onError(exception);
				}
			});
			return null;
		}
	}


	public void destroy() {
	}

	/**
	 * Blocking POST to any URL, not only the processor. A failed call rethrows its stored
	 * exception. The random id only labels this request.
	 */
	public String doPostRequest(String url, RequestParams params) throws SnappiiClientException {
		String requestId = UUID.randomUUID().toString();
		SyncCallResult result = new PostRequest(httpClient, requestId, url, params).execute();
		if (result.hasError()) {
			throw result.exception;
		}
		return result.validResponse;
	}

	/**
	 * Central send path for all processor commands. It adds the common parameters, attaches the
	 * app state when needed, logs the request under a fresh random id and posts to the processor
	 * URL. The URL is read at call time, so a changed processor URL affects only later requests.
	 * With a callback the request runs in the background and null is returned.
	 */
	SyncCallResult doSnappiiRequest(final RequestParams params, final AsyncHandler callback) {
		final String requestId = UUID.randomUUID().toString();
		// These common parameters are added to the caller's params object itself, so reusing the
		// same object for a second request adds them again.
		params.add("platform", 2);
		params.add("codeVersion", CODE_VERSION);
		params.add("useCompression", "false");
		params.add("encodeResponse", "false");
		// A caller-supplied appState, as in getAppVersion and getQRCodes, is kept. Otherwise the
		// config's app state is sent only when a config exists and its state is non-empty.
		if (!params.has("appState")) {
			Config cfg = SnappiiApplication.getConfig();
			if (cfg != null) {
				String appState = cfg.getAppState();
				if (appState.length() > 0) {
					params.add("appState", appState);
				}
			}
		} else {
			Timber.d("Appstate:" + params.get("appState"));
		}
		Timber.d("-> :" + requestId + ":" + params.toString());

		String url = SnappiiApplication.getInstance().getProcessorUrl();
		PostRequest request = new PostRequest(httpClient, requestId, url, params);
		if (callback != null) {
			PostRequestAsync requestAsync = new PostRequestAsync(request, callback);
			requestAsync.execute();
			return null;
		} else {
			return request.execute();
		}
	}

	public SyncCallResult editCard(EditCardCommand command) {
		return executeCommand(command);
	}

	/**
	 * Blocking form of the private command executor. The result carries either the response text
	 * or the exception, and nothing is thrown.
	 */
	public SyncCallResult executeCommand(ApiRequest command) {
		return executeCommand(command, null);
	}

	/**
	 * A reply that cannot be parsed is logged and returned as a result with success false rather
	 * than thrown.
	 */
	public DataSourceCustomCommandResult executeCustomListOperation(CustomListOperationCommand command) {
		SyncCallResult result = executeCommand(command);
		String res = SyncCallResult.getStringResult(result);
		try {
			return JsonResponseParser.parseCustomDatasourceCommandResult(res);
		} catch (JSONException e) {
			Timber.e(e);
			DataSourceCustomCommandResult r = new DataSourceCustomCommandResult();
			r.setSuccess(false);
			return r;
		}

	}

	/**
	 * Despite its name, responseType selects the HTTP method and must be exactly "GET" or "POST",
	 * compared case-sensitively. Every entry in requestValues becomes a request parameter.
	 */
	public String executeExternalServerRequest(String url, Map<String, String> requestValues, String responseType) throws InterruptedException, ExecutionException {
		RequestParams params = new RequestParams();
		for (Map.Entry<String, String> entry: requestValues.entrySet()) {
			params.add(entry.getKey(), entry.getValue());
		}
		if (responseType.equals("GET")) {
			return doGetRequest(url, params, null);
		} else if (responseType.equals("POST")) {
			try {
				return doPostRequest(url, params);
			} catch (SnappiiClientException e) {
				// A POST failure is rewrapped as ExecutionException, so callers handle one
				// exception type for both methods.
				throw new ExecutionException(e);
			}
		}
		// Any other method string sends nothing and returns an empty string.
		return "";
	}

	/**
	 * Blocking; the token is returned as the plain response string.
	 */
	public String getAmazonToken(GetAmazonTokenCommand command) {
		return SyncCallResult.getStringResult(executeCommand(command));
	}

	public SyncCallResult getAppConfigExt(GetAppConfigCommand command) {
		return executeCommand(command);
	}

	/**
	 * Lombok's SneakyThrows lets the checked SnappiiClientException from a failed call escape even
	 * though this method declares no exceptions.
	 */
	@SneakyThrows
	public String getAppInfo(GetAppInfoCommand command) {
		SyncCallResult result = executeCommand(command, null);
		SnappiiClientException error = result.exception;
		if (result.hasError() && error != null) {
			throw error;
		}
		return result.validResponse;
	}

	/**
	 * Blocking check of the published config version for an app state. Transport and server errors
	 * become IOException, while an unparseable reply is logged and gives null.
	 */
	public ConfigVersion getAppVersion(long appDbId, int appState) throws IOException {
		Timber.d("getAppVersion");

		RequestParams params = new RequestParams();
		params.command("getAppVersion");
		params.add("appDbId", appDbId);
		// The explicit appState here stops doSnappiiRequest from adding the current config's
		// state, so any state can be queried.
		params.add("appState", appState);
		params.add("format", "json");
		params.add("deviceType", Integer.toString(Utils.getDeviceType()));

		SyncCallResult syncCallResult = doSnappiiRequest(params, null);
		if (syncCallResult.hasError()) {
			throw new IOException(syncCallResult.exception);
		}
		String response = SyncCallResult.getStringResult(syncCallResult);

		ConfigVersion configVersion = null;
		try {
			configVersion = JsonResponseParser.parseAppVersionResponse(response);
		} catch (JsonParseException e) {
			Timber.e(e);
		}
		return configVersion;
	}

	/**
	 * Fetches place details for a business by its Google reference and passes the business with
	 * those details added to handler.onSuccess. Parse errors reach handler.onError.
	 */
	public void getBusinessDetailsFromGoogle(final Business business, final AsyncHandler handler) {
		String url = GoogleLocalSearch.getPlaceDetailsUrl(business.getGoogleReference());
		AsyncHandler resultHandler = new BaseAsyncHandler<String>() {

			@Override
			public void onError(Exception exception) {
				handler.onError(exception);
			}

			@Override
			public void onSuccess(String response) {
				try {
					Business businessLoaded = GoogleLocalSearch.addInfoToBusiness(business, response);
					handler.onSuccess(businessLoaded);
				} catch (Exception e) {
					handler.onError(e);
				}
			}
		};
		// Only failures while starting the request are caught here, and they are logged without
		// calling the handler.
		try {
			doGetRequest(url, null, resultHandler);
		} catch (Exception e) {
			Timber.e(e);
		}
	}

	/**
	 * Searches nearby businesses. Without a location fix the callback immediately gets an
	 * IllegalStateException and no request is made.
	 */
	public void getBusinessesListFromGoogle(final String query, final AsyncHandler callback) {
		SnappiiApplication application = SnappiiApplication.getInstance();
		Location location = application.getLocation();
		if (location == null) {
			callback.onError(new IllegalStateException("Location is not available"));
			return;
		}
		// If the nearby URL cannot be built, the raw query text itself is used as the URL.
		String url = query;
		try {
			url = GoogleLocalSearch.getNearByUrl(location.getLatitude(), location.getLongitude(), query);
		} catch (Exception unused) {
			// nearby url could not be built: the plain query is used instead
		}
		doGoogleSearch(callback, url, new GoogleLocalSearch.SearchResultParser() {
			@Override
			public List parse(String response) {
				return GoogleLocalSearch.getBusinessesList(response);
			}
		});
	}

	/**
	 * Asynchronous coupon request. A null QR code id is sent as an empty string. Exceptions thrown
	 * while the request is being started are passed to handler.onError instead of reaching the
	 * caller.
	 */
	public void getCoupon(String qrCodeStr, String redeemStr, AsyncHandler handler) {
		Config cfg = SnappiiApplication.getConfig();
		SnappiiApplication application = SnappiiApplication.getInstance();
		UserLoginInfo userLoginInfo = application.getUserInfo();
		RequestParams params = new RequestParams()
				.command("getCoupon")
				.add("qrCodeId", qrCodeStr == null ? "" : qrCodeStr)
				.add("format", "json")
				.add("appDbId", cfg.getAppDbId())
				.add("deviceId", Utils.getDeviceId())
				.add("redeem", redeemStr)
				.add("userId", userLoginInfo.getId());

		try {
			doSnappiiRequest(params, handler);
		} catch (Exception e) {
			handler.onError(e);
		}
	}

	/**
	 * With a null callback the call blocks and returns the parsed key-to-text map, turning any
	 * failure into IOException. With a callback the map goes to onSuccess and the method returns
	 * null.
	 */
	public Map<String, String> getLocalizableStrings(long appDbId, final AsyncHandler callback) throws IOException {

		RequestParams params = new RequestParams()
			.command("getLocalizableStrings")
			.add("appDbId", appDbId)
			.add("format", "json");
		if (callback == null) {
			SyncCallResult syncCallResult = doSnappiiRequest(params, null);
			try {
				return JsonResponseParser.parseLocalizationStrings(SyncCallResult.getStringResult(syncCallResult));
			} catch (Exception e) {
				Timber.e(e);
				throw new IOException(e);
			}
		} else {
			doSnappiiRequest(params, new AsyncHandler<String>() {
				@Override
				public void onSuccess(String response) {
					try {
						Map<String, String> localizableStrings = JsonResponseParser.parseLocalizationStrings(response);
						callback.onSuccess(localizableStrings);
					} catch (Exception e) {
						callback.onError(e);
					}
				}

				@Override
				public void onError(Exception exception) {
					callback.onError(exception);

				}
			});
		}
		return null;
	}

	/**
	 * Loads the categories of a nearby control asynchronously; the reply is XML and is parsed into
	 * Category objects.
	 */
	public void getNearbyCategories(String nearbyControlId, Integer appDbId, final AsyncHandler callback) {
		Timber.d("getNearbyCategories");

		RequestParams params = new RequestParams()
			.command("getNearbyCategories")
			.add("controlId", nearbyControlId)
			.add("appDbId", appDbId);

		AsyncHandler handler = new BaseAsyncHandler<String>() {
			@Override
			public void onSuccess(String response) {

				try {
					List<Category> categories = Category.getCategoriesFromXml(response);
					callback.onSuccess(categories);
				} catch (Exception e) {
					callback.onError(e);
				}
			}

			@Override
			public void onError(Exception exception) {
				callback.onError(exception);
			}
		};
		doSnappiiRequest(params, handler);
	}

	public void getNearbyList(String nearbyControlId, final AsyncHandler callback) {
		getNearbyList(nearbyControlId, null, callback);
	}

	/**
	 * Loads the businesses of a nearby control. A null categoryId means every category, and the
	 * position is sent only when a location fix exists.
	 */
	public void getNearbyList(String nearbyControlId, String categoryId, final AsyncHandler callback) {
		SnappiiApplication application = SnappiiApplication.getInstance();
		Location location = application.getLocation();
		Config config = SnappiiApplication.getConfig();

		// Paging starts at 0 with a page size of Integer.MAX_VALUE, 2147483647, so the whole list
		// is requested at once.
		RequestParams params = new RequestParams()
			.command("getBusinesses")
			.add("controlId", nearbyControlId)
			.add("appId", config.getAppId())
			.add("start", 0)
			.add("pageSize", Integer.MAX_VALUE);

		if (categoryId != null) {
			params.add("categoryId", categoryId);
		}
		if (location != null) {
			params.add("latitude", location.getLatitude())
					.add("longitude", location.getLongitude());
		}

		AsyncHandler handler = new BaseAsyncHandler<String>() {
			@Override
			public void onSuccess(String response) {

				try {
					List<Business> businesses = Business.getBusinessesFromXml(response).getBisnesses();
					callback.onSuccess(businesses);
				} catch (Exception e) {
					callback.onError(e);
				}
			}

			@Override
			public void onError(Exception exception) {
				callback.onError(exception);
			}
		};
		doSnappiiRequest(params, handler);
	}

	/**
	 * Loads deals from position start onwards, parsed from JSON into SDealValue objects.
	 */
	public void getNotifications(int start, final AsyncHandler callback) {
		Config cfg = SnappiiApplication.getConfig();
		RequestParams params = new RequestParams()
		.command("getDeals")
		.add("appId", cfg.getAppId())
		.add("start", start)
		.add("format", "json")
		.add("deviceId", Utils.getDeviceId());
		SnappiiApplication application = SnappiiApplication.getInstance();
		UserLoginInfo ulogin = application.getUserInfo();
		// This is an identity check against the shared EMPTY_USER object, so only a user other
		// than that sentinel adds loggedUserId.
		if (ulogin != UserLoginInfo.EMPTY_USER) {
			params.add("loggedUserId", ulogin.getID());
		}
		AsyncHandler handler = new BaseAsyncHandler<String>() {
			@Override
			public void onSuccess(String response) {
				List<SDealValue> dealsFromJson = SDealValue.getDealsFromJson(response);
				callback.onSuccess(dealsFromJson);
			}

			@Override
			public void onError(Exception exception) {
				callback.onError(exception);
			}
		};
		doSnappiiRequest(params, handler);
	}

	/**
	 * Loads the first 25 QR codes for the app state and device token given, parsing the XML reply
	 * by hand. The callback gets a list of QRCode objects or the failure.
	 */
	public void getQRCodes(Integer appDbId, final String deviceToken, final AsyncHandler callback) {
		Config config = SnappiiApplication.getConfig();
		String appState = config.getAppState();

		RequestParams params = new RequestParams()
			.command("getQRCodes")
			.add("appState", appState)
			.add("appDbId", appDbId)
			.add("deviceId", deviceToken)
			.add("start", 0)
			.add("pageSize", 25);

		try {
			doSnappiiRequest(params, new AsyncHandler<String>() {
				@Override
				public void onSuccess(String response) {
					try {
						DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
						// Entity references are left as reference nodes instead of being replaced
						// by their text.
						factory.setExpandEntityReferences(false);
						DocumentBuilder builder = factory.newDocumentBuilder();
						InputStream bin = new ByteArrayInputStream(response.getBytes());
						Document doc = builder.parse(bin);
						// Each qrCode element becomes one QRCode. Among its direct children, a tag
						// element sets the tag and a content element sets the content, both from
						// the first child's text, and other children are ignored.
						NodeList nodes = doc.getElementsByTagName("qrCode");
						final int len = nodes.getLength();
						List<QRCode> qrList = new ArrayList<>();
						for (int i = 0; i < len; i++) {
							QRCode qrCode = new QRCode();
							NodeList n = nodes.item(i).getChildNodes();
							final int len2 = n.getLength();
							for (int k = 0; k < len2; k++) {
								Node node = n.item(k);
								final String nodeName = node.getNodeName();
								if ("tag".equals(nodeName)) {
									qrCode.setTag(node.getFirstChild().getNodeValue());
								} else if ("content".equals(nodeName)) {
									qrCode.setContent(node.getFirstChild().getNodeValue());
								}
							}
							qrList.add(qrCode);
						}
						callback.onSuccess(qrList);
					} catch (Exception e) {
						callback.onError(e);
					}
				}

				@Override
				public void onError(Exception exception) {
					callback.onError(exception);

				}
			});
		} catch (Exception e) {
			callback.onError(e);
		}
	}

	/**
	 * Loads community questions from position start onwards and passes the parsed
	 * CommunityQuestionsResult to the handler.
	 */
	public void getQuestions(int start, final AsyncHandler handler) {
		Config config = SnappiiApplication.getConfig();
		RequestParams params = new RequestParams()
		.command("getQuestions")
		.add("appId", config.getAppId())
		.add("start", start);
		BaseAsyncHandler baseAsyncHandler = new BaseAsyncHandler<String>() {
			@Override
			public void onError(Exception exception) {
				handler.onError(exception);
			}

			@Override
			public void onSuccess(String response) {
				CommunityQuestionsResult questions = JsonResponseParser.parseQuestionsResult(response);
				handler.onSuccess(questions);
			}
		};
		doSnappiiRequest(params, baseAsyncHandler);
	}

	/**
	 * Blocking; returns only the link extracted from the JSON reply.
	 */
	public String getReportLink(String reportId) throws Exception {
		String response;
		RequestParams params = new RequestParams();
		params.command("getReportLink").add("reportId", reportId).add("format", "json");
		response = doSnappiiRequest(params);
		return JsonResponseParser.parseLinkResponse(response);
	}

	/**
	 * Loads the responses to one question; the XML reply is parsed into CommunityResponse objects.
	 */
	public void getResponses(int questionId, final AsyncHandler handler) {

		RequestParams params = new RequestParams()
				.command("getResponses")
				.add("questionId", questionId);

		BaseAsyncHandler baseAsyncHandler = new BaseAsyncHandler<String>() {
			@Override
			public void onError(Exception exception) {
				handler.onError(exception);
			}

			@Override
			public void onSuccess(String response) {

				List<CommunityResponse> responses = CommunityResponse.getResponsesFromXml(response);
				handler.onSuccess(responses);

			}
		};
		doSnappiiRequest(params, baseAsyncHandler);
	}

	/**
	 * Blocking; page is sent as the start position, and the raw JSON reply is returned.
	 */
	public String getReviews(String storeName, double latitude, double longitude, int page) throws SnappiiClientException {
		RequestParams params = new RequestParams()
				.add("cmd", "getReviews")
				.add("storeName", storeName)
				.add("storeType", "physical")
				.add("latitude", latitude)
				.add("longitude", longitude)
				.add("start", page)
				.add("format", "json");
		return doSnappiiRequest(params);
	}

	/**
	 * Web search for a name. The name is URL-encoded as UTF-8 before being placed into the search
	 * URL.
	 */
	public void getSiteFromGoogle(String name, final AsyncHandler callback) {
		String query = "";
		try {
			query = GoogleLocalSearch.getWebSearchUrl(URLEncoder.encode(name, Charsets.UTF_8.name()));
		} catch (Exception e) {
			Timber.e(e);
		}
		doGoogleSearch(callback, query, new GoogleLocalSearch.SearchResultParser() {
			@Override
			public List parse(String response) {
				return GoogleLocalSearch.getResultsByGoogleSearch(response);
			}
		});
	}

	public SyncCallResult getTaxAndShippingAmount(GetTaxAndShippingCommand command) {
		return executeCommand(command);
	}

	/**
	 * Same two modes as deleteSavedCard: a blocking result when handler is null, otherwise the raw
	 * reply forwarded to the handler and null returned.
	 */
	public SyncCallResult getUserCards(GetUserCardsCommand command, final AsyncHandler handler) {
		if (handler == null) {
			return executeCommand(command);
		}

		executeCommand(command, new BaseAsyncHandler<String>() {
			@Override
			public void onSuccess(String response) {
				handler.onSuccess(response);
			}

			@Override
			public void onError(Exception e) {
				handler.onError(e);
			}
		});
		return null;
	}

	public SyncCallResult makePayment(final MakePaymentCommand command) {
		return executeCommand(command);
	}

	/**
	 * Runs one stored write query. Add and update first upload any local media their values refer
	 * to, then send the row. Remove needs no upload. Any other query type is rejected. cfg,
	 * ownerId and appDbId are used only for the uploads; the list operation itself uses the
	 * application's current config.
	 */
	public DataSourceOperationResult performQuery(DataQueryBase query, Config cfg, Integer ownerId, int appDbId) throws SnappiiClientException, IOException {
		if (query instanceof AddDataQuery) {
			// uploadImages rewrites the query's own value map in place. The add that follows
			// therefore sends remote URLs in place of the local paths.
			uploadImages(query.getDataSourceId(), ((AddDataQuery) query).getValues(), cfg, ownerId, appDbId);
			return dataSourceAdd((AddDataQuery) query);
		} else if (query instanceof RemoveDataQuery) {
			return dataSourceRemove((RemoveDataQuery) query);
		} else if (query instanceof UpdateDataQuery) {
			uploadImages(query.getDataSourceId(), ((UpdateDataQuery) query).getNewValues(), cfg, ownerId, appDbId);
			return dataSourceUpdate((UpdateDataQuery) query);
		} else {
			throw new IllegalArgumentException("Invalid type of query");
		}
	}

	/**
	 * Sends recorded user actions asynchronously, with no caller callback. Results and errors are
	 * only handled by the handler defined below.
	 */
	public void postActions(String actionsString, int userId) {
		SnappiiApplication application = SnappiiApplication.getInstance();
		Config config = SnappiiApplication.getConfig();
		final String appId = config.getAppId();
		RequestParams params = new RequestParams()
			.command("postActions")
			.add("actions", actionsString)
			.add("appId", appId)
			.add("deviceId", Utils.getDeviceId())
			.add("userId", userId);
		// In preview mode an extra testedAppId parameter with a fixed value is added.
		if (application.isPreview()) {
			params.add("testedAppId", "CF61D289-B934-4024-ADB3-DAAB84CEF7F5");
		}
		doSnappiiRequest(params, new BaseAsyncHandler<String>() {

			@Override
			public void onError(Exception exception) {
				// Errors reported by the API are just logged. Every other exception goes to
				// BaseAsyncHandler's own onError.
				if (exception instanceof SnappiiApiException) {
					Timber.e("postActions:" + exception.getMessage());
				} else {
					super.onError(exception);
				}
			}

			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
			}
		});

	}

	/**
	 * The caller's callback receives the raw reply string unparsed.
	 */
	public void resendEmailConfirmation(final String email, final AsyncHandler callback) {
		Timber.d("resendConfirmation");
		Config config = SnappiiApplication.getConfig();

		RequestParams params = new RequestParams()
			.command("resendConfirmation")
			.add("deviceId", Utils.getDeviceId())
			.add("format", "json")
			.add("email", email)
			.add("appDbId", config.getAppDbId());

		doSnappiiRequest(params, callback);
	}

	public SyncCallResult saveCard(SaveCardRequest saveCardRequest) {
		return executeCommand(saveCardRequest);
	}

	/**
	 * With a null callback the call blocks and returns the response string. Otherwise it returns
	 * null, and errors thrown while starting go to callback.onError.
	 */
	public String scanCoupon(String qrCodeStr, String redeemStr, final AsyncHandler callback) {
		Config cfg = SnappiiApplication.getConfig();
		SnappiiApplication application = SnappiiApplication.getInstance();
		UserLoginInfo userLoginInfo = application.getUserInfo();
		RequestParams params = new RequestParams()
				.command("scanCoupon")
				.add("qrCodeId", qrCodeStr == null ? "" : qrCodeStr)
				.add("format", "json")
				.add("appDbId", cfg.getAppDbId())
				.add("deviceId", Utils.getDeviceId())
				.add("redeem", redeemStr)
				.add("userId", userLoginInfo.getId());

		if (callback == null) {
			SyncCallResult response = doSnappiiRequest(params, null);
			return SyncCallResult.getStringResult(response);
		}
		try {
			doSnappiiRequest(params, callback);
		} catch (Exception e) {
			callback.onError(e);
		}
		return null;
	}

	/**
	 * Asks the server to render the items as a PDF. When sendEmail is true the PDF is emailed and
	 * the raw reply is returned; otherwise the download link parsed from the reply is returned.
	 * User tags in the address and message are replaced with the current user's data first.
	 */
	public String sendDataItemsPDF(List<DatasourceItem> items, AdvancedControl control, String reportFileName, boolean sendEmail) throws Exception {
		String email = control.getEmailAddress();
		UserLoginInfo userInfo = SnappiiApplication.getInstance().getUserInfo();
		email = UserLoginInfo.replaceUserTags(email, userInfo);
		int emailFormat = control.getEmailFormat();
		// An email format of 0 falls back to the sharing format when the control has one. For
		// example, a format of 0 with a sharing format of 2 sends 2, while a format of 1 is kept.
		if (emailFormat == 0 && control.getEmailFormatForSharingFromApp().isPresent()) {
			emailFormat = (Integer) control.getEmailFormatForSharingFromApp().get();
		}
		RequestParams params = new RequestParams();

		params.command("sendDataItemsPDF")
			.add("appDbId", SnappiiApplication.getConfig().getAppDbId())
			.add("datasourceId", control.getDataSourceId())
			.add("email", email)
			.add("emailFormat", emailFormat)
			.add("sendEmail", sendEmail)
			.add("includeUserInfo", control.getIncludeUserInfoToShare())
			.add("format", "json");

		if (control.hasPdfReportTemplate()) {
			params.add("pdfReportTemplateId", control.getPdfReportTemplateId());
		}

		// A custom file name is sent only for emailed reports.
		if (StringUtils.isNotEmpty(reportFileName) && sendEmail) {
			params.add("reportFileName", reportFileName);
		}

		// The binding text must be valid JSON; Gson's parser throws on malformed input, which
		// aborts the call. The parsed value is sent as {"sharingBindings": parsed}.
		if (StringUtils.isNotBlank(control.getSharingBinding())) {
			JsonElement parsedJSON = new JsonParser().parse(control.getSharingBinding());
			JsonObject bindingData = new JsonObject();
			bindingData.add("sharingBindings", parsedJSON);
			params.add("bindingData", bindingData);
		}

		UserLoginInfo userLoginInfo = SnappiiApplication.getInstance().getUserInfo();
		if (userLoginInfo != null) {
			params.add("userId", userLoginInfo.getId());
		}
		if (StringUtils.isNotBlank(control.getSubject())) {
			params.add("subject", control.getSubject());
		}
		if (StringUtils.isNotBlank(control.getMessage())) {
			params.add("message", UserLoginInfo.replaceUserTags(control.getMessage(), userLoginInfo));
		}

		// Item data is built against the control's data source, so only that source's fields are
		// included.
		params.add("data", getDataItems(items, control.getDataSourceId()));

		String response = doSnappiiRequest(params);
		if (!sendEmail) {
			return JsonResponseParser.parseLinkResponse(response);
		}
		return response;
	}

	/**
	 * Submits filled PDF form data. Local image files are sent as multipart attachments, and their
	 * JSON values are replaced with the attachment names. With a callback the call is asynchronous
	 * and returns null; otherwise the blocking result is returned.
	 */
	public SyncCallResult submitPdfForm(String formId, String title, JsonArray data, DatasourceItem currentDataSourceItem, final com.solrafen.snappii.interfaces.AsyncHandler callback) {
		Config config = SnappiiApplication.getConfig();
		RequestParams params = new RequestParams()
			.command("pdfFormSubmit")
			.add("appDbId", config.getAppDbId())
			.add("appId", config.getAppId())
			.add("format", "json");
		params.add("userReportType", 0)
				.add("userId", SnappiiApplication.getInstance().getUserInfo().getId())
				.add("file", title);
		checkAndAddSubscriptionFlag(params);
		if (StringUtils.isNotBlank(formId)) {
			params.add("formId", formId);
		}
		// Attachment names are numbered in the order attachments occur, and only attached images
		// advance the counter.
		int index = 0;
		JsonArray amendedData = new JsonArray();
		for (JsonElement elem : data) {
			JsonObject jObj = elem.getAsJsonObject();
			// Only entries whose type is "image" are changed. Every other element is copied
			// unchanged into the new array.
			if (jObj.has("type")) {
				if (jObj.get("type").getAsString().equals("image")) {
					String value = elem.getAsJsonObject().get("value").getAsString();
					if (StringUtils.isNotEmpty(value)) {
						if (!value.startsWith("http")) {
							if (value.startsWith("file:")) {
								value = Uri.parse(value).getPath();
							}
							File attachedFile = new File(value);
							String filename = "AttachedFile" + String.valueOf(index++);

							params.add(filename, attachedFile);

							// This edits the element object itself, so the caller's data array
							// sees the new value as well.
							elem.getAsJsonObject().remove("value");
							elem.getAsJsonObject().addProperty("value", filename);
						}
					} else {
						// An image entry with an empty value is dropped from the submitted data
						// entirely.
						continue;
					}
				}
			}
			amendedData.add(elem);
		}
		JsonObject json = new JsonObject();
		json.add("data", amendedData);

		if (currentDataSourceItem != null) {
			// The current item's raw values are serialized with Gson and sent as currentItem
			// alongside the form data.
			json.add("currentItem", new Gson().toJsonTree(currentDataSourceItem.getRawValues()));
		}
		params.add("data", json);
		return doSnappiiRequest(params, callback);
	}

	/**
	 * Uploads a file of rows for bulk adding to a data source, with the column mapping sent as
	 * uploadTemplate. The request is issued only when a callback is given; the callback gets the
	 * raw reply.
	 */
	public void uploadDataToDatasource(SDataUploadValue uploadValue, final int datasourceId, final AsyncHandler callback) {
		String deviceId = Utils.getDeviceId();
		Config config = SnappiiApplication.getConfig();
		Timber.d("uploadDataToDatasource");
		RequestParams params;
		SnappiiApplication application = SnappiiApplication.getInstance();
		params = new RequestParams();
		params.command("listOperation");
		params.add("operation", "multipleadd");
		params.add("datasourceId", datasourceId);
		params.add("appDbId", config.getAppDbId());
		params.add("addType", uploadValue.getAddType());
		params.add("userId", application.getUserInfo().getId());
		params.add("deviceId", deviceId);
		params.add("info", getUserInfo());
		params.add("codeVersion", CODE_VERSION);
		params.add("file", new File(uploadValue.getLoadedPath()));
		try {
			// A mapping that cannot be encoded is only printed, and the file is then sent without
			// uploadTemplate.
			addDataMappingParam(params, uploadValue.getFieldsMapping());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (callback != null) {
			doSnappiiRequest(params, new BaseAsyncHandler<String>() {
				@Override
				public void onError(Exception exception) {
					callback.onError(exception);

				}

				@Override
				public void onSuccess(String response) {
					callback.onSuccess(response);
				}
			});
		}
	}

	/**
	 * Returns the URL where the content can be reached. Empty or null input and non-local URLs are
	 * returned unchanged, a path that is not a regular file gives null, and a local file is
	 * uploaded to AWS and replaced by its remote URL.
	 */
	public String uploadFileIfNeeded(String url, String userId, ContentType contentType, UploadProgressListener progressListener, Integer ownerId, int appDbId) throws NetworkException {
		if (StringUtils.isEmpty(url)) {
			return url;
		}
		if (!FileUtils.isLocalFile(url)) {
			return url;
		}
		// A "file:" URI is reduced to its path so File can open it.
		if (url.startsWith("file:")) {
			url = Uri.parse(url).getPath();
		}
		File file = new File(url);
		if (!file.isFile()) {
			Timber.e("Incorrect file path");
			return null;
		}
		String uuid = Utils.guid();
		String extension = FileUtils.getFileExtension(file);
		// The stored name is a new unique id plus the original extension. For example,
		// "/sdcard/pic.jpg" is stored as "<id>.jpg", and a file without an extension keeps just
		// the id.
		String resName = StringUtils.isNotBlank(extension) ? uuid + "." + extension : uuid;
		// String.valueOf turns a null ownerId into the text "null", which then becomes part of the
		// resource location.
		String ownerIdStr = String.valueOf(ownerId);
		AwsWrapper aws = AwsWrapper.get();
		String resourceUrl = aws.getResourceUrl(appDbId, ownerIdStr, contentType, userId, resName);
		URL amazonUrl = aws.uploadFile(resourceUrl, file, progressListener);

		Timber.d("amazon image url: %s", amazonUrl.toString());
		return amazonUrl.toString();
	}

	/**
	 * Uploads with the fixed user id "offline" and no progress listener. Network failures become
	 * IOException for the stored-query path.
	 */
	private String uploadFileOffline(String fileUrl, ContentType contentType, Integer ownerId, int appDbId) throws IOException {
		try {
			return uploadFileIfNeeded(fileUrl, "offline", contentType, null, ownerId, appDbId);
		} catch (NetworkException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Replaces local media paths in values with uploaded URLs, writing them back into the caller's
	 * map. An unknown data source is logged and nothing is uploaded.
	 */
	private void uploadImages(int dsId, Map<String, String> values,
							  Config config, Integer ownerId, int appDbId) throws IOException {
		DataSource ds = config.getDataSourceById(dsId);
		if (ds == null) {
			Timber.e("Unexpected datasource Datasource = %s", dsId);
			return;
		}
		for (Map.Entry<String, String> entry : values.entrySet()) {
			String fieldId = entry.getKey();
			Timber.d(fieldId);
			DataField field = ds.getFieldById(fieldId);
			// Values whose key is not a field of the data source are logged and left unchanged.
			if (field == null) {
				Timber.e("Unexpected datasource field Datasource=" + ds.getId() + " Field=" + fieldId);

				continue;
			}
			String type = field.getFieldType();
			ContentType contentType;
			// Field types other than image, video, audio and photoset map to UNKNOWN, and those
			// values are skipped without upload.
			switch (type) {
				case "image":
					contentType = ContentType.IMAGE;
					break;
				case "video":
					contentType = ContentType.VIDEO;
					break;
				case "audio":
					contentType = ContentType.AUDIO;
					break;
				case "photoset":
					contentType = ContentType.PHOTO_SET;
					break;
				default:
					contentType = ContentType.UNKNOWN;
					break;
			}
			if (ContentType.UNKNOWN.equals(contentType)) {
				continue;
			}

			String fileUrl = entry.getValue();
			String newValue;
			if (StringUtils.isEmpty(fileUrl)) {
				Timber.d("Uploading image value is empty");
				continue;
			}
			// A photoset value is a JSON array of photos and is handled item by item. Other media
			// is a single file URL.
			if (ContentType.PHOTO_SET.equals(contentType)) {
				newValue = uploadPhotoSet(fileUrl, ownerId, appDbId);
			} else {
				newValue = uploadFileOffline(fileUrl, contentType, ownerId, appDbId);
			}
			// A null result, from an empty photoset or a missing file, keeps the original value in
			// the map.
			if (newValue != null) {
				entry.setValue(newValue);
			}
		}

	}

	/**
	 * Uploads every local photo of a set and returns the set re-serialized as JSON. An empty set
	 * returns null, so the caller keeps its original value.
	 */
	private String uploadPhotoSet(String jsonArrayStr, Integer ownerId, int appDbId) throws IOException {
		List<SPhotoSetValue.PhotoItem> photoItemList = (List<SPhotoSetValue.PhotoItem>) (List) DataSourceUtils.createSPhotoSetValueForPhotoSetField(jsonArrayStr).getData();
		if (photoItemList.isEmpty()) {
			return null;
		}
		for (SPhotoSetValue.PhotoItem item : photoItemList) {
			String sval1 = item.getUrl();
			String newPath = uploadFileOffline(sval1, ContentType.PHOTO_SET, ownerId, appDbId);
			// Remote URLs come back unchanged from uploadFileOffline, so only photos that were
			// local get a new URL and a thumbnail.
			if (newPath != null && FileUtils.isLocalFile(sval1)) {
				item.setUrl(newPath);
				// The thumbnail URL is everything before the first "_orig" with "_thumb.jpg"
				// appended. For example, ".../abc_orig.jpg" gives ".../abc_thumb.jpg". A URL
				// without "_orig" keeps its whole text, so "x.jpg" gives "x.jpg_thumb.jpg".
				String tmbUrl = newPath.split("_orig")[0] + "_thumb.jpg";
				item.setThumbnail(tmbUrl);
			}
		}
		Gson g = new Gson();
		return g.toJson(photoItemList);
	}

	/**
	 * Checks the user's OAuth state for a data source. The text that parseVerifyOAuth extracts
	 * from the reply is delivered through onSuccess, not through onError.
	 */
	public void verifyOAuth(int dataSourceId, final AsyncHandler callback) {
		SnappiiApplication application = SnappiiApplication.getInstance();
		UserLoginInfo ulogin = application.getUserInfo();
		String deviceId = Utils.getDeviceId();
		RequestParams params = new RequestParams();
		params.add("cmd", "verifyOAuth");
		params.add("deviceId", deviceId);
		params.add("dataSourceId", dataSourceId);
		params.add("userId", ulogin.getId());
		params.add("format", "json");
		doSnappiiRequest(params, new AsyncHandler<String>() {
			@Override
			public void onSuccess(String response) {
				String error = JsonResponseParser.parseVerifyOAuth(response);
				callback.onSuccess(error);
			}

			@Override
			public void onError(Exception exception) {
				callback.onError(exception);
			}
		});
	}

}
