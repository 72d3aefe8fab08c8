/*
 * Keeps two histories, conversions and calculations, as text files in the app's private storage,
 * one record per line with the newest first. Public methods pick a list by the type code 1 or 2
 * and delegate to getItem, addItem or removeItem. Each of these loads the whole file through
 * loadFile, changes it in memory and writes it all back through saveFile. Errors are caught and
 * reported as null or false rather than thrown.
 */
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

	/**
	 * Returns at most the first 100 records. getItem reloads the file for every index, and an
	 * index past the end or a line that fails to parse gives null and is skipped.
	 */
	public ArrayList<DataModelHistory> getConversions() {
		ArrayList<DataModelHistory> result = new ArrayList<>();
		DataModelHistory dataModelHistory;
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

	/**
	 * The id is a line index in the file, with 0 being the newest record.
	 */
	public boolean removeConversion(int id) {
		return removeItem(1, id);
	}

	public boolean removeCalculation(int id) {
		return removeItem(2, id);
	}

	//type == 1 - Conversions; 2 - Calculations
	public boolean removeAll(int type) {
		if (type == 1) {
			// Writing an empty list leaves a zero-length file, because saveFile opens it in
			// private mode, which overwrites any earlier content.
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
			String line = data.get(id);
			// Drops the surrounding brackets written by addItem and splits on ';' into the nine
			// fields, after which each stored "~" becomes an empty string again.
			ArrayList<String> fields = new ArrayList<>(Arrays.asList(line.substring(1, line.length() - 1).split(";")));
			for (int i = 0; i < fields.size(); i++) {
				if (fields.get(i).equals("~")) {
					fields.set(i, "");
				}
			}
			// The field order must match what addItem writes. A non-numeric value in a numeric
			// slot throws, and the method returns null.
			return new DataModelHistory(
					Long.parseLong(fields.get(0)),
					Integer.parseInt(fields.get(1)),
					fields.get(2),
					fields.get(3),
					Integer.parseInt(fields.get(4)),
					Integer.parseInt(fields.get(5)),
					Integer.parseInt(fields.get(6)),
					Integer.parseInt(fields.get(7)),
					fields.get(8)
			);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	//type == 1 - Conversions; 2 - Calculations
	private boolean addItem(int type, DataModelHistory item) {
		try {
			String line = "";
			// Number1 is required for both lists, number2 only for calculations.
			if (item.getNumber1() == null || item.getNumber1().equals("")) {
				return false;
			}
			if ((item.getNumber2() == null || item.getNumber2().equals("")) && type == 2) {
				return false;
			}
			ArrayList<String> fields = new ArrayList<>();
			fields.add("" + item.getDate());
			fields.add("" + item.getType());
			fields.add(item.getNumber1());
			fields.add(item.getNumber2());
			fields.add("" + item.getSystem1());
			fields.add("" + item.getSystem2());
			fields.add("" + item.getSystem3());
			fields.add("" + item.getOperation());
			fields.add(item.getResult());
			// Empty fields are stored as "~", fields are joined by ';'
			for (int i = 0; i < fields.size(); i++) {
				if (fields.get(i) == null) {
					fields.set(i, "");
				}
				// Tildes are stripped from values, so a stored "~" can only mean an empty field
				// when read back.
				fields.set(i, fields.get(i).replace("~", ""));
				if (fields.get(i).equals("")) {
					fields.set(i, "~");
				}
			}
			if (fields.size() != 0) {
				// List toString gives "[a, b, c]". Removing ';' and turning ", " into ';' yields,
				// for a conversion with no second number, e.g. "[1700;0;101;~;2;10;0;0;5]".
				line = fields.toString().replace(";", "").replace(", ", ";");
			}
			ArrayList<String> data = null;
			if (type == 1) {
				data = loadFile(FILEPATH_CONVERSIONS);
			}
			if (type == 2) {
				data = loadFile(FILEPATH_CALCULATIONS);
			}
			// A list never saved has no file, so loadFile returns null and the new record starts
			// an empty list.
			if (data == null) {
				data = new ArrayList<>();
			}
			// Inserting at index 0 keeps the newest record first, which is the order the getters
			// return.
			data.add(0, line);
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
			// Removes by position. An index out of range throws and is reported as false.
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
			// A missing file makes openFileInput throw, so this returns null.
			FileInputStream fis = context.openFileInput(filename);
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fis));
			ArrayList<String> data = new ArrayList<>();
			while (true) {
				String line = bufferedReader.readLine();
				if (line != null) {
					data.add(line);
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
