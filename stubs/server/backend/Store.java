// Stand-in for the app's HTTP backend: its state in memory. Tables of JSON rows filled at start from
// seed.json, relations (follow, collect, bought, votes), uploaded files, and the reply shapes built
// from them.
package backend;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

class Store {
	final Map<String, List<JSONObject>> tables = new HashMap<>();
	/** 关系："f:关注者:被关注者"、"c:用户:菜谱"(收藏)、"b:用户:菜谱"(已购)、"v:投票者:类别:编号" */
	final Set<String> rel = new LinkedHashSet<>();
	/** 上传的文件，键为 "upload/u/编号.jpg" */
	final Map<String, byte[]> files = new HashMap<>();
	final JSONObject seed;
	int seq = 1000;

	Store(File dir) throws Exception {
		seed = new JSONObject(new String(Files.readAllBytes(new File(dir, "seed.json").toPath()), StandardCharsets.UTF_8));
		for (Iterator<String> it = seed.keys(); it.hasNext();) {
			String t = it.next();
			JSONArray a = seed.optJSONArray(t);
			for (int i = 0; a != null && i < a.length(); i++)
				if (a.get(i) instanceof String)
					rel.add(a.getString(i));
				else
					add(t, a.getJSONObject(i));
		}
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	List<JSONObject> list(String t) {
		List<JSONObject> l = tables.get(t);
		if (l == null)
			tables.put(t, l = new ArrayList<>());
		return l;
	}

	/** 新增一行：补上编号和 seed 里 defaults 的缺省值；菜谱里嵌着的步骤和用料拆进各自的表 */
	JSONObject add(String t, JSONObject o) throws Exception {
		if (!o.has("id"))
			o.put("id", ++seq);
		JSONObject d = seed.getJSONObject("defaults").optJSONObject(t);
		for (Iterator<String> it = d == null ? null : d.keys(); it != null && it.hasNext();) {
			String k = it.next();
			if (!o.has(k))
				o.put(k, d.get(k));
		}
		for (String n : new String[] { "procedures", "materials" }) {
			JSONArray a = t.equals("cookbooks") ? o.optJSONArray(n) : null;
			for (int i = 0; a != null && i < a.length(); i++)
				add(n, a.getJSONObject(i).put("cookId", o.getInt("id")));
		}
		list(t).add(o);
		return o;
	}

	JSONObject get(String t, int id) {
		for (JSONObject o : list(t))
			if (o.optInt("id") == id)
				return o;
		return null;
	}

	List<JSONObject> where(String t, String k, Object v) {
		List<JSONObject> r = new ArrayList<>();
		for (JSONObject o : list(t))
			if (String.valueOf(o.opt(k)).equals(String.valueOf(v)))
				r.add(o);
		return r;
	}

	/** 最新的在前（编号随创建递增） */
	List<JSONObject> newest(String t) {
		return sort(new ArrayList<>(list(t)), "id", -1);
	}

	/** 稳定排序，dir 1 升序、-1 降序 */
	static List<JSONObject> sort(List<JSONObject> l, final String k, final int dir) {
		Collections.sort(l, (a, b) -> {
			Object x = a.opt(k), y = b.opt(k);
			return dir * (x instanceof Number && y instanceof Number
					? Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue())
					: String.valueOf(x).compareTo(String.valueOf(y)));
		});
		return l;
	}

	boolean has(String kind, Object a, Object b) {
		return rel.contains(kind + ":" + a + ":" + b);
	}

	void set(String kind, Object a, Object b, boolean on) {
		if (on)
			rel.add(kind + ":" + a + ":" + b);
		else
			rel.remove(kind + ":" + a + ":" + b);
	}

	/** 关系另一端的编号，最新的在前；byFirst 为真时 id 在前一端 */
	List<Integer> others(String kind, int id, boolean byFirst) {
		List<Integer> r = new ArrayList<>();
		for (String s : rel) {
			String[] p = s.split(":");
			if (p[0].equals(kind) && p[byFirst ? 1 : 2].equals("" + id))
				r.add(0, Integer.parseInt(p[byFirst ? 2 : 1]));
		}
		return r;
	}

	String save(byte[] data) {
		String p = "/upload/u/" + (++seq) + ".jpg";
		files.put(p.substring(1), data);
		return p;
	}

	void points(JSONObject u, int d, String note) throws Exception {
		u.put("points", u.getInt("points") + d);
		add("pointsLog", new JSONObject().put("userId", u.get("id")).put("changeTime", now())
				.put("changeNotes", note).put("changeScore", d));
	}

	JSONObject newUser(String name, String phone, String pwd) throws Exception {
		JSONObject u = add("users", new JSONObject().put("userName", name).put("phone", phone)
				.put("password", pwd).put("registerTime", now()));
		points(u, seed.getInt("registerPoints"), "注册赠送");
		return u;
	}

