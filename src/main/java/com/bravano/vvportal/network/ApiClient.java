/*
 * Static client for the app's HTTP API, plus connectivity and cache-age checks. Each Volley-based
 * call builds a POST ParamsRequest from a URL, an error listener wrapping the caller's
 * ResultListener, a success listener that usually wraps it too, and a parameter set from
 * RequestParams. It tags the request when a tag is given and hands it to
 * MyApplication.instance.addToRequestQueue. The listener classes shown here call back into
 * deliverResponse and handleVolleyError, so replies and failures return through those two methods.
 * saveUserInfo, thirdUserLogin and bindPhoneNumber instead post through loopj clients to a handler
 * the caller supplies. The URL scheme and the download checks read shared flags on
 * MyApplication.instance.
 */
package com.bravano.vvportal.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.callback.ResultListener;
import com.bravano.vvportal.dao.LocalDataStore;
import com.bravano.vvportal.helper.BroadcastHelper;
import com.bravano.vvportal.logs.ErrorLogger;

import org.json.JSONException;

/**
 * Has no fields and only static members, so request state lives in the request objects and in
 * MyApplication.instance.
 */
public final class ApiClient {

	/**
	 * @return 0:unavailable 1:mobile 2:wifi
	 */
	public static int getNetworkType () {
		ConnectivityManager CM = (ConnectivityManager) MyApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = CM.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no active network, and this check both
		// yields 0 for that case and keeps getType from being called on null.
		if (networkInfo == null) return 0;
		else {
			int networkType = networkInfo.getType();
			if (networkType == ConnectivityManager.TYPE_WIFI)
				return 2;
			if (networkType == ConnectivityManager.TYPE_MOBILE)
				return 1;
			// Any other network type, such as ethernet or VPN, also maps to 0, so callers cannot
			// tell it apart from having no network; isConnected is not checked here, unlike in
			// isNetworkConnected.
			return 0;
		}
	}

	/**
	 * Pattern for the Volley request methods: the reply goes to TextResponseListener5 and failures
	 * go to ErrorResponseListener4, both built around the same listener, and nothing here waits
	 * for the reply.
	 */
	public static void getCategoryBook (int categoryId,int pageNumber,boolean isVideo,String tag,final ResultListener listener) {
		ParamsRequest request = new ParamsRequest(Request.Method.POST, "http://api.ebookhub.example/index.php/manager/data/getCategoryBook",
				new TextResponseListener5(listener), new ErrorResponseListener4(listener), RequestParams.buildCategoryParams(categoryId, pageNumber, isVideo));
		// A null or empty tag leaves the request untagged, so Volley's RequestQueue.cancelAll(tag)
		// cannot reach it.
		if (!TextUtils.isEmpty(tag)) request.setTag(tag);
		MyApplication.instance.addToRequestQueue(request);
	}

	/**
	 * Posts the fields from buildUserUpdate through a new loopj AsyncHttpClient rather than
	 * Volley; when that builder returns null nothing is sent and handler is never called, which
	 * the caller cannot detect because the method returns void.
	 */
	public static void saveUserInfo (int type,Object object,com.loopj.android.http.AsyncHttpResponseHandler handler) {
		com.loopj.android.http.RequestParams params = RequestParams.buildUserUpdate(type, object);
		if(params!=null){
			// useSsl picks https or http when the call is made, so toggling it affects only later
			// requests; the other methods that build a url variable read it the same way, while
			// the rest use a fixed http URL.
			String url = MyApplication.instance.useSsl ? "https://api.ebookhub.example/index.php/manager/data/saveUserInfo"
					: "http://api.ebookhub.example/index.php/manager/data/saveUserInfo";
			com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
			// The value 3 goes to the overall, response and connect timeout setters alike, so
			// changing one without the others leaves them out of step.
			client.setTimeout(3);
			client.setResponseTimeout(3);
			client.setConnectTimeout(3);
			client.post(url, params, handler);
		}
	}

