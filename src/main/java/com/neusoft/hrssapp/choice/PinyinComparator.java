package com.neusoft.hrssapp.choice;

import java.util.Comparator;

/**
 * 按首字母 A→Z 排序，"#"（以及没有首字母的行）排在最后。
 * Rows with the same letter keep their order, since Collections.sort is stable.
 */
public class PinyinComparator implements Comparator<SortModel> {

	@Override
	public int compare(SortModel o1, SortModel o2) {
		String l1 = letterOf(o1);
		String l2 = letterOf(o2);
		boolean other1 = l1.equals("#");
		boolean other2 = l2.equals("#");
		if (other1 && other2) {
			return 0;
		}
		if (other1) {
			return 1;
		}
		if (other2) {
			return -1;
		}
		return l1.compareTo(l2);
	}

	private static String letterOf(SortModel model) {
		String letters = model == null ? null : model.getSortLetters();
		if (letters == null || letters.length() == 0) {
			return "#";
		}
		return letters.toUpperCase();
	}
}