	static JSONObject copy(JSONObject o, String keys) throws Exception {
		JSONObject r = new JSONObject();
		for (String k : keys.split(" "))
			r.put(k, o.get(k));
		return r;
	}

	static JSONArray arr(List<JSONObject> l, String keys) throws Exception {
		JSONArray a = new JSONArray();
		for (JSONObject o : l)
			a.put(copy(o, keys));
		return a;
	}

	/** 用户的完整资料（登录、详情、修改资料的 result） */
	JSONObject user(JSONObject u) throws Exception {
		JSONObject r = copy(u, "id userName phone gender birthdate points portraitDir registerTime reviewStatus roleId workAddress workCompany workYears");
		int id = u.getInt("id");
		String level = "";
		for (JSONObject l : list("levels"))
			if (u.getInt("points") >= l.getInt("points"))
				level = l.getString("name");
		int cooks = 0;
		for (JSONObject c : where("cookbooks", "userId", id))
			cooks += c.getInt("matchId") == 0 ? 1 : 0;
		return r.put("roleName", get("roles", u.getInt("roleId")).getString("roleName")).put("userLevel", level)
				.put("cookNums", cooks).put("concernedNums", others("f", id, true).size())
				.put("fansNums", others("f", id, false).size());
	}

	JSONObject author(JSONObject r, int userId) throws Exception {
		JSONObject u = get("users", userId);
		return r.put("userName", u.get("userName")).put("userPortraitDir", u.get("portraitDir")).put("roleId", u.get("roleId"));
	}

	/** 菜谱列表项：评分、稳定性为点评的平均值 */
	JSONObject cook(JSONObject c, int viewer) throws Exception {
		JSONObject r = copy(c, "id userId matchId cookName cookStyle cookingMethod taste sellingPoints uploadTime prepareTime cookingTime materialPrice checkPoints productImageDir");
		List<JSONObject> cs = where("cookComments", "cookId", c.get("id"));
		double s = 0, st = 0;
		for (JSONObject o : cs) {
			s += o.getInt("score");
			st += o.getInt("stability");
		}
		int n = Math.max(cs.size(), 1);
		r.put("productThumbDir", c.get("productImageDir")).put("commentTotal", cs.size())
				.put("score", Math.round(s * 10 / n) / 10.0).put("stability", Math.round(st * 10 / n) / 10.0)
				.put("collectedTotal", others("c", c.getInt("id"), false).size())
				.put("ifCollected", has("c", viewer, c.get("id")));
		return author(r, c.getInt("userId"));
	}

	/** 普通菜谱（非参赛作品），最新的在前 */
	List<JSONObject> cooks(int viewer) throws Exception {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject c : newest("cookbooks"))
			if (c.getInt("matchId") == 0)
				l.add(cook(c, viewer));
		return l;
	}

	JSONArray procs(JSONObject c) throws Exception {
		JSONArray a = new JSONArray();
		for (JSONObject o : sort(where("procedures", "cookId", c.get("id")), "orderNumber", 1))
			a.put(copy(o, "id details imageDir orderNumber").put("thumbDir", o.get("imageDir")));
		return a;
	}

	/** 菜谱点评与帖子评论 */
	JSONObject comment(JSONObject o) throws Exception {
		JSONArray im = o.optJSONArray("imageDirs");
		return author(copy(o, "id userId content createTime approvalTotal disapprovalTotal"), o.getInt("userId"))
				.put("imageDirs", im == null ? new JSONArray() : im).put("thumbDirs", im == null ? new JSONArray() : im);
	}

	JSONObject post(JSONObject p) throws Exception {
		return author(copy(p, "id createTime content likeTotal imageDirs userId columnId"), p.getInt("userId"))
				.put("thumbDirs", p.get("imageDirs"))
				.put("columnName", get("columns", p.getInt("columnId")).get("columnName"))
				.put("commentTotal", where("postComments", "postId", p.get("id")).size());
	}

	/** 擂台/活动：列表项与详情（参赛人数、本人作品编号） */
	JSONObject match(JSONObject m, int viewer) throws Exception {
		JSONObject mine = entry(m.getInt("id"), viewer);
		return new JSONObject(m.toString()).put("thumbDir", m.get("imageDir"))
				.put("matchCookNums", where("cookbooks", "matchId", m.get("id")).size())
				.put("participateCookId", mine == null ? -1 : mine.getInt("id"));
	}

	JSONObject entry(int matchId, int userId) {
		for (JSONObject c : where("cookbooks", "matchId", matchId))
			if (c.optInt("userId") == userId)
				return c;
		return null;
	}

	/** 某用户对参赛作品的评分（每人每作品一条） */
	JSONObject review(JSONObject c, int userId) {
		for (JSONObject o : where("cookComments", "cookId", c.opt("id")))
			if (o.optBoolean("m") && o.optInt("userId") == userId)
				return o;
		return null;
	}
}
