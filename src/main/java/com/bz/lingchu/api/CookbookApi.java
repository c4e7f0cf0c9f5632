/*
 * Builds requests for the server's mobile API and hands them to BaseApi to send. Most methods put
 * their arguments into a JSONObject, turn it into a string under the single form field paramJson,
 * and pass the RequestParams, a relative endpoint path and the caller's AsyncHttpResponseHandler
 * to BaseApi.postWithParams. getColumnList and getCertifyImageModel use BaseApi.post with no
 * parameters, and getVersionInfo uses BaseApi.get. Methods that upload images first switch
 * RequestParams to a repeatable, non-streamed multipart body and add a "files" array. No state is
 * shared between calls, and each result reaches the caller only through the handler.
 */
package com.bz.lingchu.api;

import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * There are no fields, so calls don't affect each other. Every method returns as soon as BaseApi
 * has the request, and success or failure is reported later through the handler the caller
 * supplied.
 */
public class CookbookApi {
	/**
	 * Asks for one page of cookbooks by authorId. A userId of -1 means there is no viewer, and the
	 * field is left out. For example, userId -1, authorId 7, pageSize 10 and pageIndex 1 give an
	 * object holding authorId 7, pageSize 10 and pageIndex 1, with no userId key.
	 */
	public static void getCookbookListOfUser(int userId, int authorId, int pageSize,
			int pageIndex, AsyncHttpResponseHandler asyncHttpResponseHandler)
			throws JSONException {
		JSONObject paramJson = new JSONObject();
		if (userId != -1)
			paramJson.put("userId", userId);
		paramJson.put("authorId", authorId);
		paramJson.put("pageSize", pageSize);
		paramJson.put("pageIndex", pageIndex);
		RequestParams params = new RequestParams();
		// The server gets the whole JSON object as one string in the form field paramJson, not as
		// separate form fields. Every paramJson-based method below uses the same scheme.
		params.put("paramJson", paramJson.toString());

		BaseApi.postWithParams("mobileapi/getCookbookListofUser", params,
				asyncHttpResponseHandler);
	}

	/**
	 * Sends the same score, stability and content fields as commentCookbook but has no tag and no
	 * image upload, and it posts to the match-comment endpoint. userId is always sent here, even
	 * when it is -1.
	 */
	public static void commentMatchCookbook(int userId, int cookId, int score,
			int stability, String content,
			AsyncHttpResponseHandler asyncHttpResponseHandler)
			throws JSONException {
		JSONObject paramJson = new JSONObject();
		paramJson.put("userId", userId);
		paramJson.put("cookId", cookId);
		paramJson.put("score", score);
		paramJson.put("stability", stability);
		paramJson.put("content", content);
		RequestParams params = new RequestParams();
		params.put("paramJson", paramJson.toString());
		BaseApi.postWithParams("mobileapi/commentMatchCookBook", params,
				asyncHttpResponseHandler);
	}

	/**
	 * 点评菜谱（可附带图片）
	 * 
	 * @param userId
	 * @param cookId
	 * @param score
	 * @param stability
	 * @param content
	 * @param tag
	 * @param file
	 * @param asyncHttpResponseHandler
	 * @throws FileNotFoundException
	 * @throws JSONException
	 */

	public static void commentCookbook(int userId, int cookId, int score,
			int stability, String content, String tag, File[] file,
			AsyncHttpResponseHandler asyncHttpResponseHandler)
			throws FileNotFoundException, JSONException {
		// file must be a non-null array because its length is read. An empty array skips the
		// multipart setup and sends a plain form. A repeatable entity lets the library resend the
		// body on a retry. Turning off the JSON streamer keeps the body as multipart form data, so
		// the files and paramJson travel as separate parts.
		RequestParams params = new RequestParams();
		if (file.length > 0) {
			params.setHttpEntityIsRepeatable(true);
			params.setUseJsonStreamer(false);
			params.put("files", file);
		}
		JSONObject paramJson = new JSONObject();
		paramJson.put("userId", userId);
		paramJson.put("cookId", cookId);
		paramJson.put("score", score);
		paramJson.put("stability", stability);
		paramJson.put("content", content);
		paramJson.put("tag", tag);
		// The JSON string goes in after any files, as a text part of the same multipart body.
		params.put("paramJson", paramJson.toString());
		BaseApi.postWithParams("mobileapi/commentCookBook", params,
				asyncHttpResponseHandler);
	}

	/**
	 * 获取吐槽区的圈子列表
	 * 
	 * @param columnId
	 * @param pageIndex
	 * @param pageSize
	 * @param asyncHttpResponseHandler
	 * @throws JSONException
	 */

	public static void getColumnPostList(int columnId, int pageIndex,
			int pageSize, AsyncHttpResponseHandler asyncHttpResponseHandler)
			throws JSONException {
		// The parameter order here is columnId, pageIndex, pageSize. getCookCommentsByTag and
		// others take pageSize before pageIndex, so callers passing plain ints by position must
		// match each signature.
		JSONObject paramJson = new JSONObject();
		paramJson.put("columnId", columnId);
		paramJson.put("pageIndex", pageIndex);
		paramJson.put("pageSize", pageSize);
		RequestParams params = new RequestParams();
		params.put("paramJson", paramJson.toString());
		BaseApi.postWithParams("mobileapi/getColumnPostList", params,
				asyncHttpResponseHandler);

	}

	/**
	 * 点评列表（区分菜谱）
	 * 
	 * @param cookId
	 * @param pageSize
	 * @param pageIndex
	 * @param tag
	 * @param asyncHttpResponseHandler
	 * @throws JSONException
	 */

	public static void getCookCommentsByTag(int cookId, int pageSize,
			int pageIndex, String tag,
			AsyncHttpResponseHandler asyncHttpResponseHandler)
			throws JSONException {
		// tag is passed through as given and limits the comment list on the server side. A null
		// tag leaves the key out, because org.json's put with a null value removes the key.
		JSONObject paramJson = new JSONObject();
		paramJson.put("cookId", cookId);
		paramJson.put("pageSize", pageSize);
		paramJson.put("pageIndex", pageIndex);
		paramJson.put("tag", tag);
		RequestParams params = new RequestParams();
		params.put("paramJson", paramJson.toString());
		BaseApi.postWithParams("mobileapi/getCookCommentsByTag", params,asyncHttpResponseHandler);
	}

