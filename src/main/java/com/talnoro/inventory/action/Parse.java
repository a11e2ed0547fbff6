/*
 * Turns an uploaded CSV file into inventory items and hands them to structureService in one batch
 * per file. parseInventory records the upload's name, type and size in uploadInfo, then calls
 * process, which reads rows with CSVReader and can skip a header row. With id_columns 1 each row
 * carries an item id, amount, threshold and expiration. Otherwise each row builds a full item,
 * grouped under its category, with each category and vendor name looked up once and then reused.
 * Any error stops the run and leaves a message with the 1-based line number in uploadInfo's code.
 */
package com.talnoro.inventory.action;

import au.com.bytecode.opencsv.CSVReader;

import com.talnoro.base.Base;
import com.talnoro.inventory.model.Category;
import com.talnoro.inventory.model.Item;
import com.talnoro.inventory.model.Vendor;
import com.talnoro.use.jpa.StructureInterface;
import com.talnoro.use.mapping.UploadInfo;
import com.opensymphony.xwork2.Action;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Query;

public class Parse extends Base implements Action {
	
	public UploadInfo uploadInfo;
	
	public String execute() { 
		return SUCCESS;
	}
	
	public String parseInventory() {
		// With no file, uploadInfo stays unset and nothing is parsed; uploadInfo must be created
		// before process runs, since process writes its errors into it.
		if( upload_file == null) return SUCCESS;
		uploadInfo= new UploadInfo();
		uploadInfo.setName(upload_fileFileName);
		uploadInfo.setType(upload_fileContentType);
		uploadInfo.setSize(upload_file.length());
		process(upload_file);
		return SUCCESS;
	}

	private void process(File file) {
		Map<Category,List<Item>> mCategories= new LinkedHashMap<Category,List<Item>>();
		Map<String,Vendor>  mVendor= new HashMap<String,Vendor>();
		CSVReader csvr = null;
		String[] coloumns = new String[0];
		// code marks the field being parsed, for the error message
		int ln = 0;int code=0;
		try {
			csvr = new CSVReader(new FileReader(file),',');
			if(id_columns == 1) {
				List<Item> lItem= new ArrayList<Item>();
				while ((coloumns = csvr.readNext()) != null) {
					// Only the very first row can be skipped as a header.
					if(file_header == 1 && ln == 0) {ln++;continue;}
					// A row of any other width aborts the whole file before the service is called,
					// so no row of a bad file is passed on.
					if(coloumns.length != 11) {
						uploadInfo.setCode("Incorrect number of columns. Line "+(ln+1));
						return;
					} else {
						Item _item= new Item();
						code=0;
						// A non-numeric id throws NumberFormatException, which the catch below
						// maps through code 0.
						_item.setItem_id(Long.valueOf(coloumns[0]));
						code=1;
						// Empty cells leave the field null rather than zero; columns 1 to 5, 7 and
						// 10 are not read in this format.
						if( !coloumns[6].equals("") ) _item.setAmount(Long.valueOf(coloumns[6]));
						code=2;
						if( !coloumns[8].equals("") ) _item.setThreshold(Long.valueOf(coloumns[8]));
						code=3;
						if( !coloumns[9].equals("") ) _item.setExpiration(coloumns[9]);
						lItem.add(_item);
					}
					ln++;
				}
				// Reached only after every row has parsed.
				structureService.parseInventory(lItem, getUser().getUser_id());
				return;
			} 
			while ((coloumns = csvr.readNext()) != null) {
				if(file_header == 1 && ln == 0) {ln++;continue;}
				if(coloumns.length != 10) {
					uploadInfo.setCode("Incorrect number of columns. Line "+(ln+1));
					return;
				} else {
					// Category equality uses only the name, so this probe finds rows already
					// grouped under the same name whatever their laboratory.
					Category _category= new Category(coloumns[0],getUserLaboratory());
					List<Item> _lItem= mCategories.get(_category);
					if(_lItem == null) {
						_lItem= new ArrayList<Item>();
						// The first time a name is seen, a category in the user's laboratory with
						// a null action_off_id is reused as the map key if one exists; otherwise
						// the new unsaved Category is the key. Later rows still find the list
						// through the name-only equality.
						Query query= structureService.getEntityManager().createQuery("from Category where name=:name and laboratory_id=:laboratory_id and action_off_id is null");
						query.setParameter("name", coloumns[0]);
						query.setParameter("laboratory_id", getUserLaboratory());
						if( query.getResultList().isEmpty() ) {
							mCategories.put(_category,_lItem);
						} else {
							mCategories.put((Category)query.getResultList().get(0),_lItem);
						}
					}
					Item _item= new Item(); 
					_lItem.add(_item);
					code=0;
					_item.setVendor(coloumns[1]);
					_item.setDescription(coloumns[2]);
					_item.setCatalog(coloumns[3]);
					_item.setBarcode(coloumns[4]);
					code=1;
					if( !coloumns[5].equals("") ) _item.setAmount(Long.valueOf(coloumns[5]));
					_item.setUnits(coloumns[6]);
					code=2;
					if( !coloumns[7].equals("") ) _item.setThreshold(Long.valueOf(coloumns[7]));
					code=3;
					if( !coloumns[8].equals("") ) _item.setExpiration(coloumns[8]);
					_item.setLocation(coloumns[9]);
					// The vendor cache is keyed by the raw cell text, so the database is queried
					// once per distinct vendor name within the division from getResearchId.
					Vendor _vendor= mVendor.get(coloumns[1]);
					if( _vendor == null ) {
						Query query= structureService.getEntityManager().createQuery("from Vendor where name=:name and division_id=:division_id and action_off_id is null");
						query.setParameter("name", coloumns[1]);
						query.setParameter("division_id", getResearchId());
						if( query.getResultList().isEmpty() ) mVendor.put(coloumns[1],new Vendor(coloumns[1],getResearchId()));
						else mVendor.put(coloumns[1],(Vendor)query.getResultList().get(0));
					} 
				}
				ln++;
			}
			structureService.parseInventory(mVendor,mCategories,getUser().getUser_id());
		} 
        catch (NumberFormatException nfe) {
        	// Only codes 0 to 2 have a label; for any other code the message starts with an empty
        	// label.
        	String field= "";
        	if( code==0 ) field="Incorect Item Id";
        	if( code==1 ) field="Incorect Quantity";
        	if( code==2 ) field="Incorect Threshold";
        	uploadInfo.setCode(field+" Line "+(ln+1));
		}
        catch (Exception e) {
        	// Any other failure, for example from the date setters or the queries, reports the
        	// exception's own message.
        	uploadInfo.setCode(e.getMessage()+" Line "+(ln+1));
        } 
        finally {
			try {
				// The reader is closed on every path; a failure to close replaces any earlier
				// code.
				if (csvr != null) csvr.close();
			} catch (Exception e) {
				uploadInfo.setCode("Can't save output file");
			}
		}
	}

	/**
	 * file_header 1 skips the first row, and id_columns 1 selects the 11-column id format; any
	 * other value selects the 10-column format.
	 */
	public int file_header=0;
	public int id_columns=0;
	public File upload_file;
	public String upload_fileContentType;
	public String upload_fileFileName;
	
	private StructureInterface structureService;

	public StructureInterface getStructureService() {
		return structureService;
	}

	public void setStructureService(StructureInterface structureService) {
		this.structureService = structureService;
	}
	
}
