package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * The insured people's settlements of the seed data (seed "visits", a list per aac001), read by the analyses of this
 * year's visits. A settlement's fee items hang in the category tree of seed "visitFeeCategories" (each item and category
 * names the category above it with "up"); a top category gives the fee type ("fee": 药品/诊疗/材料/其他) and DRUGTYPE.
 */
class Settlements {
	static final int PAGE = 10;
	private final Seed seed;

	Settlements(Seed seed) {
		this.seed = seed;
	}

	/** The person's settlements, in seed order. */
	JSONArray of(String aac001) throws Exception {
		JSONObject visits = seed.data.optJSONObject("visits");
		JSONArray list = visits == null ? null : visits.optJSONArray(aac001);
		return list == null ? new JSONArray() : list;
	}

	/** The person's settlements that have the part ("admission"/"discharge"; null: all) and whose hospital, id or date holds search. */
	List<JSONObject> matching(String aac001, String part, String search) throws Exception {
		JSONArray all = of(aac001);
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = 0; i < all.length(); i++) {
			JSONObject s = all.getJSONObject(i);
			if ((part == null || s.has(part)) && (s.optString("HOSPITALNAME").contains(search)
					|| s.optString("BALANCEID").contains(search) || s.optString("AAE040").contains(search))) {
				found.add(s);
			}
		}
		return found;
	}

	/** One page of the settlements as rows of the named fields (the hospital also as AKB021, AKC264 the total). */
	JSONArray rows(List<JSONObject> settlements, int page, String... fields) throws Exception {
		JSONArray rows = new JSONArray();
		for (int i = page * PAGE; i < settlements.size() && i < (page + 1) * PAGE; i++) {
			JSONObject s = settlements.get(i), row = new JSONObject();
			for (String field : fields) {
				row.put(field, field(s, field));
			}
			rows.put(row);
		}
		return rows;
	}

	private String field(JSONObject s, String name) throws Exception {
		if (name.equals("AKB021")) {
			return s.optString("HOSPITALNAME");
		}
		if (name.equals("AKC264")) {
			return money(sum(s, item -> true));
		}
		for (String part : new String[] { "admission", "discharge" }) {
			if (s.has(part) && s.getJSONObject(part).has(name)) {
				return s.getJSONObject(part).getString(name);
			}
		}
		return s.optString(name);
	}

	/** The person's settlement with that id, or null. */
	JSONObject find(String aac001, String balanceid) throws Exception {
		JSONArray all = of(aac001);
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).optString("BALANCEID").equals(balanceid)) {
				return all.getJSONObject(i);
			}
		}
		return null;
	}

	/** Anyone's settlement with that id (the visit-detail calls send no aac001), or null. */
	JSONObject find(String balanceid) throws Exception {
		JSONObject visits = seed.data.optJSONObject("visits");
		for (java.util.Iterator<String> it = visits.keys(); it.hasNext();) {
			JSONObject s = find(it.next(), balanceid);
			if (s != null) {
				return s;
			}
		}
		return null;
	}

	/** The person's hospital stay of that hospital and admission number, or null. */
	JSONObject stay(String aac001, String akb021, String akc190) throws Exception {
		for (JSONObject s : matching(aac001, "admission", "")) {
			if (s.optString("HOSPITALNAME").equals(akb021) && s.getJSONObject("admission").optString("AKC190").equals(akc190)) {
				return s;
			}
		}
		return null;
	}

	/** Days from admission to discharge (0 for a settlement without a stay). */
	static long days(JSONObject s) throws Exception {
		if (!s.has("admission") || !s.has("discharge")) {
			return 0;
		}
		return ChronoUnit.DAYS.between(LocalDate.parse(s.getJSONObject("admission").getString("AKC192")),
				LocalDate.parse(s.getJSONObject("discharge").getString("AKC194")));
	}

	// ---- the fee items and their category tree

	private JSONObject category(String code) throws Exception {
		return seed.find("visitFeeCategories", "code", code);
	}

	/** Whether the item or category with this "up" lies under the category (or is it). */
	private boolean under(String up, String code) throws Exception {
		for (JSONObject c = category(up); c != null; c = c.has("up") ? category(c.getString("up")) : null) {
			if (c.getString("code").equals(code)) {
				return true;
			}
		}
		return false;
	}

	/** The top category above the item. */
	JSONObject top(JSONObject item) throws Exception {
		JSONObject c = category(item.getString("up"));
		while (c.has("up")) {
			c = category(c.getString("up"));
		}
		return c;
	}

	/** The sum of the amounts of the items that pass. */
	static BigDecimal sum(JSONObject s, Predicate<JSONObject> test) throws Exception {
		BigDecimal total = BigDecimal.ZERO;
		JSONArray items = s.getJSONArray("items");
		for (int i = 0; i < items.length(); i++) {
			if (test.test(items.getJSONObject(i))) {
				total = total.add(new BigDecimal(items.getJSONObject(i).getString("amount")));
			}
		}
		return total;
	}

	/** The sum of the items of that fee type (药品/诊疗/材料/其他). */
	BigDecimal fee(JSONObject s, String type) throws Exception {
		return sum(s, item -> {
			try {
				return top(item).getString("fee").equals(type);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	/** The sum of the drug items of that class (甲类/乙类/自费). */
	static BigDecimal drugClass(JSONObject s, String type) throws Exception {
		return sum(s, item -> type.equals(item.optString("class")));
	}

	/**
	 * One level of the settlement's item tree: the top categories (up null), or what hangs directly under the category
	 * up of that DRUGTYPE. A category row sums the quantities (AKC226) and amounts (AKC227) of the items below it and is
	 * left out when none are; an item row is a leaf (LEAFNODEFLAG "1").
	 */
	JSONArray level(JSONObject s, String drugtype, String up) throws Exception {
		JSONArray rows = new JSONArray();
		JSONArray categories = seed.list("visitFeeCategories");
		JSONArray items = s.getJSONArray("items");
		for (int c = 0; c < categories.length(); c++) {
			JSONObject cat = categories.getJSONObject(c);
			if (up == null ? cat.has("up") : !cat.optString("up").equals(up)) {
				continue;
			}
			String code = cat.getString("code");
			BigDecimal qty = BigDecimal.ZERO, amount = BigDecimal.ZERO;
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				if (under(item.getString("up"), code)) {
					qty = qty.add(new BigDecimal(item.getString("qty")));
					amount = amount.add(new BigDecimal(item.getString("amount")));
				}
			}
			if (amount.signum() > 0) {
				rows.put(node(s, up == null ? cat.getString("drugtype") : drugtype, code, cat.getString("name"), qty, amount, "0"));
			}
		}
		for (int i = 0; up != null && i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			if (item.getString("up").equals(up) && top(item).getString("drugtype").equals(drugtype)) {
				rows.put(node(s, drugtype, item.getString("code"), item.getString("name"), new BigDecimal(item.getString("qty")),
						new BigDecimal(item.getString("amount")), "1"));
			}
		}
		return rows;
	}

	private static JSONObject node(JSONObject s, String drugtype, String code, String name, BigDecimal qty, BigDecimal amount,
			String leaf) throws Exception {
		return new JSONObject().put("TYPENAME", name).put("MATCHNAME", name).put("AKC226", qty.stripTrailingZeros().toPlainString())
				.put("AKC227", money(amount)).put("LEAFNODEFLAG", leaf).put("BALANCEID", s.getString("BALANCEID"))
				.put("DRUGTYPE", drugtype).put("MATCHCODE", code);
	}

	static String money(BigDecimal value) {
		return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/**
	 * The fees as fractions of their total, four places, the last taking what the others leave so that they add up to 1
	 * ("0" each when the total is 0).
	 */
	static String[] rates(BigDecimal... fees) {
		BigDecimal total = BigDecimal.ZERO;
		for (BigDecimal fee : fees) {
			total = total.add(fee);
		}
		String[] rates = new String[fees.length];
		BigDecimal rest = BigDecimal.ONE;
		for (int i = 0; i < fees.length; i++) {
			BigDecimal rate = total.signum() == 0 ? BigDecimal.ZERO
					: i == fees.length - 1 ? rest : fees[i].divide(total, 4, RoundingMode.HALF_UP);
			rest = rest.subtract(rate);
			rates[i] = rate.stripTrailingZeros().toPlainString();
		}
		return rates;
	}
}