	/**
	 * Same pattern as getCategoryBook; serialId, color and memberId reach buildSeriesParams in
	 * that order.
	 */
	public static void getSeriesBook (int serialId, String color, int memberId, String tag, final ResultListener listener) {
		ParamsRequest request = new ParamsRequest(Request.Method.POST, "http://api.ebookhub.example/index.php/manager/data/getSeriesBook",
				new TextResponseListener3(listener), new ErrorResponseListener2(listener), RequestParams.buildSeriesParams(serialId, color, memberId));
		if (!TextUtils.isEmpty(tag)) request.setTag(tag);
		MyApplication.instance.addToRequestQueue(request);
	}

	/**
	 * Shared error path for the error listeners shown here: it calls the listener's no-argument
	 * onSuccess, so the caller learns the request ended but gets neither the VolleyError nor any
	 * text, and then logs the error. A null listener is skipped and the error is still logged.
	 */
	public static void handleVolleyError (ResultListener listener,VolleyError error) {
		if(listener != null) listener.onSuccess();
		ErrorLogger.log(error);
	}

	/**
	 * Package-private entry used by the success listeners; it forwards to the private
	 * handleResponseText, so the listener classes never call that method directly.
	 */
	static void deliverResponse (ResultListener listener,String response) {
		handleResponseText(listener, response);
	}

	/**
	 * The reply goes to LogoutSuccessListener and failures go to ServiceInfoErrorListener;
	 * timeStamp, pageNumber and serviceId reach buildServiceParams in that order.
	 */
	public static void getServiceInfo (String tag,int timeStamp,int pageNumber,int serviceId,final ResultListener listener) {
		ParamsRequest request = new ParamsRequest(Request.Method.POST, "http://api.ebookhub.example/index.php/manager/data/getServiceInfo",
				new LogoutSuccessListener(listener), new ServiceInfoErrorListener(listener), RequestParams.buildServiceParams(timeStamp, pageNumber, serviceId));
		if (!TextUtils.isEmpty(tag)) request.setTag(tag);
		MyApplication.instance.addToRequestQueue(request);
	}

	/**
	 * messageTimeStamp is a long here while the timeStamp of getServiceInfo is an int; it is
	 * passed before pageNumber to buildTimeParams.
	 */
	public static void getMessage (String tag,int pageNumber,long messageTimeStamp,final ResultListener listener) {
		ParamsRequest request = new ParamsRequest(Request.Method.POST, "http://api.ebookhub.example/index.php/manager/data/getMessage",
				new MessageSuccessListener(listener), new MessageErrorListener(listener), RequestParams.buildTimeParams(messageTimeStamp, pageNumber));
		if (!TextUtils.isEmpty(tag)) request.setTag(tag);
		MyApplication.instance.addToRequestQueue(request);
	}

	public static void getPageData (String tag,int pageType,final ResultListener listener) {
		ParamsRequest request = new ParamsRequest(Request.Method.POST, "http://api.ebookhub.example/index.php/manager/data/getPageData",
				new RefreshSuccessListener(listener), new PageDataErrorListener(listener), RequestParams.buildPageParams(pageType));
		if (!TextUtils.isEmpty(tag)) request.setTag(tag);
		MyApplication.instance.addToRequestQueue(request);
	}

	/**
	 * Sends only the parameters from buildBaseParams and takes no request data from the caller.
	 */
	public static void getGuestUserId (String tag,final ResultListener listener) {
		ParamsRequest request = new ParamsRequest(Request.Method.POST, "http://api.ebookhub.example/index.php/manager/data/getGuestUserId",
				new TextResponseListener13(listener), new CodeErrorListener(listener), RequestParams.buildBaseParams());
		if (!TextUtils.isEmpty(tag)) request.setTag(tag);
		MyApplication.instance.addToRequestQueue(request);
	}

	/**
	 * seriesId arrives as a String, unlike the int serialId of getSeriesBook and getSeriesInfo.
	 */
	public static void getBookIdBySeries (String tag,final ResultListener listener,String seriesId) {
		ParamsRequest request = new ParamsRequest(Request.Method.POST, "http://api.ebookhub.example/index.php/manager/data/getBookIdBySeries",
				new TextResponseListener8(listener), new ErrorResponseListener8(listener), RequestParams.buildSeriesQueryParams(seriesId));
		if (!TextUtils.isEmpty(tag)) request.setTag(tag);
		MyApplication.instance.addToRequestQueue(request);
	}

