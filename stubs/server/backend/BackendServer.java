// Stand-in for the app's HTTP backend: the server itself (JDK HttpServer on 127.0.0.1:8080). It
// answers every mobileapi/ call the app makes (form field paramJson, multipart uploads) from the
// state in Store, and serves uploaded and seed files, scoreDesc.html and the update APK under any
// context root. Start: main (blocks) or ensureStarted (tests, once per JVM).
package backend;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class BackendServer {
	private static HttpServer server;
	private static final File DIR = new File(System.getProperty("backend.dir", "stubs/server"));
	private final Store s;

	private BackendServer() throws Exception {
		s = new Store(DIR);
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("backend.port", 8080);
		start(port);
		System.out.println("Backend stand-in listening on http://127.0.0.1:" + port + "/ (data: " + DIR + ")");
		Thread.currentThread().join();
	}

	/** 测试用：本进程只启动一次；端口已被别的实例占用时直接返回 */
	public static synchronized void ensureStarted() {
		if (server != null)
			return;
		try {
			start(Integer.getInteger("backend.port", 8080));
		} catch (BindException e) {
			// 已有实例在监听
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static void start(int port) throws Exception {
		final BackendServer b = new BackendServer();
		HttpServer h = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		h.createContext("/", b::handle);
		h.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend");
			t.setDaemon(true);
			return t;
		}));
		// 由守护线程启动，分发线程随之成为守护线程，测试进程结束时不被它拖住
		Thread t = new Thread(h::start);
		t.setDaemon(true);
		t.start();
		t.join();
		server = h;
	}

	private void handle(HttpExchange x) {
		try {
			String path = x.getRequestURI().getPath();
			InputStream in = x.getRequestBody();
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;)
				bo.write(buf, 0, n);
			int i = path.indexOf("/mobileapi/");
			byte[] out;
			String type;
			if (i >= 0) {
				List<String[]> fields = new ArrayList<>();
				List<byte[]> files = new ArrayList<>();
				String ct = x.getRequestHeaders().getFirst("Content-Type");
				if (ct != null && ct.startsWith("multipart/"))
					Multipart.parse(bo.toByteArray(), ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""), fields, files);
				else
					Multipart.form(x.getRequestMethod().equals("GET") ? x.getRequestURI().getRawQuery()
							: new String(bo.toByteArray(), StandardCharsets.UTF_8), fields);
				JSONObject res;
				synchronized (s) {
					res = call(path.substring(i + 11), fields, files);
				}
				if (res == null) {
					x.sendResponseHeaders(404, -1);
					return;
				}
				out = res.toString().getBytes(StandardCharsets.UTF_8);
				type = "application/json;charset=UTF-8";
			} else {
				// 任意上下文根下的文件：/app/upload/..., /BZ_Lingchu_SSH/scoreDesc.html, ...
				String rest = path.substring(path.indexOf('/', 1) + 1);
				out = s.files.get(rest);
				File f = new File(DIR, "files/" + rest);
				if (out == null && f.isFile())
					out = Files.readAllBytes(f.toPath());
				if (out == null) {
					x.sendResponseHeaders(404, -1);
					return;
				}
				type = rest.endsWith(".html") ? "text/html;charset=UTF-8" : rest.endsWith(".png") ? "image/png"
						: rest.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/jpeg";
			}
			x.getResponseHeaders().set("Content-Type", type);
			x.sendResponseHeaders(200, out.length);
			x.getResponseBody().write(out);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			x.close();
		}
	}

	private JSONObject call(String name, List<String[]> fields, List<byte[]> files) {
		try {
			JSONObject p = new JSONObject("{}");
			for (String[] f : fields)
				if (f[0].equals("paramJson"))
					p = new JSONObject(f[1]);
			return api(name, p, fields, files);
		} catch (IllegalStateException e) {
			return r(false, e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			return r(false, "请求数据格式错误");
		}
	}

	static JSONObject r(boolean ok, String msg) {
		try {
			return new JSONObject().put("status", ok ? "success" : "fail").put("msg", msg);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static JSONObject ok(Object result) throws Exception {
		return r(true, "成功").put("result", result);
	}

	static void need(boolean c, String msg) {
		if (!c)
			throw new IllegalStateException(msg);
	}

	static int toInt(String v, int d) {
		try {
			return Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return d;
		}
	}

	static JSONArray page(List<JSONObject> l, JSONObject p) {
		return top(l, p.optInt("pageIndex", 0) * p.optInt("pageSize", 20), p.optInt("pageSize", 20));
	}

	static JSONArray top(List<JSONObject> l, int from, int size) {
		JSONArray a = new JSONArray();
		for (int i = Math.max(from, 0); i < l.size() && i < from + size; i++)
			a.put(l.get(i));
		return a;
	}

	private JSONObject row(String t, JSONObject p, String k, String msg) {
		JSONObject o = s.get(t, p.optInt(k, -1));
		need(o != null, msg);
		return o;
	}

	private JSONObject user(JSONObject p, String k) {
		return row("users", p, k, "用户不存在，请重新登录");
	}

	private JSONObject cook(JSONObject p, String k) {
		return row("cookbooks", p, k, "菜谱不存在");
	}

	private static boolean eq(JSONObject c, JSONObject p, String k) throws Exception {
		return p.optString(k).isEmpty() || p.getString(k).equals(c.getString(k));
	}

	/** 自己的、免费的、参赛的或已买过的菜谱，步骤可直接查看 */
	private boolean free(JSONObject c, int userId) throws Exception {
		return c.getInt("userId") == userId || c.getInt("checkPoints") <= 0 || c.getInt("matchId") != 0
				|| s.has("b", userId, c.get("id"));
	}

	private static final String[] ATTR = "cookName cookName cookStyle cookStyle cookMethod cookingMethod taste taste sellingPoints sellingPoints prepareTime prepareTime cookTime cookingTime checkPoints checkPoints materialPrize materialPrice"
			.split(" ");

	/** 请求里的菜谱属性（键名与存储不同的按 ATTR 对应） */
	private static void base(JSONObject c, JSONObject p) throws Exception {
		for (int i = 0; i < ATTR.length; i += 2)
			if (p.has(ATTR[i]))
				c.put(ATTR[i + 1], i < 10 ? p.getString(ATTR[i]) : i < 16 ? (Object) p.getInt(ATTR[i])
						: Math.round(p.getDouble(ATTR[i]) * 100) / 100.0);
	}

	private void materials(JSONObject c, JSONArray a) throws Exception {
		s.list("materials").removeAll(s.where("materials", "cookId", c.get("id")));
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject m = a.getJSONObject(i);
			String v = m.optString("mValue").trim();
			Object val = v;
			try {
				double d = Double.parseDouble(v);
				val = d == (int) d ? (Object) (int) d : d;
			} catch (NumberFormatException e) {
				// 非数字照原样存
			}
			s.add("materials", new JSONObject().put("cookId", c.get("id")).put("materialName", m.optString("mName"))
					.put("materialValue", val).put("unit", m.optString("mUnit")));
		}
	}

	private JSONArray saveAll(List<byte[]> files) {
		JSONArray a = new JSONArray();
		for (byte[] f : files)
			a.put(s.save(f));
		return a;
	}

	/** 点赞、赞同、反对：每个投票者（用户编号或设备号）对同一条只计一次 */
	private JSONObject vote(String t, JSONObject p, String k, String counter, String done) throws Exception {
		JSONObject o = row(t, p, k, "内容不存在");
		String voter = p.optString("userId");
		need(voter.isEmpty() || !s.has("v", voter, t + ":" + o.get("id")), done);
		s.set("v", voter, t + ":" + o.get("id"), !voter.isEmpty());
		o.put(counter, o.getInt(counter) + 1);
		return r(true, "操作成功");
	}

	private JSONObject api(String name, JSONObject p, List<String[]> fields, List<byte[]> files) throws Exception {
		int uid = p.optInt("userId", -1);
		List<JSONObject> l = new ArrayList<>();
		switch (name) {
		// ---------- 账号 ----------
		case "userLogin": {
			String ph = p.optString("loginPhone").trim(), pw = p.optString("password");
			for (JSONObject u : s.list("users"))
				if (!ph.isEmpty() && !pw.isEmpty() && (ph.equals(u.getString("phone")) || ph.equals(u.getString("userName")))
						&& pw.equals(u.getString("password"))) {
					u.put("lastImei", p.optString("androidImei"));
					return ok(s.user(u)).put("msg", "登录成功");
				}
			return r(false, "手机号或密码错误");
		}
		case "loginBythird.action":
			for (String k : new String[] { "tencentQQ", "sinaWeibo", "tencentWechat" })
				if (!p.optString(k).isEmpty()) {
					for (JSONObject u : s.where("users", k, p.getString(k)))
						return ok(s.user(u)).put("msg", "登录成功");
					return ok(s.user(s.newUser(p.optString("username"), "", "").put(k, p.getString(k)))).put("msg", "登录成功");
				}
			return r(false, "缺少第三方账号信息");
		case "userRegister": {
			String n = p.optString("userName").trim(), ph = p.optString("mobilePhone").trim(), pw = p.optString("password");
			need(!n.isEmpty() && !ph.isEmpty() && !pw.isEmpty(), "请填写用户名、手机号和密码");
			need(s.where("users", "phone", ph).isEmpty(), "该手机号已注册");
			need(s.where("users", "userName", n).isEmpty(), "该用户名已被使用");
			s.newUser(n, ph, pw);
			return r(true, "注册成功");
		}
		case "userCertify": {
			String ph = p.optString("phone");
			l = ph.isEmpty() ? s.where("users", "userName", p.optString("userName")) : s.where("users", "phone", ph);
			need(!l.isEmpty(), "用户不存在");
			need(!files.isEmpty(), "请上传认证照片");
			l.get(0).put("certifyImageDir", s.save(files.get(0))).put("reviewStatus", 1);
			return r(true, "上传成功，请等待审核");
		}
		case "getCertifyImgModel":
			return ok(s.seed.getJSONObject("certify"));
		case "updatePasswd.action": {
			JSONObject u = user(p, "userId");
			need(u.getString("password").equals(p.optString("oldPasswd")), "原密码错误");
			u.put("password", p.getString("newPasswd"));
			return r(true, "密码修改成功");
		}
		case "resetPasswd.action": {
			String ph = p.optString("phone");
			l = s.where("users", "phone", ph);
			need(!ph.isEmpty() && !l.isEmpty(), "该手机号未注册");
			l.get(0).put("password", p.getString("newPasswd"));
			return r(true, "密码重置成功，请重新登录");
		}
		case "modifyPhone.action": {
			JSONObject u = user(p, "userId");
			String ph = p.getString("phone");
			for (JSONObject o : s.where("users", "phone", ph))
				need(o == u, "该手机号已被其他账号绑定");
			u.put("phone", ph);
			if (p.has("passwd"))
				u.put("password", p.getString("passwd"));
			return r(true, "手机号绑定成功");
		}
		case "updateUserInfo": {
			JSONObject u = user(p, "userId");
			for (JSONObject o : s.where("users", "userName", p.optString("userName")))
				need(o == u, "该用户名已被使用");
			for (String k : "userName gender birthdate workCompany workAddress".split(" "))
				if (p.has(k))
					u.put(k, p.getString(k));
			if (p.has("workYears"))
				u.put("workYears", toInt(p.getString("workYears").replaceAll("\\D", ""), -1));
			if (!files.isEmpty())
				u.put("portraitDir", s.save(files.get(0)));
			return ok(s.user(u)).put("msg", "修改成功");
		}
		// ---------- 会员与关注 ----------
		case "getUserDetail": {
			JSONObject u = user(p, "detailUserId");
			return ok(s.user(u).put("concernedFlg", s.has("f", p.optInt("requestUserId", -1), u.get("id"))));
		}
		case "concernUser": {
			JSONObject u = user(p, "userId"), v = user(p, "concernedUserId");
			need(u != v, "不能关注自己");
			boolean on = p.optBoolean("concernFlg", true);
			s.set("f", uid, v.get("id"), on);
			return r(true, on ? "关注成功" : "已取消关注");
		}
		case "getUserConcernedList":
		case "getUserFansList":
			for (int id : s.others("f", user(p, "userId").getInt("id"), name.equals("getUserConcernedList"))) {
				JSONObject u = s.get("users", id);
				l.add(new JSONObject().put("userId", id).put("userName", u.get("userName")).put("portraitDir", u.get("portraitDir")));
			}
			return ok(page(l, p));
		case "getRecommUsers":
			for (JSONObject u : s.list("users"))
				if (u.getInt("id") != uid)
					l.add(s.user(u));
			l = Store.sort(Store.sort(l, "cookNums", -1), "fansNums", -1);
			return ok(Store.arr(l.subList(0, Math.min(3, l.size())), "id userName portraitDir roleId"));
		// ---------- 菜谱：读取 ----------
		case "getRecommCooks":
			return ok(top(Store.sort(Store.sort(s.cooks(uid), "collectedTotal", -1), "score", -1), 0, 5));
		case "getCookbookList":
		case "searchMenu":
		case "getCookbookListofUser": {
			for (JSONObject c : s.cooks(uid))
				if (eq(c, p, "cookStyle") && eq(c, p, "cookingMethod") && eq(c, p, "taste")
						&& c.getString("cookName").contains(p.optString("cookName"))
						&& (!p.has("authorId") || c.getInt("userId") == p.getInt("authorId")))
					l.add(c);
			String o = p.optString("orderField");
			if (o.equals("score"))
				Store.sort(l, "score", -1);
			else if (o.equals("cookingTime") || o.equals("materialPrize"))
				Store.sort(l, o.equals("cookingTime") ? o : "materialPrice", 1);
			return ok(page(l, p));
		}
		case "getUserCollection":
			for (int id : s.others("c", uid, true))
				if (s.get("cookbooks", id) != null)
					l.add(s.cook(s.get("cookbooks", id), uid));
			return ok(page(l, p));
		case "getCookMaterialList":
			return ok(Store.arr(s.where("materials", "cookId", cook(p, "cookId").get("id")), "materialName materialValue unit"));
		case "getCookProcedureList": {
			JSONObject c = cook(p, "cookId");
			need(free(c, uid), "需要花费" + c.getInt("checkPoints") + "积分购买后才能查看");
			return ok(s.procs(c));
		}
		case "getCookCommentsByTag": {
			String tag = p.optString("tag");
			for (JSONObject o : s.newest("cookComments"))
				if (o.getInt("cookId") == p.getInt("cookId") && (tag.isEmpty() || tag.equals("全部") || tag.equals(o.getString("tag"))))
					l.add(s.comment(o));
			return ok(page(l, p));
		}
		// ---------- 菜谱：写入 ----------
		case "saveCookbook":
		case "saveMatchCookBook": {
			JSONObject u = user(p, "userId");
			int mid = 0;
			if (name.equals("saveMatchCookBook")) {
				mid = row("matches", p, "matchId", "擂台不存在").getInt("id");
				need(s.get("matches", mid).getInt("status") == 3, "该擂台当前不接受报名");
				need(s.entry(mid, uid) == null, "您已经提交过参赛作品");
			}
			need(!files.isEmpty(), "请上传成品图");
			JSONObject c = s.add("cookbooks", new JSONObject().put("userId", u.get("id")).put("matchId", mid)
					.put("uploadTime", Store.now()).put("productImageDir", new JSONArray().put(s.save(files.get(0)))));
			base(c, p);
			materials(c, p.optJSONArray("materials"));
			int i = 0;
			for (String[] f : fields)
				if (f[0].startsWith("cookProcedures") && i++ > 0) {
					String t = f[1];
					s.add("procedures", new JSONObject().put("cookId", c.get("id"))
							.put("orderNumber", toInt(t.substring(0, Math.min(2, t.length())), i - 1))
							.put("details", t.length() > 2 ? t.substring(2) : "")
							.put("imageDir", i - 1 < files.size() ? s.save(files.get(i - 1)) : ""));
				}
			return r(true, "上传成功");
		}
		case "editCookbookBsaeInfo.action":
			base(cook(p, "cookbookId"), p);
			return r(true, "修改成功");
		case "editCookbookProductImage.action":
			need(!files.isEmpty(), "请选择图片");
			cook(p, "cookbookId").put("productImageDir", new JSONArray().put(s.save(files.get(0))));
			return r(true, "修改成功");
		case "editCookbookList.action":
			materials(cook(p, "cookbookId"), p.getJSONArray("materials"));
			return r(true, "修改成功");
		case "createCookbookProduces.action":
			s.add("procedures", new JSONObject().put("cookId", cook(p, "cookbookId").get("id"))
					.put("orderNumber", p.getInt("orderNumber")).put("details", p.optString("details"))
					.put("imageDir", files.isEmpty() ? "" : s.save(files.get(0))));
			return r(true, "添加成功");
		case "editCookbookProduces.action": {
			JSONObject o = row("procedures", p, "cookProceduresId", "步骤不存在");
			if (p.has("cookProceduresText"))
				o.put("details", p.getString("cookProceduresText"));
			if (!files.isEmpty())
				o.put("imageDir", s.save(files.get(0)));
			return r(true, "修改成功");
		}
		case "deleteCookbookProduces.action":
			s.list("procedures").remove(row("procedures", p, "cookProceduresId", "步骤不存在"));
			return r(true, "删除成功");
		// ---------- 点评、收藏、购买、积分 ----------
		case "commentCookBook":
			s.add("cookComments", new JSONObject().put("cookId", cook(p, "cookId").get("id"))
					.put("userId", user(p, "userId").get("id")).put("tag", p.optString("tag", "一般"))
					.put("score", p.getInt("score")).put("stability", p.getInt("stability"))
					.put("content", p.optString("content")).put("imageDirs", saveAll(files)).put("createTime", Store.now()));
			return r(true, "点评成功");
		case "approveCookComment":
			return vote("cookComments", p, "cookCommentId", p.optBoolean("approveFlg", p.optInt("type") == 3)
					? "approvalTotal" : "disapprovalTotal", "您已经评价过这条点评");
		case "approveComment":
		case "disapproveComment":
			return vote("postComments", p, "commentId", name.equals("approveComment") ? "approvalTotal"
					: "disapprovalTotal", "您已经评价过这条评论");
		case "likePost":
			return vote("posts", p, "postId", "likeTotal", "您已经赞过了");
		case "collectCookBook": {
			JSONObject c = cook(p, "cookId");
			user(p, "userId");
			boolean on = p.optBoolean("collectFlg", !s.has("c", uid, c.get("id")));
			s.set("c", uid, c.get("id"), on);
			return r(true, on ? "收藏成功" : "已取消收藏");
		}
		case "buyCookProcedures": {
			JSONObject u = user(p, "userId"), c = cook(p, "cookId");
			if (free(c, uid))
				return r(true, "已可查看");
			need(u.getInt("points") >= c.getInt("checkPoints"), "积分不足，需要" + c.getInt("checkPoints") + "积分");
			s.points(u, -c.getInt("checkPoints"), "购买菜谱《" + c.getString("cookName") + "》的烹饪步骤");
			s.set("b", uid, c.get("id"), true);
			return r(true, "购买成功");
		}
		case "getUserPointsLog":
			for (JSONObject o : s.newest("pointsLog"))
				if (o.getInt("userId") == uid)
					l.add(Store.copy(o, "changeTime changeNotes changeScore"));
			return ok(page(l, p));
		// ---------- 擂台与活动 ----------
		case "getMatchAndActivityList":
		case "getRecommMatchAndActivity":
			for (JSONObject m : Store.sort(s.newest("matches"), "createTime", -1))
				l.add(s.match(m, uid));
			if (name.equals("getMatchAndActivityList"))
				return ok(page(l, p));
			// 推荐：正在报名、评分中的在前
			l.sort((a, b) -> (a.optInt("status") < 3 ? 1 : 0) - (b.optInt("status") < 3 ? 1 : 0));
			return ok(top(l, 0, 3));
		case "getMatchDetail":
			return ok(s.match(row("matches", p, "matchId", "活动不存在"), uid));
		case "getMatchCookList":
		case "getMatchReviewAmount": {
			JSONObject m = row("matches", p, "matchId", "擂台不存在");
			int pass = 0;
			for (JSONObject c : s.where("cookbooks", "matchId", m.get("id")))
				if (m.getInt("status") != 4 || c.getInt("userId") != uid) {
					JSONObject rv = s.review(c, uid);
					pass += rv == null ? 0 : 1;
					l.add(s.cook(c, uid).put("comment", rv == null ? new JSONObject().put("status", false)
							.put("score", 0).put("stability", 0).put("content", "")
							: Store.copy(rv, "score stability content").put("status", true)));
				}
			if (name.equals("getMatchReviewAmount"))
				return r(true, "成功").put("pass", pass).put("passing", l.size() - pass);
			if (m.getInt("status") == 1)
				Store.sort(l, "score", -1);
			return ok(page(l, p));
		}
		case "getMatchCookSummary":
			return ok(s.cook(cook(p, "cookId"), uid));
		case "getMatchCookProcedures":
			return ok(s.procs(cook(p, "cookId")));
		case "deleteMatchCookBook": {
			JSONObject c = cook(p, "cookId"), m = s.get("matches", c.getInt("matchId"));
			need(m != null && c.getInt("userId") == uid, "只能删除自己的参赛作品");
			need(m.getInt("status") == 3, "报名已截止，不能删除作品");
			s.list("cookbooks").remove(c);
			s.list("procedures").removeAll(s.where("procedures", "cookId", c.get("id")));
			s.list("materials").removeAll(s.where("materials", "cookId", c.get("id")));
			return r(true, "参赛作品已删除");
		}
		case "commentMatchCookBook": {
			JSONObject c = cook(p, "cookId"), m = s.get("matches", c.getInt("matchId"));
			user(p, "userId");
			need(m != null && m.getInt("status") == 4, "当前不在评分阶段");
			need(c.getInt("userId") != uid, "不能给自己的作品评分");
			need(s.review(c, uid) == null, "您已经评价过该作品，评价不可修改");
			s.add("cookComments", new JSONObject().put("cookId", c.get("id")).put("userId", uid).put("m", true)
					.put("score", p.getInt("score")).put("stability", p.getInt("stability"))
					.put("content", p.optString("content")).put("createTime", Store.now()));
			return r(true, "评价成功");
		}
		// ---------- 厨话：栏目与帖子 ----------
		case "getColumnList":
			return ok(Store.arr(s.list("columns"), "id columnName iconDir"));
		case "getColumnPostList":
		case "getRecommPosts":
			for (JSONObject o : s.newest("posts"))
				if (p.optInt("columnId") == 0 || o.getInt("columnId") == p.getInt("columnId"))
					l.add(s.post(o));
			if (name.equals("getColumnPostList"))
				return ok(page(l, p));
			return ok(top(Store.sort(Store.sort(l, "commentTotal", -1), "likeTotal", -1), 0, 5));
		case "savePost":
			user(p, "userId");
			row("columns", p, "columnId", "请选择栏目");
			need(!p.optString("content").trim().isEmpty() || !files.isEmpty(), "请输入内容");
			s.add("posts", new JSONObject().put("userId", uid).put("columnId", p.getInt("columnId"))
					.put("content", p.optString("content")).put("imageDirs", saveAll(files)).put("createTime", Store.now()));
			return r(true, "发布成功");
		case "getPostCommentList":
			for (JSONObject o : s.newest("postComments"))
				if (o.getInt("postId") == p.getInt("postId"))
					l.add(s.comment(o));
			return ok(page(l, p));
		case "saveComment":
			user(p, "userId");
			need(!p.optString("content").trim().isEmpty(), "请输入评论内容");
			s.add("postComments", new JSONObject().put("postId", row("posts", p, "postId", "帖子不存在").get("id"))
					.put("userId", uid).put("content", p.getString("content")).put("createTime", Store.now()));
			return r(true, "评论成功");
		// ---------- 版本 ----------
		case "getVersionInfo": {
			JSONObject v = s.seed.getJSONObject("version");
			return r(true, "成功").put("version", Integer.getInteger("backend.version", v.getInt("version")))
					.put("apkName", v.get("apkName")).put("addr", v.get("addr"));
		}
		default:
			return null;
		}
	}
}
