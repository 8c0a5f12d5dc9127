package com.zallalin.aplication.template.helpers;

import java.util.ArrayList;
import java.util.Arrays;

public class Constants {
	private static Constants instance;
	public static boolean LONG_CLICK;
	// N of the template being edited: templateN, template_patternN, maskN_K
	public static int currentCollage;
	// number of cells of each template shipped, from template1 on
	public ArrayList<Integer> collages = new ArrayList<>(Arrays.asList(1, 2, 2, 4));
	public ArrayList<Integer> frames = new ArrayList<>();
	public ArrayList<Integer> filters = new ArrayList<>();
	// N of each colorN and patternN
	public ArrayList<Integer> colors = new ArrayList<>(Arrays.asList(0, 1, 2, 3, 4, 5));
	public ArrayList<Integer> patterns = new ArrayList<>(Arrays.asList(0, 1, 2));

	public static Constants getInstance() {
		if (instance == null)
			instance = new Constants();
		return instance;
	}
}