	/**
	 * phoneId, account, bind and token reach buildLoginParams in that order; the reply goes to
	 * CodeSuccessListener and failures go to LogoutErrorListener.
	 */
	public static void releaseDevice (String tag,final ResultListener listener,String phoneId,String account,int bind, String token) {
		String url = MyApplication.instance.useSsl ? "https://api.ebookhub.example/index.php/manager/data/releaseDevice"
				: "http://api.ebookhub.example/index.php/manager/data/releaseDevice";
		ParamsRequest request = new ParamsRequest(Request.Method.POST, url,
				new CodeSuccessListener(listener), new LogoutErrorListener(listener), RequestParams.buildLoginParams(phoneId, account, bind, token));
		if (!TextUtils.isEmpty(tag)) request.setTag(tag);
		MyApplication.instance.addToRequestQueue(request);
	}

	/**
	 * The error listener also receives tag, account and bind, the same values used to build this
	 * request.
	 */
	public static void getCode (String tag,String account,int bind,final ResultListener listener) {
		String url = MyApplication.instance.useSsl ? "https://api.ebookhub.example/index.php/manager/data/getCode"
				: "http://api.ebookhub.example/index.php/manager/data/getCode";
		ParamsRequest request = new ParamsRequest(Request.Method.POST, url,
				new TextResponseListener9(listener), new ValidatedErrorListener1(listener,tag,account,bind), RequestParams.buildAccountActionParams(account,bind));
		if (!TextUtils.isEmpty(tag)) request.setTag(tag);
		MyApplication.instance.addToRequestQueue(request);
	}

	/**
	 * key is passed unchanged to buildKeywordParams; a null or empty key is not checked here.
	 */
	public static void searchByKeyWord (String tag, String key, final ResultListener listener) {
		ParamsRequest request = new ParamsRequest(Request.Method.POST, "http://api.ebookhub.example/index.php/manager/data/searchByKeyWord",
				new TextResponseListener7(listener), new ErrorResponseListener7(listener), RequestParams.buildKeywordParams(key));
		if (!TextUtils.isEmpty(tag)) request.setTag(tag);
		MyApplication.instance.addToRequestQueue(request);
	}

	/**
	 * buildTokenParams gets type then token; tag and listener serve only queueing and callbacks.
	 */
	public static void setToken (String type, String token, String tag,final ResultListener listener) {
		ParamsRequest request = new ParamsRequest(Request.Method.POST, "http://api.ebookhub.example/index.php/manager/data/setToken",
				new TextResponseListener2(listener), new ErrorResponseListener6(listener), RequestParams.buildTokenParams(type, token));
		if (!TextUtils.isEmpty(tag)) request.setTag(tag);
		MyApplication.instance.addToRequestQueue(request);
	}

	/**
	 * Posts to the same changePwd endpoint as changePasswordByToken but with buildPasswordParams
	 * over json, code and psd, and the error listener also gets those values and the tag.
	 */
	public static void changePassword(String tag, String json, String code, String psd, final ResultListener listener) {
		String url = MyApplication.instance.useSsl ? "https://api.ebookhub.example/index.php/manager/data/changePwd"
				: "http://api.ebookhub.example/index.php/manager/data/changePwd";
		ParamsRequest request = new ParamsRequest(Request.Method.POST,
				url, new TokenSuccessListener(listener),
				new ThirdLoginErrorListener(listener,tag,json,code,psd), RequestParams.buildPasswordParams(json,code,psd));
		if (!TextUtils.isEmpty(tag)) request.setTag(tag);
		MyApplication.instance.addToRequestQueue(request);
	}

	/**
	 * The parameter order changes on the way to buildBookNerfParams: bookId moves from second to
	 * last, giving needAll, jsonArr, sToken, isSub, bookId, so both lists must be kept in step
	 * when arguments are added.
	 */
	public static void getBookInfo(boolean needAll, int bookId, String jsonArr, String sToken, int isSub, String tag, final ResultListener listener) {
		ParamsRequest request = new ParamsRequest(Request.Method.POST, "http://api.ebookhub.example/index.php/manager/data/getBookInfo", new BookInfoSuccessListener(listener),
				new BookInfoErrorListener(listener), RequestParams.buildBookNerfParams(needAll, jsonArr, sToken, isSub, bookId));
		if (!TextUtils.isEmpty(tag)) request.setTag(tag);
		MyApplication.instance.addToRequestQueue(request);
	}

