/*
 * Handles notes attached to a parent row and the laboratory-defined note types that classify them.
 * noteAdd hands a prefilled Note to the service, noteList shows the latest active notes of one
 * parent and type, and noteType builds a one-page grid of types with their note counts.
 * editNoteType adds, renames or suppresses a type through the service, recording the current user
 * as the actor.
 */
package com.talnoro.inventory.action;

import com.talnoro.base.Base;
import com.talnoro.jqGrid.GridInfo;
import com.talnoro.jqGrid.GridRows;
import com.talnoro.use.jpa.StructureInterface;
import com.talnoro.use.mapping.UploadInfo;
import com.talnoro.use.model.Note;
import com.talnoro.use.model.NoteType;
import com.talnoro.use.model.history.HNoteType;
import com.opensymphony.xwork2.Action;

import java.util.ArrayList;
import java.util.List;

public class ManageNotes extends Base implements Action
{
	public UploadInfo uploadInfo;
    public List<GridInfo> infoList;
    public GridRows gridRows;
	public Long type_id = 0L;
	public Long parent_type = 0L;
	public Long row_id = 0L;
    // Note Type parameters
    public String oper;
    public String id;
    public String name;
    // Add Note
    public Long credentials = 0L;
	/**
	 * Created up front so request values can be written into its properties before noteAdd runs.
	 */
	public Note note = new Note();
    
    public String execute() { return "success"; }
   
    // Note Add
    public String noteAdd()
    {
    	uploadInfo = new UploadInfo();
        try
        {
            structureService.noteAdd(note,credentials,getUser().getUser_id());
        }
        catch(Exception e) { uploadInfo.setCode(e.getMessage()); }
        return "success";
    } 
    
    // List elements
    public String noteList()
    {
    	String sql;
    	
    	infoList = new ArrayList<GridInfo>();
    	// Returns at most 40 notes, newest first by note id, matching parent type, note type and
    	// parent row, and only ones not suppressed.
    	sql = "select nt.note_id,nt.name,nt.comment,us.screenname as technician,to_char(an.actiondate,'YYYY-MM-DD HH24:MI') as actiondate "+
        	  "from USE_Note nt,USE_Action an,USE_User us "+
        	  "where nt.parent_type="+parent_type+" and nt.type="+type_id+" and nt.parent_id="+row_id+" and nt.action_off_id is null and nt.action_id=an.action_id and an.user_id=us.user_id "+
        	  "order by nt.note_id desc limit 40";
        structureService.gridInfo(sql,infoList);
	    return "success";    	
    } 
    
    /** Note Types **/
    public String noteType()
    {
        String sql;
    	GridInfo gridInfo;
    	
        gridRows = new GridRows();
    	infoList = new ArrayList<GridInfo>();
        gridInfo = new GridInfo();
        gridInfo.setCell(new ArrayList<String>());
        // Prepends a built-in row for type 0 labelled Message, counted from notes of type 0; here
        // type_id is compared with the note's parent_type column.
        gridInfo.getCell().add("0");
        gridInfo.getCell().add("Message");
    	sql = "select count(*) from USE_Note ne where ne.type=0 and ne.parent_id="+row_id+" and ne.parent_type="+type_id+" and ne.action_off_id is null";
    	gridInfo.getCell().add(structureService.getValue(sql).toString());
    	infoList.add(gridInfo);
    	// Each laboratory type gets its note count for the same parent row; with two defined types
    	// the grid holds three rows and records is 3.
    	sql = "select nt.notetype_id,nt.name,(select count(*) from USE_Note ne where ne.type=nt.notetype_id and ne.parent_id="+row_id+" and ne.parent_type="+type_id+" and ne.action_off_id is null) as notes "+
              "from USE_NoteType nt "+
              "where nt.parent_type="+type_id+" and nt.laboratory_id="+getUserLaboratory()+" and nt.action_off_id is null "+
              "order by nt.name";
        structureService.gridInfo(sql,infoList);
        // All rows are returned on one page, so page and total are fixed at 1.
        gridRows.setPage(1);
	    gridRows.setTotal(1);
	    gridRows.setRows(infoList);
	    gridRows.setRecords(infoList.size());
	    return "success";    	
    }   
    
    /**  Edit a notetype **/
    public String editNoteType()
    {
    	try
    	{
    		if (oper.equals("add"))
    		{
    		    NoteType noteType = new NoteType();
    		    noteType.setName(name);
    		    noteType.setParent_type(type_id);
    		    noteType.setLaboratory_id(getUserLaboratory());
    		    row_id = structureService.addNoteType(noteType,getUser().getUser_id());
    		}
    		else if (oper.equals("edit"))
    		{
    			NoteType noteType = structureService.getEntityManager().find(NoteType.class,Long.valueOf(id));
    			HNoteType hnoteType = new HNoteType(noteType);
    			noteType.setName(name);
    			structureService.editNoteType(noteType,hnoteType,getUser().getUser_id());
    			row_id = Long.valueOf(id);
    		}
    		else if (oper.equals("del"))
    		{
    			NoteType noteType = structureService.getEntityManager().find(NoteType.class,Long.valueOf(id));
    			// A type that is already suppressed is skipped, yet row_id is still returned; a
    			// null oper or unknown id ends in message.
    			if (noteType.getAction_off_id() == null)
    			    structureService.supressNoteType(noteType,getUser().getUser_id());
    			row_id = Long.valueOf(id);
    		}
    	}
    	catch(Exception e)
    	{
    		message = e.getMessage();
    	}
        return "success";
    }    
    
    // Database connection
    private StructureInterface structureService;
    public StructureInterface getStructureService() {return structureService;}
    public void setStructureService(StructureInterface structureService) {this.structureService = structureService;}
   
}
