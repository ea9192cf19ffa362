/*
 * Turns a family-member query result into display-ready maps for a picker, then answers lookups
 * over that list. dealQueryFamilyMemberReturn builds the logged-in person's own entry from
 * top-level fields and puts it first. It then decorates each map in the nested member list with a
 * relation label, icon resource ids and masked idnumber, phonenumber and minumber values. The
 * other methods take that list as input: they pick the default or own entry, find an entry by id
 * number, or serialize id numbers and names to a JSON array string. Lookups return the list's own
 * map objects, or a new empty map when nothing matches.
 */
package com.neusoft.hrssapp.registration;

import com.neusoft.hrssapp.util.CommonConstant;
import com.neusoft.sihelper.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 家庭成员工具类
 */
public class FamilyMemberUtil {
	/**
	 * 处理查询家庭成员返回参数
	 * 
	 * @param returnData
	 * @return
	 */
	public static ArrayList<HashMap<String, Object>> dealQueryFamilyMemberReturn(
			HashMap<String, Object> returnData) {
		// 将查到的数据处理，把自己放到第一个，再从家庭成员小图标中查找相应图片放进去
		ArrayList<HashMap<String, Object>> visitPeople_list = new ArrayList<HashMap<String, Object>>();
		// Each top-level field is read as a String, and a missing key or null value becomes "", so
		// the masking and sextype checks below never see null.
		String peopleid;
		if (returnData.get("peopleid") == null) {
			peopleid = "";
		} else {
			peopleid = (String) returnData.get("peopleid");
		}
		String idnumber;
		if (returnData.get("idnumber") == null) {
			idnumber = "";
		} else {
			idnumber = (String) returnData.get("idnumber");
		}
		String peoplename;
		if (returnData.get("peoplename") == null) {
			peoplename = "";
		} else {
			peoplename = (String) returnData.get("peoplename");
		}
		String birthday;
		if (returnData.get("birthday") == null) {
			birthday = "";
		} else {
			birthday = (String) returnData.get("birthday");
		}
		String sextype;
		if (returnData.get("sextype") == null) {
			sextype = "";
		} else {
			sextype = (String) returnData.get("sextype");
		}
		String phonenumber;
		if (returnData.get("phonenumber") == null) {
			phonenumber = "";
		} else {
			phonenumber = (String) returnData.get("phonenumber");
		}
		String minumber;
		if (returnData.get("minumber") == null) {
			minumber = "";
		} else {
			minumber = (String) returnData.get("minumber");
		}
		String areano;
		if (returnData.get("areano") == null) {
			areano = "";
		} else {
			areano = (String) returnData.get("areano");
		}
		String defaultflag;
		if (returnData.get("defaultflag") == null) {
			defaultflag = "";
		} else {
			defaultflag = (String) returnData.get("defaultflag");
		}
		String idnumberShow;
		// An 18-character id number keeps its first 6 and last 4 characters around 8 asterisks, so
		// the shown length stays 18; a non-empty value needs at least 14 characters for the
		// substring calls.
		if ("".equals(idnumber)) {
			idnumberShow = idnumber;
		} else {
			idnumberShow = idnumber.substring(0, 6)
					+ "********"
					+ idnumber.substring(14);
		}
		String phonenumberShow;
		// An 11-digit phone number keeps 3 leading and 4 trailing digits around 4 asterisks; a
		// non-empty value needs at least 7 characters.
		if ("".equals(phonenumber)) {
			phonenumberShow = phonenumber;
		} else {
			phonenumberShow = phonenumber.substring(0, 3) + "****"
					+ phonenumber.substring(7);
		}
		String minumberShow;
		// minumber is masked with the same pattern and the same minimum length of 7 as the phone
		// number.
		if ("".equals(minumber)) {
			minumberShow = minumber;
		} else {
			minumberShow = minumber.substring(0, 3) + "****"
					+ minumber.substring(7);
		}
		// The own entry uses the member-list key names (memberid, membername), so later lookups
		// treat it like any member; its membertype is the myself constant that
		// getDefaultVisitPeople and getPeopleInfo match on.
		HashMap<String, Object> myselfHashMap = new HashMap<String, Object>();
		myselfHashMap.put("memberid", peopleid);
		myselfHashMap.put("membertype",
				CommonConstant.FAMILYMEMBER_RELATIONTYPE_MYSELF);
		myselfHashMap.put("idnumber", idnumber);
		myselfHashMap.put("membername", peoplename);
		myselfHashMap.put("birthday", birthday);
		myselfHashMap.put("sextype", sextype);
		myselfHashMap.put("phonenumber", phonenumber);
		myselfHashMap.put("minumber", minumber);
		myselfHashMap.put("areano", areano);
		myselfHashMap.put("defaultflag", defaultflag);
		// A sextype matching neither constant, including an empty one, leaves this entry without
		// any image keys.
		if (sextype.equals(CommonConstant.SEXTYPE_MAN)) {
			myselfHashMap.put("itemUnSelectedImage", R.drawable.ship_man1);
			myselfHashMap.put("itemSelectedImage", R.drawable.ship_man2);
		} else if (sextype.equals(CommonConstant.SEXTYPE_WOMAN)) {
			myselfHashMap.put("itemUnSelectedImage", R.drawable.ship_woman1);
			myselfHashMap.put("itemSelectedImage", R.drawable.ship_woman2);
		}
		myselfHashMap.put("relation", "我");
		myselfHashMap.put("relationAndName", "我" + "-" + peoplename);
		myselfHashMap.put("idnumberShow", idnumberShow);
		myselfHashMap.put("phonenumberShow", phonenumberShow);
		myselfHashMap.put("minumberShow", minumberShow);
		// Adding the own entry first puts it at index 0 of the result, ahead of every family
		// member.
		visitPeople_list.add(myselfHashMap);
		new ArrayList<HashMap<String, Object>>();
		// returnData must hold a non-null familyMemberList; its maps are modified in place and
		// added to the result, so the caller's list shares these objects.
		List<HashMap<String, Object>> familyMemberList = (ArrayList<HashMap<String, Object>>) returnData
				.get("familyMemberList");
		for (int i = 0; i < familyMemberList.size(); i++) {
			HashMap<String, Object> familyMemberHashMap = familyMemberList
					.get(i);
			// membertype must be non-null for every member, and sextype must be non-null when the
			// type reaches the lover or fallback branch, where "0" picks the female icons and any
			// other value the male ones.
			String membertype = (String) familyMemberHashMap.get("membertype");
			String membername = (String) familyMemberHashMap.get("membername");
			String memberSextype = (String) familyMemberHashMap.get("sextype");
			if (membertype.equals(CommonConstant.FAMILYMEMBER_RELATIONTYPE_FATHER)) {
				familyMemberHashMap.put("itemUnSelectedImage",
						R.drawable.ship_father1);
				familyMemberHashMap.put("itemSelectedImage",
						R.drawable.ship_father2);
				familyMemberHashMap.put("relation", "爸爸");
				familyMemberHashMap.put("relationAndName", "爸爸" + "-"
						+ membername);
			} else if (membertype.equals(CommonConstant.FAMILYMEMBER_RELATIONTYPE_MOTHER)) {
				familyMemberHashMap.put("itemUnSelectedImage",
						R.drawable.ship_mother1);
				familyMemberHashMap.put("itemSelectedImage",
						R.drawable.ship_mother2);
				familyMemberHashMap.put("relation", "妈妈");
				familyMemberHashMap.put("relationAndName", "妈妈" + "-"
						+ membername);
			} else if (membertype.equals(CommonConstant.FAMILYMEMBER_RELATIONTYPE_LOVER)) {
				if (memberSextype.equals("0")) {
					familyMemberHashMap.put("itemUnSelectedImage",
							R.drawable.ship_woman1);
					familyMemberHashMap.put("itemSelectedImage",
							R.drawable.ship_woman2);
				} else {
					familyMemberHashMap.put("itemUnSelectedImage",
							R.drawable.ship_man1);
					familyMemberHashMap.put("itemSelectedImage",
							R.drawable.ship_man2);
				}
				familyMemberHashMap.put("relation", "爱人");
				familyMemberHashMap.put("relationAndName", "爱人" + "-"
						+ membername);
			} else if (membertype.equals(CommonConstant.FAMILYMEMBER_RELATIONTYPE_SON)) {
				familyMemberHashMap.put("itemUnSelectedImage",
						R.drawable.ship_son1);
				familyMemberHashMap.put("itemSelectedImage",
						R.drawable.ship_son2);
				familyMemberHashMap.put("relation", "儿子");
				familyMemberHashMap.put("relationAndName", "儿子" + "-"
						+ membername);
			} else if (membertype.equals(CommonConstant.FAMILYMEMBER_RELATIONTYPE_DAUGHTER)) {
				familyMemberHashMap.put("itemUnSelectedImage",
						R.drawable.ship_daughter1);
				familyMemberHashMap.put("itemSelectedImage",
						R.drawable.ship_daughter2);
				familyMemberHashMap.put("relation", "女儿");
				familyMemberHashMap.put("relationAndName", "女儿" + "-"
						+ membername);
			} else {
				// Any membertype not matched above is labelled 兄妹, with icons chosen by sextype as
				// in the lover branch.
				if (memberSextype.equals("0")) {
					familyMemberHashMap.put("itemUnSelectedImage",
							R.drawable.ship_woman1);
					familyMemberHashMap.put("itemSelectedImage",
							R.drawable.ship_woman2);
				} else {
					familyMemberHashMap.put("itemUnSelectedImage",
							R.drawable.ship_man1);
					familyMemberHashMap.put("itemSelectedImage",
							R.drawable.ship_man2);
				}
				familyMemberHashMap.put("relation", "兄妹");
				familyMemberHashMap.put("relationAndName", "兄妹" + "-"
						+ membername);
			}
			// Null or empty counts as absent here. A non-empty id number must have at least 14
			// characters.
			familyMemberHashMap.put("idnumberShow",
					familyMemberHashMap.get("idnumber") == null
							|| "".equals(familyMemberHashMap.get("idnumber")) ? ""
							: ((String) familyMemberHashMap.get("idnumber"))
									.substring(0, 6)
									+ "********"
									+ ((String) familyMemberHashMap
											.get("idnumber")).substring(14));
			// Null or empty counts as absent here. A non-empty phone number must have at least 7
			// characters.
			familyMemberHashMap.put("phonenumberShow",
					familyMemberHashMap.get("phonenumber") == null
							|| "".equals(familyMemberHashMap.get("phonenumber")) ? ""
							: ((String) familyMemberHashMap.get("phonenumber"))
									.substring(0, 3)
									+ "****"
									+ ((String) familyMemberHashMap
											.get("phonenumber")).substring(7));
			// A null or empty minumber gives ""; otherwise the same keep-3, mask-4 pattern as
			// phonenumberShow applies, so a non-empty value needs at least 7 characters.
			familyMemberHashMap.put("minumberShow",
					familyMemberHashMap.get("minumber") == null
							|| "".equals(familyMemberHashMap.get("minumber")) ? ""
							: ((String) familyMemberHashMap.get("minumber"))
									.substring(0, 3)
									+ "****"
									+ ((String) familyMemberHashMap
											.get("minumber")).substring(7));
			visitPeople_list.add(familyMemberHashMap);
		}
		// The result holds one more entry than the member list; with an empty member list it holds
		// only the own entry.
		return visitPeople_list;
	}