	/**
	 * 检索菜谱列表
	 * 
	 * @param userId
	 * @param asyncHttpResponseHandler
	 * @throws JSONException
	 */
	public static void getCookbookList(int userId, int pageSize, int pageIndex,
			List<HashMap<String, String>> columnList, List<String> keyList,
			AsyncHttpResponseHandler asyncHttpResponseHandler)
			throws JSONException {
		// Only userId -1 is treated as "no user". Any other value, including 0, is sent as a
		// number.
		JSONObject paramJson = new JSONObject();
		if (userId != -1)
			paramJson.put("userId", userId);
		paramJson.put("pageSize", pageSize);
		paramJson.put("pageIndex", pageIndex);
		// keyList and columnList are parallel. Entry i of keyList names both the JSON field and
		// the key looked up in map i of columnList, so columnList needs at least as many entries
		// as keyList. For example, keyList ["taste"] with columnList [{taste: "spicy"}] adds
		// "taste":"spicy". A map without that key yields null, so no field is added. If the same
		// key appears twice, the later entry wins.
		for (int i = 0; i < keyList.size(); i++) {
			paramJson
					.put(keyList.get(i), columnList.get(i).get((keyList.get(i))));
		}

		RequestParams params = new RequestParams();
		params.put("paramJson", paramJson.toString());
		BaseApi.postWithParams("mobileapi/getCookbookList", params,
				asyncHttpResponseHandler);
	}

	public static void getUserDetail(int requestUserId, int detailUserId,
			AsyncHttpResponseHandler asyncHttpResponseHandler)
			throws JSONException {
		// Both ids are sent unchanged. Unlike the list methods there is no -1 check, so -1 goes to
		// the server as a number.
		JSONObject paramJson = new JSONObject();
		paramJson.put("requestUserId", requestUserId);
		paramJson.put("detailUserId", detailUserId);
		RequestParams params = new RequestParams();
		params.put("paramJson", paramJson.toString());

		BaseApi.postWithParams("mobileapi/getUserDetail", params,
				asyncHttpResponseHandler);
	}

	public static void collectCookbook(int userId, int cookId,
			Boolean collectFlg, AsyncHttpResponseHandler asyncHttpResponseHandler)
			throws JSONException {
		// collectFlg is a boxed Boolean that becomes a JSON true or false, and one endpoint
		// handles both collecting and removing. A null flag leaves the key out.
		JSONObject paramJson = new JSONObject();
		paramJson.put("userId", userId);
		paramJson.put("cookId", cookId);
		paramJson.put("collectFlg", collectFlg);
		RequestParams params = new RequestParams();
		params.put("paramJson", paramJson.toString());
		BaseApi.postWithParams("mobileapi/collectCookBook", params,
				asyncHttpResponseHandler);

	}

	/**
	 * 评论圈子
	 * 
	 * @param userId
	 * @param postId
	 * @param content
	 * @param asyncHttpResponseHandler
	 * @throws JSONException
	 */
	public static void saveComment(int userId, int postId, String content,
			AsyncHttpResponseHandler asyncHttpResponseHandler)
			throws JSONException {
		// Posts a text comment on a post identified by postId. There are no files, so the body
		// stays a plain form.
		JSONObject paramJson = new JSONObject();
		paramJson.put("userId", userId);
		paramJson.put("postId", postId);
		paramJson.put("content", content);
		RequestParams params = new RequestParams();
		params.put("paramJson", paramJson.toString());
		BaseApi.postWithParams("mobileapi/saveComment", params,
				asyncHttpResponseHandler);
	}

	/**
	 * 报名提交菜谱
	 * 
	 * @param userId
	 * @param matchId
	 * @param cookName
	 * @param sellingPoints
	 * @param cookStyle
	 * @param cookMethod
	 * @param taste
	 * @param prepareTime
	 * @param cookTime
	 * @param materialPrize
	 * @param checkPoints
	 * @param materialArray
	 * @param file
	 * @param cookProcedures
	 * @param asyncHttpResponseHandler
	 * @throws JSONException
	 * @throws FileNotFoundException
	 */
	public static void saveMatchCookbook(int userId, int matchId,
			String cookName, String sellingPoints, String cookStyle,
			String cookMethod, String taste, int prepareTime, int cookTime,
			float materialPrize, int checkPoints, JSONArray materialArray,
			File[] file, ArrayList cookProcedures,
			AsyncHttpResponseHandler asyncHttpResponseHandler)
			throws FileNotFoundException, JSONException {
		// Same multipart rule as commentCookbook: file must be non-null, and an empty array sends
		// a plain form without the "files" part.
		RequestParams params = new RequestParams();
		if (file.length > 0) {
			params.setHttpEntityIsRepeatable(true);
			params.setUseJsonStreamer(false);
			params.put("files", file);
		}
		JSONObject paramJson = new JSONObject();
		paramJson.put("userId", userId);
		paramJson.put("matchId", matchId);
		paramJson.put("cookName", cookName);
		paramJson.put("sellingPoints", sellingPoints);
		paramJson.put("cookStyle", cookStyle);
		paramJson.put("cookMethod", cookMethod);
		paramJson.put("taste", taste);
		paramJson.put("prepareTime", prepareTime);
		paramJson.put("cookTime", cookTime);
		// materialPrize is a float that widens to double in put, so the JSON may carry the widened
		// digits. For example, 1.1f is sent as 1.100000023841858.
		paramJson.put("materialPrize", materialPrize);
		paramJson.put("checkPoints", checkPoints);
		// materialArray is nested as a real JSON array inside paramJson, not as a string.
		paramJson.put("materials", materialArray);
		// cookProcedures goes in as its own form field next to paramJson, encoded by RequestParams
		// rather than by org.json. This is the only data in this method kept outside the JSON
		// object.
		params.put("cookProcedures", cookProcedures);
		params.put("paramJson", paramJson.toString());
		BaseApi.postWithParams("mobileapi/saveMatchCookBook", params,
				asyncHttpResponseHandler);

	}

	/**
	 * 在我的圈子发表帖子
	 * 
	 * @param userId
	 * @param columnId
	 * @param content
	 * @param file
	 * @param asyncHttpResponseHandler
	 * @throws JSONException
	 * @throws FileNotFoundException
	 */

