/*
 * Converts one tab-separated freezer inventory export into text files, one per owner and sample
 * type. process reads rows with CSVReader and keeps only the source columns listed in
 * kept_columns. Along the way it normalises owner names, booking flags and dates, then writes each
 * row's location fields followed by type-specific trailing columns. Row 0 is treated as a header,
 * and rows with unusable positions go to an excluded list instead. Each output file starts with a
 * header line when first created and is appended to afterwards; a failure ends the run and is
 * recorded in uploadInfo.
 */
package com.talnoro.inventory.action;

import au.com.bytecode.opencsv.CSVReader;

import com.talnoro.base.Base;
import com.talnoro.use.mapping.UploadInfo;
import com.opensymphony.xwork2.Action;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LoadFile extends Base implements Action {

	/**
	 * Source column indexes copied in ascending order into each row's Info_Array, so Info_Array
	 * index i holds source column kept_columns[i]; e.g. Info_Array index 9 holds source column 19.
	 */
	static final int[] kept_columns = new int[] {1,2,3,5,7,8,11,15,18,19,20,21,22,23,24,25,26,27,28,29,34,37,38};

	/**
	 * SAMPLE_NUMBER, LOCATION, POSITION and SAMPLE_NAME index Info_Array, while SAMPLE_TYPE, MASS
	 * and MESUREMENT are compared with the raw source column index.
	 */
	static final int SAMPLE_NUMBER = 0;
	static final int LOCATION = 1;
	static final int POSITION = 2;
	static final int SAMPLE_NAME = 9;
	static final int SAMPLE_TYPE = 5;
	static final int MASS = 7;
	static final int MESUREMENT = 8;

	/**
	 * Raw source column indexes; FROZEN_BY and OWNED_BY both feed OwnedBy, and with column 25 they
	 * also get alias lookup.
	 */
	static final int BOOKED = 11;
	static final int OWNED_BY = 29;
	static final int FROZEN_BY = 27;

	static final String CELL_LINE_NAME = "CELL LINE";
	static final String CELL_LINE = "name \tdescription \tbarcode \tfreezer \tlevel 1 \tlevel 2 \tlevel 3 \tlevel 4 \tlevel 5 \tbox \tpos \tBooked in/out \tClone \tComments \tCreator \tCulture Conditions \tFrozen by \tFrozen on \tGenotype \tLab Book Ref \tOrigin \tPassage \tQuantity \tSpecies \tStrain \tSub type";
	/**
	 * One entry per header column from index 11 onward, each an Info_Array index or -1 for an
	 * empty cell; its 15 entries match the 26 header names minus the 11 shared location columns.
	 */
	static final int[] cell_line_mapping = new int[] {6,12,7,15,18,17,21,14,-1,16,20,5,11,13,10};

	static final String ANTIBODY_NAME = "ANTIBODY";
	static final String ANTIBODY = "name \tdescription \tbarcode \tfreezer \tlevel 1 \tlevel 2 \tlevel 3 \tlevel 4 \tlevel 5 \tbox \tpos \tAntigen \tBooked in/out \tClone \tCompany \tCreator \tCulture Conditions \tFrozen by \tFrozen on \tGenotype \tLab Book Ref \tNotes \tOrigin \tPassage \tQuantity \tSpecies \tSub type";
	/**
	 * Same scheme as cell_line_mapping; the trailing comma adds no element, so the 16 entries
	 * match the 27 header names minus 11.
	 */
	static final int[] antibody_mapping = new int[] {-1,6,12,-1,15,18,17,21,14,-1,7,16,20,5,11,10,};

	static final String HISTOLOGY_BLOCKS_NAME = "HISTOLOGY BLOCKS";
	static final String HISTOLOGY_BLOCKS = "name \tdescription \tbarcode \tfreezer \tlevel 1 \tlevel 2 \tlevel 3 \tlevel 4 \tlevel 5 \tbox \tpos";
	/**
	 * Empty because this header has only the 11 shared columns, so the trailing-column loop runs
	 * zero times.
	 */
	static final int[] histology_blocks_mapping = new int[] {};
	/**
	 * Turns a lower-case position letter into upper case by its offset from code 97.
	 */
	private final String[] alphabet = new String[] {"A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};
	/**
	 * Filled at the start of each process call; keys are matched after trim, so case and inner
	 * spacing must match exactly.
	 */
	private Map<String,String> user_aliases = new HashMap<String,String>();

	public UploadInfo uploadInfo;

	@Override
	public String execute() {
		return "success";
	}

	/**
	 * Returns "success" even after a failure; callers must inspect uploadInfo to tell the two
	 * apart.
	 */
	public String process() {

		String SampleType = "";
		String OwnedBy = "";
		String SubLocation = "";
		String Mass = "";
		int colIndex;
		// Counts rows read including the header, so row + 1 is the 1-based line number used in
		// messages.
		int row = 0;
		Set<Integer> ColumnSet;
		String[] SampleLocation = new String[] {};
		// Selects both the output root and the input file name; several branches below depend on
		// it being 1.
		int tank = 1;
		String root = "";
		if (tank == 1) root = "C:/pvl/ezFreezer/Ox/root1/";
		else root= "C:/pvl/ezFreezer/Ox/root2/";

		//loading in custom user hash map
		user_aliases.put("Ann", "Anna Marsh");
		user_aliases.put("Ann Marsh", "Anna Marsh");
		user_aliases.put("Beatrice", "Beatrice Vale");
		user_aliases.put("Cara", "Cara Doyle");
		user_aliases.put("Dan", "Dan Ross");
		user_aliases.put("Eli", "Eli Ross");
		user_aliases.put("FG", "Fay Grant");
		user_aliases.put("Gina Holt", "Gwen Holt");
		user_aliases.put("HK", "Hana Keller");
		user_aliases.put("Ivo", "Ivo Lange");
		user_aliases.put("IVo Lange", "Ivo Lange");
		user_aliases.put("nora", "Nora Pike-Moreau");
		user_aliases.put("Nora", "Nora Pike-Moreau");
		user_aliases.put("otto", "Otto Quinn");
		user_aliases.put("Otto", "Otto Quinn");
		user_aliases.put("Rolf (unknown)", "Ross Lab");
		user_aliases.put("lab stocks","Ross Lab");
		user_aliases.put("Lab Stock","Ross Lab");
		user_aliases.put("Lab stocks","Ross Lab");
		user_aliases.put("Lab stock","Ross Lab");
		user_aliases.put("Lab Stocks","Ross Lab");
		user_aliases.put("lab stock","Ross Lab");
		user_aliases.put("TessWARD", "Tess Ward");
		user_aliases.put("Tess  WARD", "Tess Ward");
		user_aliases.put("tess", "Tess Ward");
		user_aliases.put("Tess  Ward", "Tess Ward");
		user_aliases.put("Uma Baker, Example College", "Uma Baker");
		user_aliases.put("Victor Nash, Example College", "Victor Nash");
		user_aliases.put("Wade Fox Example College", "Wade Fox");
		user_aliases.put("Yara Lind/Zane Hart", "Kira Moss");
		user_aliases.put("Milo", "Milo Stern");

		//columns holding user names and dates
		Set<Integer> user_mapping = new HashSet<Integer>();
		user_mapping.add(FROZEN_BY);
		user_mapping.add(OWNED_BY);
		user_mapping.add(25);
		// Source columns holding slash-separated dates whose first two parts are swapped for tank
		// 1.
		Set<Integer> date_mapping = new HashSet<Integer>();
		date_mapping.add(37);
		date_mapping.add(38);
		//end loading in of hash map

		uploadInfo = new UploadInfo();
		File csv = new File("C:/pvl/ezFreezer/Ox/tank "+tank+" 11-03-14 converted coordinate.txt");
		CSVReader reader = null;
		String[] line = new String[] {};
		List<String> Info_Array;
		FileWriter fw = null;

		try {
			reader = new CSVReader(new FileReader(csv), ('\t'));

			while(true) {
				ColumnSet = new HashSet<Integer>();
				for (int number : kept_columns) {
					ColumnSet.add(number);
				}
				Info_Array = new ArrayList<String>();
				if((line = reader.readNext()) == null) break;
				SampleType = "Unknown";
				OwnedBy = "Unknown";
				Mass = "";		
				Info_Array.clear();
				colIndex = 0;

				for(String s : line) {
					// The header row adds nothing, and skipping columns outside ColumnSet keeps
					// Info_Array aligned with kept_columns.
					if (ColumnSet.contains(colIndex) && row != 0) {
						if (colIndex == SAMPLE_TYPE) {
							if (!s.equals("")) SampleType = s;
						} else if (colIndex == FROZEN_BY) {
							if (!s.equals("")) OwnedBy = s;
						} else if (colIndex == OWNED_BY) {
							// Columns are read in ascending order, so a non-empty OWNED_BY (29)
							// overrides FROZEN_BY (27). '/' is replaced after the alias lookup below,
							// because OwnedBy becomes a folder name.
							if (!s.equals("")) OwnedBy = s;
						} else if (colIndex == BOOKED) {
							if (!s.equals("")) {
								if (s.equals("IN")) s = "In";
								if (s.equals("OUT")) s = "Out";
							}
						} else if (colIndex == MASS) {
							// Column 7 is read before column 8, so the prefix below uses this
							// row's mass; e.g. mass "2" and measurement "ml" give "2 ml".
							Mass = s;
						} else if (colIndex == MESUREMENT) {
							//prefix the measurement with the mass value
							s = Mass+ " " + s;
						}

						// OwnedBy was captured before this per-cell replacement, so it is looked
						// up again after the row.
						if (user_mapping.contains(colIndex) && !s.equals("")){
							String fullName = user_aliases.get(s.trim());
							if (fullName != null) s = fullName;
						}

						// A value a/b/c becomes b/a/c; a value with fewer than two slashes throws
						// and ends the run via the catch below.
						if (tank == 1 && date_mapping.contains(colIndex) && !s.equals("")){
							String[] split = s.split("/");
							s = split[1] +"/"+split[0] +"/" + split[2];
						}

						Info_Array.add(s);
					}
					colIndex++;
				}

				if (row == 0) {
					row++;
					continue;
				}

				//map the owner alias to the full user name
				String fullName = user_aliases.get(OwnedBy.trim());
				if (fullName != null) OwnedBy = fullName;
				// Slashes would create sub-folders, so they become spaces.
				OwnedBy = OwnedBy.replace('/',' ');

				//Print to relevent text file
				SampleLocation = Info_Array.get(LOCATION).split("/");
				// Info_Array indexes 1 and 2 hold source columns 2 and 3: a slash-separated
				// location path and the position in the box.
				SubLocation = Info_Array.get(POSITION);

				//Excluded file
				if ((tank == 1 && (SubLocation.equals("") || !Character.isLetter(SubLocation.charAt(0))) || tank == 1 && SubLocation.equals(""))){
					File exclude = new File (root + "excluded.txt");
					if(!exclude.exists()){
						exclude.createNewFile();
					}
					FileWriter excludefw = new FileWriter(exclude,true);
					excludefw.write(" row: " + (row+1) + " owner: " + OwnedBy + " SubLocation: " + SubLocation + "\r\n");
					excludefw.close();
					row++;
					continue;
				}

				File newFolder = new File(root + OwnedBy);
				if(!newFolder.exists()){
					newFolder.mkdir();
				}

				File typeFile = new File(root + OwnedBy + "/" + SampleType + ".txt"); 
				// The header is written only on creation; an unknown type prints an error and gets
				// just a newline.
				if(!typeFile.exists()){
					typeFile.createNewFile();
					fw = new FileWriter(typeFile);

					if (SampleType.equals(CELL_LINE_NAME)) {
						fw.write(CELL_LINE);
					} else if (SampleType.equals(ANTIBODY_NAME)) {
						fw.write(ANTIBODY);
					} else if (SampleType.equals(HISTOLOGY_BLOCKS_NAME)) {
						fw.write(HISTOLOGY_BLOCKS);
					} else {
						System.out.println("Error: Unknown sample type: " + SampleType);
					}

					fw.write("\n");
					fw.close();
				}
				// Reopened in append mode for every row and closed at the end of that row.
				fw = new FileWriter(typeFile,true);

				//general
				String sampleName = Info_Array.get(SAMPLE_NAME);
				if(sampleName.equals("")) {
					sampleName = Info_Array.get(SAMPLE_NUMBER);
					System.out.println("No Sample Name Sample Number: " + sampleName + " row: " + (row+1) + " owner: " + OwnedBy+ " SubLocation: " + SubLocation);
				}
				fw.write(sampleName + "\t");
				fw.write("" + "\t");
				fw.write("" + "\t");

				// The second word of the fourth path segment, e.g. " TANK 3 " gives "Tank 3"; it
				// lands in the freezer column, after blank description and barcode.
				String level_1 = "Tank "+SampleLocation[3].trim().split(" ")[1];
				fw.write(level_1 + "\t");
				Integer l2 = null;
				// Goes under level 1 as an integer; levels 2 to 5 are then fixed at 1.
				if (tank == 1) l2 = Integer.valueOf(SampleLocation[4].trim().split(" ")[1]);
				else l2 = Integer.valueOf(SampleLocation[4].trim().split(" ")[1].substring(5, 7));

				fw.write(l2 + "\t");
				fw.write("1" + "\t");
				fw.write("1" + "\t");
				fw.write("1" + "\t");
				fw.write("1" + "\t");

				Integer box = null;
				if (tank == 1) {
					// Scans every segment for the word BOX and takes the next word, a later match
					// overwriting an earlier one; e.g. "BOX 12" gives 12, and no match prints an
					// error and writes "null".
					for (String segment : SampleLocation) {
						String[] boxSplit = segment.trim().split(" ");
						int counter = 0;
						for (String word : boxSplit) {
							if (word.equals("BOX")) {
								counter++;
								box = Integer.valueOf(boxSplit[counter]);
								break;
							} else {
								counter++;
							}
						}
					}
					if (box == null) System.out.println("Error: No box found row: " + row);
				} else box = Integer.valueOf(SampleLocation[SampleLocation.length-1].trim().substring(3));

				fw.write(box + "\t");
				// Codes 97 and above are treated as lower-case letters, so "c:4" becomes "C:4".
				int t = SubLocation.charAt(0);
				if (t >= 97) SubLocation = alphabet[t-97]+ SubLocation.substring(1);

				// A colon in second place is dropped, so "C:4" becomes "C4"; a one-character
				// position throws here.
				if (SubLocation.charAt(1) == ':') {
					String[] splitTerms =  SubLocation.split(":");
					SubLocation = splitTerms[0] + splitTerms[1];
				}
				fw.write(SubLocation);
				//specific

				if (SampleType.equals(CELL_LINE_NAME)) {
					// From header column 11, the first after pos, each remaining header column
					// gets a tab plus its mapped Info_Array value, keeping the line aligned with
					// the header.
					int size = CELL_LINE.split("\t").length;
					for (int t1 = 11; t1 < size; t1++){
						fw.write("\t");
						if (cell_line_mapping[t1-11] != -1) fw.write(Info_Array.get(cell_line_mapping[t1-11]));	
					}						
				} else if (SampleType.equals(ANTIBODY_NAME)) {
					int size = ANTIBODY.split("\t").length;
					for (int t1 = 11; t1 < size; t1++){
						fw.write("\t");
						if (antibody_mapping[t1-11] != -1) fw.write(Info_Array.get(antibody_mapping[t1-11]));	
					}	
				} else if (SampleType.equals(HISTOLOGY_BLOCKS_NAME)) {
					int size = HISTOLOGY_BLOCKS.split("\t").length;
					for (int t1 = 11; t1 < size; t1++){
						fw.write("\t");
						if (histology_blocks_mapping[t1-11] != -1) fw.write(Info_Array.get(histology_blocks_mapping[t1-11]));	
					}	
				}

				fw.write("\n");
				fw.close();
				row++;
			}

		} catch (Exception e) {
			// Any exception stops the whole run; rows already written stay in their files, and the
			// current row's context is printed before the message and 1-based line go into
			// uploadInfo.
			System.out.println("\n");

			for (String s : SampleLocation) {
				System.out.println(s);
			}
			System.out.println("\n");
			System.out.println("OwnedBy: " + OwnedBy + " SampleType: " + SampleType + " row: " + row);
			e.printStackTrace();
			uploadInfo.setCode(e.getMessage() + " Line " + (row + 1));
		} finally {
			try {
				if (fw != null) fw.close();
				reader.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		System.out.println("Done");
		return "success";
	}
}