	/**
	 * Like getBookInfo without jsonArr and isSub; serialId comes before sToken in
	 * buildSeriesNerfParams.
	 */
	public static void getSeriesInfo(boolean needAll,int serialId,String sToken,String tag, final ResultListener listener) {
		ParamsRequest request = new ParamsRequest(Request.Method.POST, "http://api.ebookhub.example/index.php/manager/data/getSeriesInfo", new TextResponseListener1(listener),
				new ErrorResponseListener1(listener), RequestParams.buildSeriesNerfParams(needAll, serialId, sToken));
		if (!TextUtils.isEmpty(tag)) request.setTag(tag);
		MyApplication.instance.addToRequestQueue(request);
	}

	/**
	 * Compares the stored time of the last request of this type with now: type 4 expires after
	 * 300000 ms (5 minutes) and every other type after 3600000 ms (1 hour). For example, with type
	 * 4 stored 400000 ms ago the difference exceeds 300000 and the result is true, while type 2
	 * stored 400000 ms ago gives false. The test is strictly greater-than, so a difference of
	 * exactly the limit is not yet expired.
	 */
	public static boolean isCacheExpired(int type){
		long timeStamp = LocalDataStore.getInstance().getApiRequestTime(type);
		return System.currentTimeMillis() - timeStamp > (type == 4 ? 300000L : 3600000L);
	}

	/**
	 * Posts with loopj's SyncHttpClient, which runs the request on the calling thread and calls
	 * handler before post returns. The result only reports that params was non-null and a request
	 * was made, not whether the login worked; null params sends nothing and returns false.
	 */
	public static boolean thirdUserLogin(com.loopj.android.http.AsyncHttpResponseHandler handler,com.loopj.android.http.RequestParams params){
		boolean isOK = false;
		if(params!=null){
			String url = MyApplication.instance.useSsl ? "https://api.ebookhub.example/index.php/manager/data/thirdUserlogin"
					: "http://api.ebookhub.example/index.php/manager/data/thirdUserlogin";
			com.loopj.android.http.SyncHttpClient client = new com.loopj.android.http.SyncHttpClient();
			client.post(url, params, handler);
			isOK = true;
		}
		return isOK;
	}

	/**
	 * buildPayRequest takes code before account, the reverse of this method's parameters. The post
	 * is asynchronous, so true means only that it was sent and the outcome reaches handler later;
	 * null params returns false without contacting the server.
	 */
	public static boolean bindPhoneNumber(String account, String code, com.loopj.android.http.AsyncHttpResponseHandler handler){
		boolean isOK = false;
		com.loopj.android.http.RequestParams params = RequestParams.buildPayRequest(code, account);
		if(params!=null){
			String url = MyApplication.instance.useSsl ? "https://api.ebookhub.example/index.php/manager/data/bindPN"
					: "http://api.ebookhub.example/index.php/manager/data/bindPN";
			com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
			client.post(url, params, handler);
			isOK = true;
		}
		return isOK;
	}

	/**
	 * Logs the throwable and always returns false, so a boolean callback can end with return
	 * handleNetworkError(t).
	 */
	public static boolean handleNetworkError(Throwable t) {
		ErrorLogger.log(t);
		return false;
	}

	/**
	 * Success path for replies: with a listener, the raw text goes unparsed to its onFailure
	 * method; with no listener, the text is still run through
	 * ApiResponseParser.checkSimpleResponse, and a JSONException from malformed text is logged
	 * rather than thrown.
	 */
	private static void handleResponseText(ResultListener listener,String responseText) {
		// The if has no braces: its body is the whole try/catch statement and the else pairs with
		// this if, so exactly one branch runs.
		if(listener==null)
			try { ApiResponseParser.checkSimpleResponse(responseText); }
			catch (JSONException e) { ErrorLogger.log(e);}
		else listener.onFailure(responseText);
	}