	public static void savePost(int userId, int columnId, String content,File[] file,
			AsyncHttpResponseHandler asyncHttpResponseHandler)
			throws FileNotFoundException, JSONException {
		// Attaches images for a new post under "files" when the array is non-empty. file must not
		// be null.
		RequestParams params = new RequestParams();
		if (file.length > 0) {
			params.setHttpEntityIsRepeatable(true);
			params.setUseJsonStreamer(false);
			params.put("files", file);
		}
		JSONObject paramJson = new JSONObject();
		paramJson.put("userId", userId);
		paramJson.put("columnId", columnId);
		paramJson.put("content", content);
		params.put("paramJson", paramJson.toString());
		BaseApi.postWithParams("mobileapi/savePost", params,
				asyncHttpResponseHandler);

	}

	/**
	 * 获取用于购买菜谱组织清单
	 * 
	 * @param cookId
	 * @param asyncHttpResponseHandler
	 * @throws JSONException
	 */

	public static void getCookMaterialList(int cookId,
			AsyncHttpResponseHandler asyncHttpResponseHandler)
			throws JSONException {
		// Only cookId is sent. The handler receives whatever material list the endpoint returns
		// for it.
		JSONObject paramJson = new JSONObject();
		paramJson.put("cookId", cookId);
		RequestParams params = new RequestParams();
		params.put("paramJson", paramJson.toString());
		BaseApi.postWithParams("mobileapi/getCookMaterialList", params,
				asyncHttpResponseHandler);
	}

	/**
	 * 修改用户密码
	 * 
	 * @param userId
	 * @param oldPwd
	 * @param newPwd
	 * @param asyncHttpResponseHandler
	 * @throws JSONException
	 */
	public static void updatePasswd(int userId, String oldPwd, String newPwd,
			AsyncHttpResponseHandler asyncHttpResponseHandler)
			throws JSONException {
		// The Java parameter names differ from the JSON keys, which are oldPasswd and newPasswd.
		// Both passwords go inside paramJson as given, and the endpoint path ends in ".action"
		// exactly as written.
		JSONObject paramJson = new JSONObject();
		paramJson.put("userId", userId);
		paramJson.put("oldPasswd", oldPwd);
		paramJson.put("newPasswd", newPwd);
		RequestParams params = new RequestParams();
		params.put("paramJson", paramJson.toString());
		BaseApi.postWithParams("mobileapi/updatePasswd.action", params,
				asyncHttpResponseHandler);
	}

	/**
	 * 提交菜谱
	 * 
	 * @param userId
	 * @param cookName
	 * @param sellingPoints
	 * @param cookStyle
	 * @param cookMethod
	 * @param taste
	 * @param prepareTime
	 * @param cookTime
	 * @param materialPrize
	 * @param checkPoints
	 * @param materialArray
	 * @param file
	 * @param cookProcedures
	 * @param asyncHttpResponseHandler
	 * @throws JSONException
	 * @throws FileNotFoundException
	 */

	public static void saveCookbook(int userId, String cookName,
			String sellingPoints, String cookStyle, String cookMethod,
			String taste, int prepareTime, int cookTime, float materialPrize,
			int checkPoints, JSONArray materialArray, File[] file,
			ArrayList cookProcedures,
			AsyncHttpResponseHandler asyncHttpResponseHandler)
			throws FileNotFoundException, JSONException {
		// Builds the same body as saveMatchCookbook without matchId, and posts to a different
		// endpoint. The same rules apply: file must be non-null, materialPrize is widened to
		// double, and cookProcedures is a separate form field.
		RequestParams params = new RequestParams();
		if (file.length > 0) {
			params.setHttpEntityIsRepeatable(true);
			params.setUseJsonStreamer(false);
			params.put("files", file);
		}
		JSONObject paramJson = new JSONObject();
		paramJson.put("userId", userId);
		paramJson.put("cookName", cookName);
		paramJson.put("sellingPoints", sellingPoints);
		paramJson.put("cookStyle", cookStyle);
		paramJson.put("cookMethod", cookMethod);
		paramJson.put("taste", taste);
		paramJson.put("prepareTime", prepareTime);
		paramJson.put("cookTime", cookTime);
		paramJson.put("materialPrize", materialPrize);
		paramJson.put("checkPoints", checkPoints);
		paramJson.put("materials", materialArray);
		params.put("cookProcedures", cookProcedures);
		params.put("paramJson", paramJson.toString());
		BaseApi.postWithParams("mobileapi/saveCookbook", params,
				asyncHttpResponseHandler);
	}

	/**
	 * 修改用户资料接口
	 * 
	 * @param userId
	 * @param userName
	 * @param value
	 * @param file
	 * @param key
	 * @param asyncHttpResponseHandler
	 * @throws JSONException
	 * @throws FileNotFoundException
	 */
	public static void updateUserInfo(int userId, String userName,
			List<HashMap<String, String>> value, File[] file,
			List<String> key, AsyncHttpResponseHandler asyncHttpResponseHandler)
			throws FileNotFoundException, JSONException {
		// Unlike the upload methods, the JSON object is filled before the RequestParams exist.
		// This order is harmless because paramJson is only added to the params at the end.
		JSONObject paramJson = new JSONObject();
		paramJson.put("userId", userId);
		paramJson.put("userName", userName);
		// key and value are parallel lists, as in getCookbookList. Field key.get(i) takes
		// value.get(i).get(key.get(i)), so value must have at least key.size() maps. For example,
		// key ["sex"] with value [{sex: "1"}] adds "sex":"1" next to userId and userName. A later
		// duplicate key overwrites an earlier one, including userId or userName.
		for (int i = 0; i < key.size(); i++) {
			paramJson.put(key.get(i),
					value.get(i).get(key.get(i)));

		}
		RequestParams params = new RequestParams();
		// file must be non-null. When it has entries, the profile fields and the files go together
		// in one multipart request.
		if (file.length > 0) {
			params.setHttpEntityIsRepeatable(true);
			params.setUseJsonStreamer(false);
			params.put("files", file);
		}
		params.put("paramJson", paramJson.toString());
		BaseApi.postWithParams("mobileapi/updateUserInfo", params,
				asyncHttpResponseHandler);

	}

	/**
	 * get column list of "peng-peng"
	 * 
	 * @param asyncHttpResponseHandler
	 */

	public static void getColumnList(
			AsyncHttpResponseHandler asyncHttpResponseHandler) {
		// There is no paramJson at all: BaseApi.post is called without RequestParams, so the
		// request carries no form fields.
		BaseApi.post("mobileapi/getColumnList", asyncHttpResponseHandler);
	}

	/**
	 * search menu depending on the keyword
	 * 
	 * @param cookName
	 *            : keyword
	 * @param asyncHttpResponseHandler
	 * @throws JSONException
	 */

