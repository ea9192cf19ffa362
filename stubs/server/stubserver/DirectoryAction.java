package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * /DirectoryAction.do: the insurance catalogues of the seed data (catalogueDrugs, catalogueTreatments,
 * catalogueMaterials, catalogueDiseases with group 特殊病 or 慢性病) and the disease-drug links
 * (catalogueDiseaseDrugs: AKA120 with AKA060). Lists keep the entries whose name or code contains
 * searchStr and give page pageNum of the size the screen pages by; a detail is the entry with that id.
 */
public class DirectoryAction extends Handler {
	private static final String[] DRUG_ROW = { "ID", "AKA061", "AKA060", "AKA065_NAME", "AKA070", "AKA067", "AKA074", "AKA079" };
	private static final String[] ITEM_ROW = { "ID", "AKA091", "AKA090", "AKA065_NAME", "AKA072", "AAE101_NAME", "AKA079" };
	private static final String[] DISEASE_ROW = { "AKA120", "AKA121" };

	public DirectoryAction(Seed seed) {
		super(seed);
	}

	public SiReply getMedicinalList(SiRequest req) throws Exception {
		return SiReply.ok().rows(page(req, search(seed.list("catalogueDrugs"), req, "AKA061", "AKA060", null), 10, DRUG_ROW));
	}

	public SiReply getMedicinalDetail(SiRequest req) throws Exception {
		return detail("catalogueDrugs", req);
	}

	public SiReply getDiagnosisList(SiRequest req) throws Exception {
		return SiReply.ok().rows(page(req, search(seed.list("catalogueTreatments"), req, "AKA091", "AKA090", null), 10, ITEM_ROW));
	}

	public SiReply getDiagnosisDetail(SiRequest req) throws Exception {
		return detail("catalogueTreatments", req);
	}

	public SiReply getMaterialList(SiRequest req) throws Exception {
		return SiReply.ok().rows(page(req, search(seed.list("catalogueMaterials"), req, "AKA091", "AKA090", null), 10, ITEM_ROW));
	}

	public SiReply getMaterialDetail(SiRequest req) throws Exception {
		return detail("catalogueMaterials", req);
	}

	/** 特殊病 in rowDatas and 慢性病 in MXBDatas, each paged by 20. */
	public SiReply getTMBList(SiRequest req) throws Exception {
		return diseases(req, null, 20);
	}

	/** The drugs linked to the disease aka120. */
	public SiReply getMedicinalListByTMB(SiRequest req) throws Exception {
		Set<String> codes = links("AKA120", req.get("aka120"), "AKA060");
		return SiReply.ok().rows(page(req, search(seed.list("catalogueDrugs"), req, "AKA061", "AKA060", codes), 10, DRUG_ROW));
	}

	/** The drugs linked to any disease. */
	public SiReply getMedicinalListByAllTMB(SiRequest req) throws Exception {
		Set<String> codes = links(null, null, "AKA060");
		return SiReply.ok().rows(page(req, search(seed.list("catalogueDrugs"), req, "AKA061", "AKA060", codes), 10, DRUG_ROW));
	}

	/** The diseases linked to the drug aka060, split as in getTMBList. */
	public SiReply getTMBlistByMedicinal(SiRequest req) throws Exception {
		return diseases(req, links("AKA060", req.get("aka060"), "AKA120"), 10);
	}

	private SiReply diseases(SiRequest req, Set<String> codes, int size) throws Exception {
		JSONArray found = search(seed.list("catalogueDiseases"), req, "AKA121", "AKA120", codes);
		JSONArray special = new JSONArray(), chronic = new JSONArray();
		for (int i = 0; i < found.length(); i++) {
			JSONObject disease = found.getJSONObject(i);
			(disease.optString("group").equals("特殊病") ? special : chronic).put(disease);
		}
		return SiReply.ok().rows(page(req, special, size, DISEASE_ROW)).store("MXBDatas", page(req, chronic, size, DISEASE_ROW));
	}

	/** The entry of the catalogue whose ID is the id sent, as the one row of the reply. */
	private SiReply detail(String catalogue, SiRequest req) throws Exception {
		JSONObject entry = seed.find(catalogue, "ID", req.get("id"));
		if (entry == null) {
			return SiReply.fail("未找到该目录条目");
		}
		return SiReply.ok().rows(new JSONArray().put(entry));
	}

	/** The values of field `out` of the links whose field `by` is value (all links when by is null). */
	private Set<String> links(String by, String value, String out) throws Exception {
		Set<String> found = new HashSet<String>();
		JSONArray links = seed.list("catalogueDiseaseDrugs");
		for (int i = 0; i < links.length(); i++) {
			JSONObject link = links.getJSONObject(i);
			if (by == null || link.optString(by).equals(value)) {
				found.add(link.optString(out));
			}
		}
		return found;
	}

	/** The entries whose name or code contains searchStr and, when codes is given, whose code is one of them. */
	private static JSONArray search(JSONArray all, SiRequest req, String name, String code, Set<String> codes) throws Exception {
		String text = req.get("searchStr").trim().toLowerCase();
		JSONArray found = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject entry = all.getJSONObject(i);
			if ((codes == null || codes.contains(entry.optString(code)))
					&& (entry.optString(name).toLowerCase().contains(text) || entry.optString(code).toLowerCase().contains(text))) {
				found.put(entry);
			}
		}
		return found;
	}

	/** Page pageNum of the entries, each cut to the fields of a list row that it has. */
	private static JSONArray page(SiRequest req, JSONArray entries, int size, String[] fields) throws Exception {
		JSONArray rows = new JSONArray(), page = SiReply.page(entries, req.page(), size);
		for (int i = 0; i < page.length(); i++) {
			JSONObject entry = page.getJSONObject(i), row = new JSONObject();
			for (String field : fields) {
				if (entry.has(field)) {
					row.put(field, entry.get(field));
				}
			}
			rows.put(row);
		}
		return rows;
	}
}