	/**
	 * currentUserId goes to buildEntryParams; the reply and errors go to LoginSuccessListener and
	 * LoginErrorListener.
	 */
	public static void getSignedList (String tag,int currentUserId, final ResultListener listener) {
		ParamsRequest request = new ParamsRequest(Request.Method.POST, "http://api.ebookhub.example/index.php/manager/data/getSignedList",
				new LoginSuccessListener(listener), new LoginErrorListener(listener), RequestParams.buildEntryParams(currentUserId));
		if (!TextUtils.isEmpty(tag)) request.setTag(tag);
		MyApplication.instance.addToRequestQueue(request);
	}

	/**
	 * Takes no request data from the caller; the parameters come from buildUserParams alone.
	 */
	public static void getCategory(String tag, final ResultListener listener) {
		ParamsRequest request = new ParamsRequest(Request.Method.POST, "http://api.ebookhub.example/index.php/manager/data/getCategory",
				new TextResponseListener4(listener), new ErrorResponseListener3(listener), RequestParams.buildUserParams());
		if (!TextUtils.isEmpty(tag)) request.setTag(tag);
		MyApplication.instance.addToRequestQueue(request);
	}

	/**
	 * orderNo is the only value from the caller and goes to buildOrderParams; callbacks go through
	 * NicknameSuccessListener and NicknameErrorListener.
	 */
	public static void alipaySuccess(String orderNo, String tag, final ResultListener listener) {
		ParamsRequest request = new ParamsRequest(Request.Method.POST, "http://api.ebookhub.example/index.php/manager/data/alipaySuccess",
				new NicknameSuccessListener(listener), new NicknameErrorListener(listener), RequestParams.buildOrderParams(orderNo));
		if (!TextUtils.isEmpty(tag)) request.setTag(tag);
		MyApplication.instance.addToRequestQueue(request);
	}

	/**
	 * Sends json and code through buildAccountCodeParams and also hands tag, json and code to the
	 * error listener.
	 */
	public static void verifyCode(String tag, String json, String code, final ResultListener listener) {
		String url = MyApplication.instance.useSsl ? "https://api.ebookhub.example/index.php/manager/data/verifyCode"
				: "http://api.ebookhub.example/index.php/manager/data/verifyCode";
		ParamsRequest request = new ParamsRequest(Request.Method.POST, url,
				new TextResponseListener10(listener), new ValidatedErrorListener2(listener,tag,json,code), RequestParams.buildAccountCodeParams(json, code));
		if (!TextUtils.isEmpty(tag)) request.setTag(tag);
		MyApplication.instance.addToRequestQueue(request);
	}

	/**
	 * payType, typeVal and rechargeId reach buildItemParams in that order; callbacks use
	 * PasswordSuccessListener and PasswordErrorListener.
	 */
	public static void alipay(String tag, String payType, String typeVal, String rechargeId, final ResultListener listener) {
		ParamsRequest request = new ParamsRequest(Request.Method.POST, "http://api.ebookhub.example/index.php/manager/data/alipay",
				new PasswordSuccessListener(listener), new PasswordErrorListener(listener), RequestParams.buildItemParams(payType, typeVal, rechargeId));
		if (!TextUtils.isEmpty(tag)) request.setTag(tag);
		MyApplication.instance.addToRequestQueue(request);
	}

	/**
	 * True only on a mobile connection (type 1) when the user is not logged in or is not a guest.
	 * For example, mobile with loggedIn and guest both true gives false, mobile while logged out
	 * gives true, and wifi gives false in every case.
	 */
	public static boolean isDownloadAllowed(){
		return (getNetworkType() == 1) && (!MyApplication.instance.loggedIn || !MyApplication.instance.guest);
	}

	/**
	 * Logs the error before notifying, the reverse order of handleVolleyError, calls the
	 * listener's onSuccess when the listener is non-null, and always returns false.
	 */
	public static boolean handleErrorResponse (ResultListener listener, VolleyError error) {
		ErrorLogger.log(error);
		if (listener != null) listener.onSuccess();
		return false;
	}

	/**
	 * ReadMessageSuccessListener ignores the reply and does not hold listener, so listener is
	 * reached only through the error path.
	 */
	public static void readMessage(String tag, int messageId, final ResultListener listener) {
		ParamsRequest request = new ParamsRequest(Request.Method.POST, "http://api.ebookhub.example/index.php/manager/data/readMessage",
				new ReadMessageSuccessListener(), new ReadMessageErrorListener(listener), RequestParams.buildMessageParams(messageId));
		if (!TextUtils.isEmpty(tag)) request.setTag(tag);
		MyApplication.instance.addToRequestQueue(request);
	}