	public static void searchMenu(String cookName, int pageSize, int pageIndex,
			AsyncHttpResponseHandler asyncHttpResponseHandler)
			throws JSONException {

		// cookName is the search keyword and goes in as given. Paging uses the same pageSize and
		// pageIndex pair as the other list calls.
		JSONObject paramJson = new JSONObject();
		paramJson.put("cookName", cookName);
		paramJson.put("pageSize", pageSize);
		paramJson.put("pageIndex", pageIndex);
		RequestParams params = new RequestParams();
		params.put("paramJson", paramJson.toString());
		BaseApi.postWithParams("mobileapi/searchMenu", params,
				asyncHttpResponseHandler);

	}

	/**
	 * 帖子点赞（type 固定为 5）
	 * 
	 * @param userId
	 * @param postId
	 * @param asyncHttpResponseHandler
	 * @throws JSONException
	 */
	public static void likePost(String userId, int postId,
			AsyncHttpResponseHandler asyncHttpResponseHandler)
			throws JSONException {
		// userId is a String here, so the JSON holds it as a string, not a number as in the
		// int-based methods. type is always the constant 5 for this endpoint.
		JSONObject paramJson = new JSONObject();
		paramJson.put("postId", postId);
		paramJson.put("userId", userId);
		paramJson.put("type", 5);
		RequestParams params = new RequestParams();
		params.put("paramJson", paramJson.toString());
		BaseApi.postWithParams("mobileapi/likePost", params,
				asyncHttpResponseHandler);
	}

	/**
	 * 针对菜谱点评的同意反对
	 * 
	 * @param userId
	 * @param cookCommentId
	 * @param approveFlg
	 * @param type
	 * @param asyncHttpResponseHandler
	 * @throws JSONException
	 */
	public static void approveCookComment(String userId, int cookCommentId,
			Boolean approveFlg, int type,
			AsyncHttpResponseHandler asyncHttpResponseHandler)
			throws JSONException {
		// Unlike likePost, approveComment and disapproveComment, type comes from the caller.
		// approveFlg is sent as a JSON boolean, and userId is sent as a JSON string.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("userId", userId);
		jsonObject.put("cookCommentId", cookCommentId);
		jsonObject.put("approveFlg", approveFlg);
		jsonObject.put("type", type);
		RequestParams requestParams = new RequestParams();
		requestParams.put("paramJson", jsonObject.toString());
		BaseApi.postWithParams("mobileapi/approveCookComment", requestParams,
				asyncHttpResponseHandler);
	}

