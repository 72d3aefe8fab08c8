package com.talletia.numeralsystemconverter.my;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;

public class HistoryManager {

	private final String FILEPATH_CONVERSIONS = "saved_co.data";
	private final String FILEPATH_CALCULATIONS = "saved_ca.data";

	private Context context;

	public HistoryManager(Context context) {
		this.context = context;
	}

	public ArrayList<DataModelHistory> getConversions() {
		ArrayList<DataModelHistory> result = new ArrayList<>();
		DataModelHistory dataModelHistory;
		// Reads at most the first 100 lines. An index past the end throws inside getItem and
		// yields null, so it is skipped.
		for (int i = 0; i < 100; i++) {
			dataModelHistory = getItem(1, i);
			if (dataModelHistory != null) {
				result.add(dataModelHistory);
			}
		}
		return result;
	}

	public ArrayList<DataModelHistory> getCalculations() {
		ArrayList<DataModelHistory> result = new ArrayList<>();
		DataModelHistory dataModelHistory;
		for (int i = 0; i < 100; i++) {
			dataModelHistory = getItem(2, i);
			if (dataModelHistory != null) {
				result.add(dataModelHistory);
			}
		}
		return result;
	}

	public boolean addConversion(DataModelHistory item) {
		return addItem(1, item);
	}

	public boolean addCalculation(DataModelHistory item) {
		return addItem(2, item);
	}

	public boolean removeConversion(int id) {
		return removeItem(1, id);
	}

	public boolean removeCalculation(int id) {
		return removeItem(2, id);
	}

	//type == 1 - Conversions; 2 - Calculations
	public boolean removeAll(int type) {
		if (type == 1) {
			return saveFile(FILEPATH_CONVERSIONS, new ArrayList<String>());
		} else if (type == 2) {
			return saveFile(FILEPATH_CALCULATIONS, new ArrayList<String>());
		}
		return false;
	}

	private DataModelHistory getItem(int type, int id) {
		try {
			ArrayList<String> data = null;
			if (type == 1) {
				data = loadFile(FILEPATH_CONVERSIONS);
			}
			if (type == 2) {
				data = loadFile(FILEPATH_CALCULATIONS);
			}
			if (data == null) {
				return null;
			}
			String s1 = data.get(id);
			// Strips the brackets and splits on ';'. String.split drops trailing empty strings,
			// which is why empty fields are written as "~"; otherwise an empty result field would
			// vanish and get(8) would throw.
			ArrayList<String> s2 = new ArrayList<>(Arrays.asList(s1.substring(1, s1.length() - 1).split(";")));
			for (int i = 0; i < s2.size(); i++) {
				if (s2.get(i).equals("~")) {
					s2.set(i, "");
				}
			}
			return new DataModelHistory(
					Long.parseLong(s2.get(0)),
					Integer.parseInt(s2.get(1)),
					s2.get(2),
					s2.get(3),
					Integer.parseInt(s2.get(4)),
					Integer.parseInt(s2.get(5)),
					Integer.parseInt(s2.get(6)),
					Integer.parseInt(s2.get(7)),
					s2.get(8)
			);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	//type == 1 - Conversions; 2 - Calculations
	private boolean addItem(int type, DataModelHistory item) {
		try {
			String s1 = "";
			if (item.getNumber1() == null || item.getNumber1().equals("")) {
				return false;
			}
			// Calculations need both numbers; conversions need only the first.
			if ((item.getNumber2() == null || item.getNumber2().equals("")) && type == 2) {
				return false;
			}
			ArrayList<String> s2 = new ArrayList<>();
			s2.add("" + item.getDate());
			s2.add("" + item.getType());
			s2.add(item.getNumber1());
			s2.add(item.getNumber2());
			s2.add("" + item.getSystem1());
			s2.add("" + item.getSystem2());
			s2.add("" + item.getSystem3());
			s2.add("" + item.getOperation());
			s2.add(item.getResult());
			// Empty fields are stored as "~", fields are joined by ';'
			for (int i = 0; i < s2.size(); i++) {
				if (s2.get(i) == null) {
					s2.set(i, "");
				}
				// A literal "~" is removed from field content so it cannot later be read back as
				// an empty field.
				s2.set(i, s2.get(i).replace("~", ""));
				if (s2.get(i).equals("")) {
					s2.set(i, "~");
				}
			}
			if (s2.size() != 0) {
				// The list prints as "[a, b, c]": semicolons inside fields are dropped, then ", "
				// becomes ";". For example "5","1","12","~" gives "[5;1;12;~]".
				s1 = s2.toString().replace(";", "").replace(", ", ";");
			}
			ArrayList<String> data = null;
			if (type == 1) {
				data = loadFile(FILEPATH_CONVERSIONS);
			}
			if (type == 2) {
				data = loadFile(FILEPATH_CALCULATIONS);
			}
			// A missing or unreadable file is treated as empty history.
			if (data == null) {
				data = new ArrayList<>();
			}
			// The newest entry goes first, so index 0 is always the latest item, and ids are line
			// positions.
			data.add(0, s1);
			if (type == 1) {
				return saveFile(FILEPATH_CONVERSIONS, data);
			} else if (type == 2) {
				return saveFile(FILEPATH_CALCULATIONS, data);
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	//type == 1 - Conversions; 2 - Calculations
	private boolean removeItem(int type, int id) {
		try {
			ArrayList<String> data = null;
			if (type == 1) {
				data = loadFile(FILEPATH_CONVERSIONS);
			}
			if (type == 2) {
				data = loadFile(FILEPATH_CALCULATIONS);
			}
			if (data == null) {
				return false;
			}
			// An out-of-range id throws here, and the method returns false.
			data.remove(id);
			if (type == 1) {
				return saveFile(FILEPATH_CONVERSIONS, data);
			} else if (type == 2) {
				return saveFile(FILEPATH_CALCULATIONS, data);
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private boolean saveFile(String filename, ArrayList<String> data) {
		try {
			// MODE_PRIVATE truncates, so the whole list is rewritten each time.
			FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
			for (int i = 0; i < data.size(); i++) {
				fos.write((data.get(i) + "\n").getBytes());
			}
			fos.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private ArrayList<String> loadFile(String filename) {
		try {
			FileInputStream fis = context.openFileInput(filename);
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fis));
			ArrayList<String> data = new ArrayList<>();
			while (true) {
				String s1 = bufferedReader.readLine();
				if (s1 != null) {
					data.add(s1);
				} else {
					break;
				}
			}
			bufferedReader.close();
			fis.close();
			return data;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}