	/**
	 * The parameters come from buildSessionParams alone; the reply goes to TextResponseListener6.
	 */
	public static void getKeyword(String tag, final ResultListener listener) {
		ParamsRequest request = new ParamsRequest(Request.Method.POST, "http://api.ebookhub.example/index.php/manager/data/getKeyword",
				new TextResponseListener6(listener), new ErrorResponseListener5(listener), RequestParams.buildSessionParams());
		if (!TextUtils.isEmpty(tag)) request.setTag(tag);
		MyApplication.instance.addToRequestQueue(request);
	}

	/**
	 * Posts to the active endpoint with key as the only value from the caller;
	 * ActivateSuccessListener and ActivateErrorListener route the result through deliverResponse
	 * and handleVolleyError.
	 */
	public static void activate(String tag, String key, final ResultListener listener) {
		ParamsRequest request = new ParamsRequest(Request.Method.POST, "http://api.ebookhub.example/index.php/manager/data/active",
				new ActivateSuccessListener(listener), new ActivateErrorListener(listener), RequestParams.buildCodeParams(key));
		if (!TextUtils.isEmpty(tag)) request.setTag(tag);
		MyApplication.instance.addToRequestQueue(request);
	}

	/**
	 * json and code go to buildAccountPasswordParams, and the error listener also keeps tag, json
	 * and code.
	 */
	public static void regist(String tag, String json, String code, final ResultListener listener) {
		String url = MyApplication.instance.useSsl ? "https://api.ebookhub.example/index.php/manager/data/regist"
				: "http://api.ebookhub.example/index.php/manager/data/regist";
		ParamsRequest request = new ParamsRequest(Request.Method.POST, url,
				new TextResponseListener11(listener), new ValidatedErrorListener3(listener,tag,json,code), RequestParams.buildAccountPasswordParams(json, code));
		if (!TextUtils.isEmpty(tag)) request.setTag(tag);
		MyApplication.instance.addToRequestQueue(request);
	}

	/**
	 * When isDownloadAllowed is true it also sends the sendNetNoWifi broadcast, so each true
	 * result triggers one broadcast and a false result sends nothing.
	 */
	public static boolean refreshIfDownloadAllowed(){
		boolean refresh = isDownloadAllowed();
		if(refresh){
			BroadcastHelper.sendNetNoWifi();
		}
		return refresh;
	}