	/**
	 * 修改电话（密码为空时不提交密码）
	 * 
	 * @param phone
	 * @param userId
	 * @param passwd
	 * @param asyncHttpResponseHandler
	 * @throws JSONException
	 */
	public static void modifyPhone(String phone, int userId, String passwd,
			AsyncHttpResponseHandler asyncHttpResponseHandler)
			throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("phone", phone);
		jsonObject.put("userId", userId);
		// passwd must be non-null because length() is called on it. An empty string leaves the
		// passwd key out, so only phone and userId are sent.
		if (passwd.length() != 0) {
			jsonObject.put("passwd", passwd);
		}
		RequestParams requestParams = new RequestParams();
		requestParams.put("paramJson", jsonObject.toString());
		BaseApi.postWithParams("mobileapi/modifyPhone.action", requestParams,
				asyncHttpResponseHandler);

	}

	/**
	 * 修改烹饪步骤
	 * 
	 * @param cookbookId
	 * @param cookbookProceduresId
	 * @param details
	 * @param proceduresImg
	 * @param asyncHttpResponseHandler
	 * @throws FileNotFoundException
	 * @throws JSONException
	 */
	public static void editCookbookProcedures(String cookbookId,
			int cookbookProceduresId, String details, File proceduresImg,
			AsyncHttpResponseHandler asyncHttpResponseHandler)
			throws FileNotFoundException, JSONException {
		RequestParams requestParams = new RequestParams();
		JSONObject jsonObject = new JSONObject();
		// The JSON keys differ from the parameter names. cookbookProceduresId is sent as
		// cookProceduresId, and details is sent as cookProceduresText. cookbookId is a String, so
		// it is sent as a JSON string.
		jsonObject.put("cookbookId", cookbookId);
		jsonObject.put("cookProceduresId", cookbookProceduresId);

		// With a null details the text key is left out. This lets a caller change only the image.
		if (details != null) {
			jsonObject.put("cookProceduresText", details);
		}
		// The single image is wrapped in a one-element array under "files", the same field name
		// the multi-file methods use. With a null image the request stays a plain form with
		// paramJson alone.
		if (proceduresImg != null) {
			File[] file = { proceduresImg };
			requestParams.setHttpEntityIsRepeatable(true);
			requestParams.setUseJsonStreamer(false);
			requestParams.put("files", file);
		}

		requestParams.put("paramJson", jsonObject.toString());
		BaseApi.postWithParams("mobileapi/editCookbookProduces.action", requestParams,
				asyncHttpResponseHandler);

	}

	/**
	 * 更改菜谱封面
	 * 
	 * @param cookId
	 * @param img
	 * @param asyncHttpResponseHandler
	 * @throws JSONException
	 * @throws FileNotFoundException
	 */
	public static void editCookbookProductImage(String cookId, File img,
			AsyncHttpResponseHandler asyncHttpResponseHandler)
			throws FileNotFoundException, JSONException {
		// img must be non-null because getAbsolutePath is called on it before anything is sent.
		// The path and cookId are written to the log.
		Log.i("图片路径", img.getAbsolutePath());
		Log.i("菜谱id", cookId);
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("cookbookId", cookId);
		// The multipart setup runs with no condition, because this request always carries exactly
		// one image.
		File[] file = { img };
		RequestParams requestParams = new RequestParams();
		requestParams.setHttpEntityIsRepeatable(true);
		requestParams.setUseJsonStreamer(false);
		requestParams.put("files", file);
		requestParams.put("paramJson", jsonObject.toString());
		BaseApi.postWithParams("mobileapi/editCookbookProductImage.action", requestParams,
				asyncHttpResponseHandler);

	}

	/**
	 * 修改基本信息
	 * 
	 * @param cookId
	 * @param value
	 * @param index
	 *            0:菜谱名字，1：菜系，2：烹饪方式，3口味,4预估制作时间,5耗时，6用料成本，7检验要点，8亮点
	 * @throws JSONException
	 */
	public static void editCookbookBaseInfo(String cookId, String value,
			int index, AsyncHttpResponseHandler asyncHttpResponseHandler)
			throws JSONException {
		// Maps index to the single JSON key being edited. For example, index 4 with value "30"
		// gives cookbookId plus "prepareTime":"30". value is always sent as a string, even for the
		// numeric fields prepareTime, cookTime and materialPrize.
		String attributeName = "";
		switch (index) {
		case 0:
			attributeName = "cookName";
			break;
		case 1:
			attributeName = "cookStyle";
			break;
		case 2:
			attributeName = "cookMethod";
			break;
		case 3:
			attributeName = "taste";
			break;
		case 4:
			attributeName = "prepareTime";
			break;
		case 5:
			attributeName = "cookTime";
			break;
		case 6:
			attributeName = "materialPrize";
			break;
		case 7:
			attributeName = "checkPoints";
			break;
		case 8:
			attributeName = "sellingPoints";
			break;

		}
		// Only cookbookId and the one chosen attribute are sent, so each call changes a single
		// field.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("cookbookId", cookId);
		jsonObject.put(attributeName, value);
		RequestParams requestParams = new RequestParams();
		requestParams.put("paramJson", jsonObject.toString());
		// The endpoint path is used exactly as spelled and has to match the server's route
		// character for character.
		BaseApi.postWithParams("mobileapi/editCookbookBsaeInfo.action", requestParams,
				asyncHttpResponseHandler);

	}

	/**
	 * 重置密码
	 * 
	 * @param phone
	 * @param passwd
	 * @param asyncHttpResponseHandler
	 * @throws JSONException
	 */
	public static void resetPasswd(String phone, String passwd,
			AsyncHttpResponseHandler asyncHttpResponseHandler)
			throws JSONException {
		// The account is identified by phone alone. No userId and no old password are part of this
		// request.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("phone", phone);
		jsonObject.put("newPasswd", passwd);
		RequestParams requestParams = new RequestParams();
		requestParams.put("paramJson", jsonObject.toString());
		BaseApi.postWithParams("mobileapi/resetPasswd.action", requestParams,
				asyncHttpResponseHandler);

	}

	/**
	 * 用户注册
	 * 
	 * @param userName
	 * @param mobilePhone
	 * @param password
	 * @param asyncHttpResponseHandler
	 * @throws JSONException
	 */
	public static void userRegister(String userName, String mobilePhone,
			String password, AsyncHttpResponseHandler asyncHttpResponseHandler)
			throws JSONException {
		// The three values are sent as given inside paramJson, with no local checks on length or
		// format.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("userName", userName);
		jsonObject.put("mobilePhone", mobilePhone);
		jsonObject.put("password", password);

		RequestParams requestParams = new RequestParams();
		requestParams.put("paramJson", jsonObject.toString());
		BaseApi.postWithParams("mobileapi/userRegister", requestParams,
				asyncHttpResponseHandler);

	}
	
	/**
	 * 用户认证提交
	 * **/
	public static void userCertify(String userName, String phone,
			File[] file, ArrayList certifyname,
			AsyncHttpResponseHandler asyncHttpResponseHandler)
			throws FileNotFoundException, JSONException {
		// file must be non-null. When images are present, the body becomes multipart with a
		// "files" part.
		RequestParams requestParams = new RequestParams();
		if (file.length > 0) {
			requestParams.setHttpEntityIsRepeatable(true);
			requestParams.setUseJsonStreamer(false);
			requestParams.put("files", file);
		}
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("userName", userName);
		jsonObject.put("phone", phone);
		requestParams.put("paramJson", jsonObject.toString());
		// certifyname is added as its own form field, certifyName, outside paramJson, in the same
		// way cookProcedures is in the cookbook save methods.
		requestParams.put("certifyName", certifyname);
		BaseApi.postWithParams("mobileapi/userCertify",
				requestParams, asyncHttpResponseHandler);
	}

	/**
	 * 修改菜谱的材料信息
	 * 
	 * @param cookId
	 * @param materialArray
	 * @param asyncHttpResponseHandler
	 * @throws JSONException
	 */
	public static void editCookMaterialList(String cookId, JSONArray materialArray,
			AsyncHttpResponseHandler asyncHttpResponseHandler)
			throws JSONException {
		// Replaces the material list of an existing cookbook. materialArray is nested as a JSON
		// array, and cookId is sent as a JSON string under the key cookbookId.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("cookbookId", cookId);
		jsonObject.put("materials", materialArray);
		RequestParams requestParams = new RequestParams();
		requestParams.put("paramJson", jsonObject.toString());
		BaseApi.postWithParams("mobileapi/editCookbookList.action", requestParams,
				asyncHttpResponseHandler);

	}

	/**
	 * get list of "match-cook"
	 * 
	 * @param userId
	 * @param matchId
	 * @param pageSize
	 * @param pageIndex
	 * @param asyncHttpResponseHandler
	 * @throws JSONException
	 */
	public static void getMatchCookList(int userId, int matchId,
			int pageSize, int pageIndex, AsyncHttpResponseHandler asyncHttpResponseHandler)
			throws JSONException {
		// userId is always sent, with no -1 check, along with matchId and the paging pair.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("userId", userId);
		jsonObject.put("matchId", matchId);
		jsonObject.put("pageSize", pageSize);
		jsonObject.put("pageIndex", pageIndex);
		RequestParams requestParams = new RequestParams();
		requestParams.put("paramJson", jsonObject.toString());
		BaseApi.postWithParams("mobileapi/getMatchCookList", requestParams,
				asyncHttpResponseHandler);
	}

	/**
	 * comment list of “peng-peng”
	 * 
	 * @param postId
	 * @param pageIndex
	 * @param pageSize
	 * @param asyncHttpResponseHandler
	 * @throws JSONException
	 */

	public static void getPostCommentList(int postId, int pageIndex,
			int pageSize, AsyncHttpResponseHandler asyncHttpResponseHandler)
			throws JSONException {
		// The parameter order is postId, pageIndex, pageSize, which matches getColumnPostList but
		// not the pageSize-first methods.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("postId", postId);
		jsonObject.put("pageIndex", pageIndex);
		jsonObject.put("pageSize", pageSize);
		RequestParams requestParams = new RequestParams();
		requestParams.put("paramJson", jsonObject.toString());
		BaseApi.postWithParams("mobileapi/getPostCommentList", requestParams,
				asyncHttpResponseHandler);

	}

	/**
	 * 获取菜谱的烹饪步骤列表
	 * 
	 * @param userId
	 * @param cookId
	 * @param asyncHttpResponseHandler
	 * @throws JSONException
	 */
	public static void getCookProcedureList(int userId, int cookId,
			AsyncHttpResponseHandler asyncHttpResponseHandler)
			throws JSONException {
		// Sends both userId and cookId. userId is not checked for -1, so it is always sent.
		JSONObject paramJson = new JSONObject();
		paramJson.put("userId", userId);
		paramJson.put("cookId", cookId);
		RequestParams params = new RequestParams();
		params.put("paramJson", paramJson.toString());

		BaseApi.postWithParams("mobileapi/getCookProcedureList", params,
				asyncHttpResponseHandler);
	}

	/**
	 * 关注或取消关注镜播
	 * 
	 * @param userId
	 * @param concernedUserId
	 * @param concernFlg
	 * @param asyncHttpResponseHandler
	 */
	public static void concernUser(int userId, int concernedUserId,
			Boolean concernFlg,
			AsyncHttpResponseHandler asyncHttpResponseHandler)
			throws JSONException {

		// concernFlg is a boxed Boolean sent as a JSON boolean, and one endpoint handles both
		// following and unfollowing.
		JSONObject paramJson = new JSONObject();
		paramJson.put("userId", userId);
		paramJson.put("concernedUserId", concernedUserId);
		paramJson.put("concernFlg", concernFlg);
		RequestParams params = new RequestParams();
		params.put("paramJson", paramJson.toString());
		BaseApi.postWithParams("mobileapi/concernUser", params,
				asyncHttpResponseHandler);
	}

	/**
	 * 获取推荐的活动和比赛
	 * 
	 * @param userId
	 * @param asyncHttpResponseHandler
	 */
	public static void getRecommMatchAndActivity(int userId,
			AsyncHttpResponseHandler asyncHttpResponseHandler)
			throws JSONException {
		// A userId of -1 leaves the object empty, so paramJson is the string "{}". Any other id is
		// sent under the key userId.
		JSONObject paramJson = new JSONObject();
		if (userId != -1)
			paramJson.put("userId", userId);
		RequestParams params = new RequestParams();
		params.put("paramJson", paramJson.toString());
		BaseApi.postWithParams("mobileapi/getRecommMatchAndActivity", params,
				asyncHttpResponseHandler);

	}

	/**
	 * 认证图片样本
	 * 
	 * @param asyncHttpResponseHandler
	 */
	public static void getCertifyImageModel(
			AsyncHttpResponseHandler asyncHttpResponseHandler) {
		// Like getColumnList, this takes no arguments and sends no paramJson field.
		BaseApi.post("mobileapi/getCertifyImgModel", asyncHttpResponseHandler);
	}
	
	/**
	 * 点评点赞（type 固定为 1）
	 * @param userId
	 * @param commentId
	 * @param asyncHttpResponseHandler
	 * @throws JSONException
	 */
	public static void approveComment(String userId, int commentId,
			AsyncHttpResponseHandler asyncHttpResponseHandler)
			throws JSONException {
		// type is always 1 here and 2 in disapproveComment. Otherwise the two build identical
		// bodies for different endpoints.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("userId", userId);
		jsonObject.put("commentId", commentId);
		jsonObject.put("type", 1);
		RequestParams requestParams = new RequestParams();
		requestParams.put("paramJson", jsonObject.toString());
		BaseApi.postWithParams("mobileapi/approveComment", requestParams,
				asyncHttpResponseHandler);
	}

	/**
	 * 创建烹饪步骤
	 * 
	 * @param cookbookId
	 * @param stepNumber
	 * @param details
	 * @param img
	 * @param asyncHttpResponseHandler
	 * @throws FileNotFoundException
	 * @throws JSONException
	 */
	public static void createCookbookProcedures(String cookbookId,
			int stepNumber, String details, File img,
			AsyncHttpResponseHandler asyncHttpResponseHandler)
			throws FileNotFoundException, JSONException {
		// stepNumber goes out under the key orderNumber. details is always put, even when null,
		// which leaves the key out. The image is optional and is handled in the same way as in
		// editCookbookProcedures.
		RequestParams requestParams = new RequestParams();
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("cookbookId", cookbookId);
		jsonObject.put("orderNumber", stepNumber);
		jsonObject.put("details", details);
		if (img != null) {
			File[] file = { img };
			requestParams.setHttpEntityIsRepeatable(true);
			requestParams.setUseJsonStreamer(false);

			requestParams.put("files", file);
		}

		requestParams.put("paramJson", jsonObject.toString());
		BaseApi.postWithParams("mobileapi/createCookbookProduces.action", requestParams,
				asyncHttpResponseHandler);

	}

	/**
	 * 用户登陆
	 * 
	 * @param loginPhone
	 * @param password
	 * @param androidImei
	 * @param asyncHttpResponseHandler
	 * @throws JSONException
	 */
	public static void userLogin(String loginPhone, String password,
			String androidImei, AsyncHttpResponseHandler asyncHttpResponseHandler)
			throws JSONException {
		// All three values go as given in one paramJson string. androidImei is supplied by the
		// caller and not read here.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("loginPhone", loginPhone);
		jsonObject.put("password", password);
		jsonObject.put("androidImei", androidImei);
		RequestParams requestParams = new RequestParams();
		requestParams.put("paramJson", jsonObject.toString());
		BaseApi.postWithParams("mobileapi/userLogin", requestParams,
				asyncHttpResponseHandler);
	}

	/**
	 * 用户关注的镜播列表
	 * 
	 * @param userId
	 * @param currentPage
	 * @param pageSize
	 * @param asyncHttpResponseHandler
	 * @throws JSONException
	 */
	public static void getUserConcernedList(int userId, int currentPage,
			int pageSize, AsyncHttpResponseHandler asyncHttpResponseHandler)
			throws JSONException {
		// currentPage is sent under the key pageIndex, the same key the other paged calls use.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("userId", userId);
		jsonObject.put("pageIndex", currentPage);
		jsonObject.put("pageSize", pageSize);
		RequestParams requestParams = new RequestParams();
		requestParams.put("paramJson", jsonObject.toString());
		BaseApi.postWithParams("mobileapi/getUserConcernedList", requestParams,
				asyncHttpResponseHandler);
	}

	/**
	 * 用户购买菜谱
	 * 
	 * @param userId
	 * @param cookId
	 * @param asyncHttpResponseHandler
	 */
	public static void buyCookProcedures(int userId, int cookId,
			AsyncHttpResponseHandler asyncHttpResponseHandler)
			throws JSONException {
		// Sends userId and cookId to the purchase endpoint. The handler receives the outcome.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("userId", userId);
		jsonObject.put("cookId", cookId);
		RequestParams requestParams = new RequestParams();
		requestParams.put("paramJson", jsonObject.toString());
		BaseApi.postWithParams("mobileapi/buyCookProcedures", requestParams,
				asyncHttpResponseHandler);

	}

	/**
	 * 推荐的镜播
	 * 
	 * @param userId
	 * @param asyncHttpResponseHandler
	 */
	public static void getRecommUsers(int userId,
			AsyncHttpResponseHandler asyncHttpResponseHandler)
			throws JSONException {
		// Same -1 rule as getRecommMatchAndActivity: userId -1 sends "{}".
		JSONObject jsonObject = new JSONObject();
		if (userId != -1)
			jsonObject.put("userId", userId);
		RequestParams requestParams = new RequestParams();
		requestParams.put("paramJson", jsonObject.toString());
		BaseApi.postWithParams("mobileapi/getRecommUsers", requestParams,
				asyncHttpResponseHandler);

	}

	/**
	 * 版本更新
	 * 
	 * @param asyncHttpResponseHandler
	 */
	public static void getVersionInfo(
			AsyncHttpResponseHandler asyncHttpResponseHandler) {
		// This is the only method that uses BaseApi.get. paramJson is always the string "{}",
		// because nothing is put into the object.
		RequestParams requestParams = new RequestParams();
		JSONObject jsonObject = new JSONObject();
		requestParams.put("paramJson", jsonObject.toString());
		BaseApi.get("mobileapi/getVersionInfo", requestParams,
				asyncHttpResponseHandler);
	}

	/**
	 * 点反对（type 固定为 2）
	 * 
	 * @param userId
	 * @param commentId
	 * @param asyncHttpResponseHandler
	 * @throws JSONException
	 */
	public static void disapproveComment(String userId, int commentId,
			AsyncHttpResponseHandler asyncHttpResponseHandler)
			throws JSONException {
		// Builds the same fields as approveComment, with type fixed at 2, and posts to the
		// disapprove endpoint.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("userId", userId);
		jsonObject.put("commentId", commentId);
		jsonObject.put("type", 2);
		RequestParams requestParams = new RequestParams();
		requestParams.put("paramJson", jsonObject.toString());
		BaseApi.postWithParams("mobileapi/disapproveComment", requestParams,
				asyncHttpResponseHandler);
	}

	/**
	 * 第三方登陆
	 * 
	 * @param username
	 * @param lastkey
	 *            第三方账号字段名
	 * @param value
	 * @param asyncHttpResponseHandler
	 * @throws JSONException
	 */
	public static void loginByThird(String username, String lastkey,
			String value, AsyncHttpResponseHandler asyncHttpResponseHandler)
			throws JSONException {
		// lastkey becomes a JSON key chosen by the caller. For example, lastkey "qqId" with value
		// "abc" adds "qqId":"abc" next to username. If lastkey is "username", it overwrites the
		// username field.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("username", username);
		jsonObject.put(lastkey, value);
		RequestParams requestParams = new RequestParams();
		requestParams.put("paramJson", jsonObject.toString());

		BaseApi.postWithParams("mobileapi/loginBythird.action", requestParams,
				asyncHttpResponseHandler);

	}

	/**
	 * 镜播的粉丝列表
	 * 
	 * @param userId
	 * @param currentPage
	 * @param pageSize
	 * @param asyncHttpResponseHandler
	 * @throws JSONException
	 */
	public static void getUserFansList(int userId, int currentPage,
			int pageSize, AsyncHttpResponseHandler asyncHttpResponseHandler)
			throws JSONException {
		// Same shape as getUserConcernedList: currentPage is sent as pageIndex, and userId is
		// always included.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("userId", userId);
		jsonObject.put("pageIndex", currentPage);
		jsonObject.put("pageSize", pageSize);
		RequestParams requestParams = new RequestParams();
		requestParams.put("paramJson", jsonObject.toString());
		BaseApi.postWithParams("mobileapi/getUserFansList", requestParams,
				asyncHttpResponseHandler);
	}

	/**
	 * 比赛,活动详情页面
	 * 
	 * @param userId
	 * @param matchId
	 * @param asyncHttpResponseHandler
	 * @throws JSONException
	 */
	public static void getMatchDetail(int userId, int matchId,
			AsyncHttpResponseHandler asyncHttpResponseHandler)
			throws JSONException {
		// Sends userId and matchId with no -1 check on either.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("userId", userId);
		jsonObject.put("matchId", matchId);
		RequestParams requestParams = new RequestParams();
		requestParams.put("paramJson", jsonObject.toString());
		BaseApi.postWithParams("mobileapi/getMatchDetail", requestParams,
				asyncHttpResponseHandler);

	}

	/**
	 * 获取推荐圈子
	 * 
	 * @param userId
	 * @param asyncHttpResponseHandler
	 */
	public static void getRecommPosts(int userId,
			AsyncHttpResponseHandler asyncHttpResponseHandler)
			throws JSONException {
		// userId -1 is left out, giving an empty "{}" paramJson.
		JSONObject jsonObject = new JSONObject();
		if (userId != -1)
			jsonObject.put("userId", userId);
		RequestParams requestParams = new RequestParams();
		requestParams.put("paramJson", jsonObject.toString());
		BaseApi.postWithParams("mobileapi/getRecommPosts", requestParams,
				asyncHttpResponseHandler);

	}

	/**
	 * 获取比赛，活动列表
	 * 
	 * @param userId
	 * @param pageSize
	 * @param pageIndex
	 * @param asyncHttpResponseHandler
	 * @throws JSONException
	 */
	public static void getMatchAndActivityList(int userId, int pageSize,
			int pageIndex, AsyncHttpResponseHandler asyncHttpResponseHandler)
			throws JSONException {
		// Only userId is optional here, dropped when it is -1. pageSize and pageIndex are always
		// sent.
		JSONObject jsonObject = new JSONObject();
		if (userId != -1)
			jsonObject.put("userId", userId);
		jsonObject.put("pageSize", pageSize);
		jsonObject.put("pageIndex", pageIndex);
		RequestParams requestParams = new RequestParams();
		requestParams.put("paramJson", jsonObject.toString());
		BaseApi.postWithParams("mobileapi/getMatchAndActivityList", requestParams,
				asyncHttpResponseHandler);
	}

	/**
	 * 获取点评总量与预览
	 * 
	 * @param userId
	 * @param matchId
	 * @param asyncHttpResponseHandler
	 * @throws JSONException
	 */
	public static void getMatchReviewAmount(int userId, int matchId,
			AsyncHttpResponseHandler asyncHttpResponseHandler)
			throws JSONException {
		// Sends userId and matchId, and the handler receives the review totals the endpoint
		// returns.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("userId", userId);
		jsonObject.put("matchId", matchId);
		RequestParams requestParams = new RequestParams();
		requestParams.put("paramJson", jsonObject.toString());
		BaseApi.postWithParams("mobileapi/getMatchReviewAmount", requestParams,
				asyncHttpResponseHandler);

	}

	/**
	 * 获取推荐的菜谱列表
	 * 
	 * @param userId
	 * @param asyncHttpResponseHandler
	 * @throws JSONException
	 */
	public static void getRecommCooks(int userId,
			AsyncHttpResponseHandler asyncHttpResponseHandler)
			throws JSONException {
		// userId -1 gives an empty "{}" paramJson, as in the other recommendation calls.
		JSONObject jsonObject = new JSONObject();
		if (userId != -1)
			jsonObject.put("userId", userId);
		RequestParams requestParams = new RequestParams();
		requestParams.put("paramJson", jsonObject.toString());
		BaseApi.postWithParams("mobileapi/getRecommCooks", requestParams,
				asyncHttpResponseHandler);

	}

	/**
	 * 删除菜谱步骤接口
	 * 
	 * @param cookbookProceduresId
	 * @param asyncHttpResponseHandler
	 * @throws JSONException
	 */
	public static void deleteCookbookProcedures(int cookbookProceduresId,
			AsyncHttpResponseHandler asyncHttpResponseHandler)
			throws JSONException {

		// The id is logged, then sent under cookProceduresId, the same key that
		// editCookbookProcedures uses for a step.
		JSONObject jsonObject = new JSONObject();
		Log.i("cookProceduresId", "" + cookbookProceduresId);
		jsonObject.put("cookProceduresId", cookbookProceduresId);
		RequestParams requestParams = new RequestParams();
		requestParams.put("paramJson", jsonObject.toString());
		BaseApi.postWithParams("mobileapi/deleteCookbookProduces.action", requestParams,
				asyncHttpResponseHandler);
	}

	/**
	 * 获取用户已经添加至比赛中菜谱信息
	 * 
	 * @param userId
	 * @param cookId
	 * @param matchId
	 * @param asyncHttpResponseHandler
	 * @throws JSONException
	 */
	public static void getMatchCookSummary(int userId, int cookId, int matchId,
			AsyncHttpResponseHandler asyncHttpResponseHandler)
			throws JSONException {
		// All three ids are always sent as numbers, with no -1 handling.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("userId", userId);
		jsonObject.put("cookId", cookId);
		jsonObject.put("matchId", matchId);
		RequestParams requestParams = new RequestParams();
		requestParams.put("paramJson", jsonObject.toString());
		BaseApi.postWithParams("mobileapi/getMatchCookSummary", requestParams,
				asyncHttpResponseHandler);

	}

	/**
	 * 获取比赛菜谱详情
	 * 
	 * @param userId
	 * @param cookId
	 * @param matchId
	 * @param asyncHttpResponseHandler
	 * @throws JSONException
	 */
	public static void getMatchCookProcedures(int userId, int cookId,
			int matchId, AsyncHttpResponseHandler asyncHttpResponseHandler)
			throws JSONException {
		// Builds the same three-id body as getMatchCookSummary for a different endpoint.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("userId", userId);
		jsonObject.put("cookId", cookId);
		jsonObject.put("matchId", matchId);
		RequestParams requestParams = new RequestParams();
		requestParams.put("paramJson", jsonObject.toString());
		BaseApi.postWithParams("mobileapi/getMatchCookProcedures", requestParams,
				asyncHttpResponseHandler);

	}

	/**
	 * 删除填写的比赛菜谱
	 * 
	 * @param userId
	 * @param cookId
	 * @param matchId
	 * @param asyncHttpResponseHandler
	 * @throws JSONException
	 */
	public static void deleteMatchCookbook(int userId, int cookId,
			int matchId, AsyncHttpResponseHandler asyncHttpResponseHandler)
			throws JSONException {
		// Uses the same three ids to delete a match cookbook entry. The result comes back only
		// through the handler.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("userId", userId);
		jsonObject.put("cookId", cookId);
		jsonObject.put("matchId", matchId);
		RequestParams requestParams = new RequestParams();
		requestParams.put("paramJson", jsonObject.toString());
		BaseApi.postWithParams("mobileapi/deleteMatchCookBook", requestParams,
				asyncHttpResponseHandler);

	}

	/**
	 * 获取用户积分明细
	 * 
	 * @param userId
	 * @param pageSize
	 * @param pageIndex
	 * @param asyncHttpResponseHandler
	 * @throws JSONException
	 */

	public static void getUserPointsLog(int userId, int pageSize, int pageIndex,
			AsyncHttpResponseHandler asyncHttpResponseHandler)
			throws JSONException {
		// The paging order is pageSize then pageIndex, as in getUserCollection.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("userId", userId);
		jsonObject.put("pageSize", pageSize);
		jsonObject.put("pageIndex", pageIndex);
		RequestParams requestParams = new RequestParams();
		requestParams.put("paramJson", jsonObject.toString());
		BaseApi.postWithParams("mobileapi/getUserPointsLog", requestParams,
				asyncHttpResponseHandler);
	}

	/**
	 * 获取用户收藏菜谱列表
	 * 
	 * @param userId
	 * @param pageSize
	 * @param pageIndex
	 * @param asyncHttpResponseHandler
	 * @throws JSONException
	 */

	public static void getUserCollection(int userId, int pageSize,
			int pageIndex, AsyncHttpResponseHandler asyncHttpResponseHandler)
			throws JSONException {
		// userId is always sent, and the paging fields use the shared key names pageSize and
		// pageIndex.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("userId", userId);
		jsonObject.put("pageSize", pageSize);
		jsonObject.put("pageIndex", pageIndex);
		RequestParams requestParams = new RequestParams();
		requestParams.put("paramJson", jsonObject.toString());
		BaseApi.postWithParams("mobileapi/getUserCollection", requestParams,
				asyncHttpResponseHandler);
	}
}