	/**
	 * 在家庭成员列表里找默认的人员，如果有默认的人则显示默认的人员信息，如果没有默认的人，则显示自己的信息。
	 * 
	 * @param familyMemberList
	 * @return
	 */
	public static HashMap<String, Object> getDefaultVisitPeople(
			List<HashMap<String, Object>> familyMemberList) {
		// 在家庭成员列表里找默认的人员，如果有默认的人则显示默认的人员信息，如果没有默认的人，则显示自己的信息。
		HashMap<String, Object> familyMemberMap = new HashMap<String, Object>();
		// The first entry whose defaultflag equals DEFAULTFLAG_1 wins at once; otherwise the last
		// myself entry seen is kept. For example, [me, father(default)] remembers me at index 0
		// and returns father at index 1. With no match, including an empty list, a new empty map
		// is returned. Each scanned entry needs a non-null defaultflag and membertype.
		for (int i = 0; i < familyMemberList.size(); i++) {
			HashMap<String, Object> map = familyMemberList.get(i);
			if (map.get("defaultflag").equals(CommonConstant.DEFAULTFLAG_1)) {
				familyMemberMap = map;
				break;
			}
			if (map.get("membertype").equals(
					CommonConstant.FAMILYMEMBER_RELATIONTYPE_MYSELF)) {
				familyMemberMap = map;
			}
		}
		return familyMemberMap;
	}