	/**
	 * Unlike getNetworkType, this requires isConnected, so a network that exists but is not
	 * connected counts as offline here even though getNetworkType may still report its type.
	 */
	public static boolean isNetworkConnected(){
		ConnectivityManager cm = (ConnectivityManager) MyApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * lastId goes to buildNewsParams; the reply goes through NewsLikeSuccessListener to
	 * deliverResponse.
	 */
	public static void saveNewsLikeCount(String tag, int lastId, final ResultListener listener) {
		ParamsRequest request = new ParamsRequest(Request.Method.POST, "http://api.ebookhub.example/index.php/manager/data/saveNewsLikeCnt",
				new NewsLikeSuccessListener(listener), new NewsLikeErrorListener(listener), RequestParams.buildNewsParams(lastId));
		if (!TextUtils.isEmpty(tag)) request.setTag(tag);
		MyApplication.instance.addToRequestQueue(request);
	}

	/**
	 * Sends only buildDefaultParams; the error listener also receives tag.
	 */
	public static void logout(String tag, final ResultListener listener) {
		String url = MyApplication.instance.useSsl ? "https://api.ebookhub.example/index.php/manager/data/logout"
				: "http://api.ebookhub.example/index.php/manager/data/logout";
		ParamsRequest request = new ParamsRequest(Request.Method.POST, url,
				new PhoneSuccessListener(listener), new PhoneErrorListener(listener,tag), RequestParams.buildDefaultParams());
		if (!TextUtils.isEmpty(tag)) request.setTag(tag);
		MyApplication.instance.addToRequestQueue(request);
	}

	/**
	 * Shares the changePwd URL with changePassword but sends buildLoginPasswordParams over json
	 * and code, with no psd argument.
	 */
	public static void changePasswordByToken(String tag, String json, String code, final ResultListener listener) {
		String url = MyApplication.instance.useSsl ? "https://api.ebookhub.example/index.php/manager/data/changePwd"
				: "http://api.ebookhub.example/index.php/manager/data/changePwd";
		ParamsRequest request = new ParamsRequest(Request.Method.POST,
				url, new TextResponseListener12(listener),
				new ValidatedErrorListener4(listener,tag,json,code), RequestParams.buildLoginPasswordParams(json,code));
		if (!TextUtils.isEmpty(tag)) request.setTag(tag);
		MyApplication.instance.addToRequestQueue(request);
	}

	/**
	 * Uses buildPlainParams with no data from the caller; the error listener also receives tag.
	 */
	public static void getUserInfo(String tag, final ResultListener listener) {
		String url = MyApplication.instance.useSsl ? "https://api.ebookhub.example/index.php/manager/data/getUserInfo"
				: "http://api.ebookhub.example/index.php/manager/data/getUserInfo";
		ParamsRequest request = new ParamsRequest(Request.Method.POST, url,
				new ProfileSuccessListener(listener),
				new ProfileErrorListener(listener,tag), RequestParams.buildPlainParams());
		if (!TextUtils.isEmpty(tag)) request.setTag(tag);
		MyApplication.instance.addToRequestQueue(request);
	}

	/**
	 * json and code go to buildAccountLoginParams; BindErrorListener also gets tag, json and code.
	 */
	public static void login(String tag, String json, String code, final ResultListener listener) {
		String url = MyApplication.instance.useSsl ? "https://api.ebookhub.example/index.php/manager/data/login"
				: "http://api.ebookhub.example/index.php/manager/data/login";
		ParamsRequest request = new ParamsRequest(Request.Method.POST, url,
				new BindSuccessListener(listener), new BindErrorListener(listener,tag,json,code), RequestParams.buildAccountLoginParams(json, code));
		if (!TextUtils.isEmpty(tag)) request.setTag(tag);
		MyApplication.instance.addToRequestQueue(request);
	}

	/**
	 * Uses buildFreeParams with no data from the caller, on the scheme chosen by useSsl.
	 */
	public static void getConsumptionRecord(String tag, final ResultListener listener){
		String url = MyApplication.instance.useSsl ? "https://api.ebookhub.example/index.php/manager/data/consumptionRecord"
				: "http://api.ebookhub.example/index.php/manager/data/consumptionRecord";
		ParamsRequest request = new ParamsRequest(Request.Method.POST, url,
				new AvatarSuccessListener(listener), new AvatarErrorListener(listener,tag), RequestParams.buildFreeParams());
		if (!TextUtils.isEmpty(tag)) request.setTag(tag);
		MyApplication.instance.addToRequestQueue(request);
	}

	/**
	 * The parameters come from buildGuestParams; the two callbacks end in deliverResponse or
	 * handleVolleyError.
	 */
	public static void getCompanyInfo(String tag, final ResultListener listener) {
		ParamsRequest request = new ParamsRequest(Request.Method.POST, "http://api.ebookhub.example/index.php/manager/data/getCompanyInfo",
				new CompanyInfoSuccessListener(listener), new CompanyInfoErrorListener(listener), RequestParams.buildGuestParams());
		if (!TextUtils.isEmpty(tag)) request.setTag(tag);
		MyApplication.instance.addToRequestQueue(request);
	}

	/**
	 * The parameters come from buildCatalogParams; the two callbacks end in deliverResponse or
	 * handleVolleyError.
	 */
	public static void getAppInfo(String tag, final ResultListener listener) {
		ParamsRequest request = new ParamsRequest(Request.Method.POST, "http://api.ebookhub.example/index.php/manager/data/getAppInfo",
				new AppInfoSuccessListener(listener), new AppInfoErrorListener(listener), RequestParams.buildCatalogParams());
		if (!TextUtils.isEmpty(tag)) request.setTag(tag);
		MyApplication.instance.addToRequestQueue(request);
	}
}