	/**
	 * 在家庭成员列表里找登陆用户
	 * 
	 * @param familyMemberList
	 * @return
	 */
	public static HashMap<String, Object> getPeopleInfo(
			List<HashMap<String, Object>> familyMemberList) {
		HashMap<String, Object> familyMemberMap = new HashMap<String, Object>();
		// Returns the first myself-typed entry, or a new empty map if there is none; each scanned
		// entry must have a non-null membertype.
		for (int i = 0; i < familyMemberList.size(); i++) {
			HashMap<String, Object> map = familyMemberList.get(i);
			if (map.get("membertype").equals(
					CommonConstant.FAMILYMEMBER_RELATIONTYPE_MYSELF)) {
				familyMemberMap = map;
				break;
			}
		}
		return familyMemberMap;
	}

	/**
	 * 获得[{idno,outpatientname},{idno,outpatientname}]
	 * 
	 * @param familyMemberList
	 * @return
	 */
	public static String getIdnoOutpatientnameJSONArray(
			ArrayList<HashMap<String, Object>> familyMemberList) {
		String jsonArrayStr = "";
		try {
			// An empty list gives "" rather than "[]", and any exception while building, including
			// one from a null list, also gives "".
			if (familyMemberList.size() > 0) {
				JSONArray jsonArray = new JSONArray();
				for (HashMap<String, Object> map : familyMemberList) {
					JSONObject jsonObject = new JSONObject();
					// Null idnumber or membername values become empty strings, so every object
					// carries both idno and outpatientname keys.
					jsonObject
							.put("idno",
									map.get("idnumber") == null ? "" : map.get(
											"idnumber").toString());
					jsonObject
							.put("outpatientname",
									map.get("membername") == null ? "" : map
											.get("membername").toString());
					jsonArray.put(jsonObject);
				}
				jsonArrayStr = jsonArray.toString();
			}
		} catch (Exception e) {
			jsonArrayStr = "";
		}
		return jsonArrayStr;
	}

	/**
	 * 在家庭成员列表里找该身份证号人
	 * 
	 * @param familyMemberList
	 *            家庭成员列表
	 * @param idnumber
	 *            身份证号
	 * @return
	 */
	public static HashMap<String, Object> getSomeOne(
			ArrayList<HashMap<String, Object>> familyMemberList, String idnumber) {
		HashMap<String, Object> familyMemberMap = new HashMap<String, Object>();
		// Returns the first entry whose idnumber exactly equals the argument, else a new empty
		// map; every scanned entry must have a non-null idnumber, and a null argument matches
		// nothing.
		for (int i = 0; i < familyMemberList.size(); i++) {
			HashMap<String, Object> map = familyMemberList.get(i);
			if (map.get("idnumber").equals(idnumber)) {
				familyMemberMap = map;
				break;
			}
		}
		return familyMemberMap;
	}
}
