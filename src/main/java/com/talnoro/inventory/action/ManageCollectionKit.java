/*
 * Struts-style action that serves the grid screens for collection kits (named groups of inventory
 * items) and the item links inside them, for the user's laboratory. List methods build SQL text,
 * let structureService fill infoList with GridInfo rows, then run a matching count query, and
 * package both into gridRows with the page fields. Edit methods dispatch on oper to add, change or
 * suppress an entity through structureService, passing the current user id so the service can
 * record the action. Failures never change the returned result code; the text goes into message or
 * uploadInfo for the client to show. Every method returns "success".
 */
package com.talnoro.inventory.action;

import com.talnoro.base.Base;
import com.talnoro.inventory.model.Collection;
import com.talnoro.inventory.model.CollectionKit;
import com.talnoro.inventory.model.history.HCollection;
import com.talnoro.inventory.model.history.HCollectionKit;
import com.talnoro.jqGrid.GridInfo;
import com.talnoro.jqGrid.GridRows;
import com.talnoro.use.jpa.StructureInterface;
import com.talnoro.use.mapping.UploadInfo;
import com.opensymphony.xwork2.Action;

import java.util.ArrayList;
import java.util.List;

/**
 * Request values arrive in the public fields at the bottom of the class, and each action method
 * reads them and writes its output back into fields such as gridRows, infoList, uploadInfo, row_id
 * and name.
 */
public class ManageCollectionKit extends Base implements Action 
{
	public UploadInfo uploadInfo;
    public GridRows gridRows;
    public List<GridInfo> infoList;	
   
    /**  Action execute  **/
    public String execute() { return "success"; }
    
    /** Load CollectionKits **/
    public String loadCollectionKits()
    {
        String sql;
        long records;
    	
        gridRows = new GridRows();
    	infoList = new ArrayList<GridInfo>();
    	// The items subquery counts only active collections of each kit, and the noteDocuments
    	// fragment is spliced between that column and created, so it has to carry its own
    	// separating commas.
    	sql = "select ck.collectionkit_id,ck.name,ck.description,ct.name as category_type,"+
              "(select count(c.collection_id) from INV_Collection c where c.collectionkit_id=ck.collectionkit_id and c.action_off_id is null) as items,"+
              structureService.noteDocuments("ck.collectionkit_id", 10, "ck.collectionkit_id", 10) +
    	      "to_char(an1.actiondate,'YYYY-MM-DD HH24:MI')"+" as created,u1.screenname as createdby,"+
    	      "to_char(an2.actiondate,'YYYY-MM-DD HH24:MI')"+" as suppressed,"+
    	      "coalesce(u2.screenname,'') as suppressedby "+
    	      "from INV_CollectionKit ck left join USE_Action an2 on ck.action_off_id=an2.action_id left join USE_User u2 on an2.user_id=u2.user_id, "+
    	      "INV_CategoryType ct,USE_Action an1,USE_User u1 "+
    	      "where ck.laboratory_id="+ getUserLaboratory() + " and ck.category_type_id=ct.category_type_id and ck.action_id=an1.action_id and an1.user_id=u1.user_id "+
    	      "order by "+ orderBy();
        structureService.gridInfo(sql,infoList);
 	    // The count uses the same laboratory filter and, like the list, does not exclude
 	    // suppressed kits, so records matches the rows the grid shows.
 	    sql = "select count(ck.collectionkit_id) from INV_CollectionKit ck where ck.laboratory_id="+ getUserLaboratory();
	    records = structureService.getValue(sql).longValue();
	    gridRows.setPage(page);
	    // pageCount derives the total page count from records and the rows page size; with the
	    // default rows of 1000000, any realistic kit count fits on page 1.
	    gridRows.setTotal(pageCount(records, rows));
	    gridRows.setRows(infoList);
	    gridRows.setRecords(records);
	    return "success";    	
    }
    
    /** Edit CollectionKit **/
    public String editCollectionKit()
    {
    	try
    	{
    		// A null oper throws from equals and ends up in message; an oper other than add, edit
    		// or del changes nothing and leaves row_id at its default.
    		if (oper.equals("add"))
    		{
    		    CollectionKit collectionKit = new CollectionKit();
    		    collectionKit.setName(name);
    		    collectionKit.setDescription(description);
    		    collectionKit.setCategory_type_id(category_type);
    		    collectionKit.setLaboratory_id(getUserLaboratory());
    		    // row_id takes the key the service returns for the new kit, so the client can
    		    // address the row it just added.
    		    row_id = structureService.addCollectionKit(collectionKit,getUser().getUser_id());
    		}
    		else if (oper.equals("edit"))
    		{
    			CollectionKit collectionKit = structureService.getEntityManager().find(CollectionKit.class,Long.valueOf(id));
    			// The history object is constructed before the setters run, while the entity still
    			// holds its stored values.
    			HCollectionKit hcollectionKit = new HCollectionKit(collectionKit);
    			collectionKit.setName(name);
    			collectionKit.setDescription(description);
    			collectionKit.setCategory_type_id(category_type);
    			structureService.editCollectionKit(collectionKit,hcollectionKit,getUser().getUser_id());
    			row_id = Long.valueOf(id);
    		}
    		else if (oper.equals("del"))
    		{
    			CollectionKit collectionKit = structureService.getEntityManager().find(CollectionKit.class,Long.valueOf(id));
    			// A kit that already has an action_off_id is left alone, so deleting the same row
    			// twice suppresses it only once, yet row_id is still echoed back.
    			if (collectionKit.getAction_off_id() == null)
    			    structureService.suppressCollectionKit(collectionKit,getUser().getUser_id());
    			row_id = Long.valueOf(id);
    		}
    	}
    	catch(Exception e)
    	{
    		// EntityManager.find returns null for an unknown id and Long.valueOf rejects
    		// non-numeric text; both failures land here as the message.
    		message = e.getMessage();
    	}
        return "success";
    }

    /**  Copy a collectionkit **/
    public String copyCollectionKit()
    {
    	uploadInfo = new UploadInfo();
    	try
    	{
    	  CollectionKit source = structureService.getEntityManager().find(CollectionKit.class,collectionkit_id);
    	  CollectionKit destination = new CollectionKit();
    	  destination.setName(name);
    	  destination.setDescription(description);
    	  destination.setLaboratory_id(getUserLaboratory());
    	  destination.setCategory_type_id(source.getCategory_type_id());
    	  structureService.copyCollectionKit(source,destination,getUser().getUser_id());
    	}
    	catch(Exception e)
    	{
    		uploadInfo.setCode(e.getMessage());
    	}
        return "success";
    }
    
    /** Load All CollectionKits **/
    public String allCollectionKits()
    {
        String sql;
        long records;
    	
        gridRows = new GridRows();
    	infoList = new ArrayList<GridInfo>();
    	sql = "select ck.collectionkit_id,l.name,ck.name,ck.description "+
    	      "from INV_CollectionKit ck,INV_Laboratory l "+
    	      "where ck.action_off_id is null and ck.laboratory_id=l.laboratory_id and l.action_off_id is null "+
    	      "order by l.name,ck.name";
        structureService.gridInfo(sql,infoList);
 	    sql = "select count(ck.collectionkit_id) from INV_CollectionKit ck,INV_Laboratory l "+
 	          "where ck.action_off_id is null and ck.laboratory_id=l.laboratory_id and l.action_off_id is null";
	    records = structureService.getValue(sql).longValue();
	    gridRows.setPage(page);
	    gridRows.setTotal(pageCount(records, rows));
	    gridRows.setRows(infoList);
	    gridRows.setRecords(records);
	    return "success";    	
    }

    /** Load Collections **/
    public String loadCollections()
    {
        String sql;
        long records;
    	
        gridRows = new GridRows();
    	infoList = new ArrayList<GridInfo>();
    	sql = "select k.collection_id as collection_id, k.description as description, k.amount as take,i.units as units, c.name as category,"+
    	  	  "i.description as item, i.catalog as catalog, v.name as vendor, i.barcode as barcode, i.amount as amount, i.threshold as threshold, "+
    	  	  "to_char(i.expiration,'YYYY-MM-DD') as expiration,  i.location as location, "+
    	  	  "to_char(an1.actiondate,'YYYY-MM-DD HH24:MI') as created,u1.screenname as createdby, "+
    	  	  "to_char(an2.actiondate,'YYYY-MM-DD HH24:MI') as suppressed,"+
    	  	  "coalesce(u2.screenname,'') as suppressedby "+
    	  	  "from INV_Collection k left join USE_Action an2 on k.action_off_id=an2.action_id left join USE_User u2 on an2.user_id=u2.user_id, INV_Item i, INV_Category c, INV_Vendor v, USE_Action an1, USE_User u1 "+
    	  	  "where k.collectionkit_id=" + collectionkit_id + " and k.action_off_id is null and k.item_id=i.item_id and "+
      	  	  "i.category_id=c.category_id and i.vendor_id=v.vendor_id and k.action_id=an1.action_id and an1.user_id=u1.user_id "+
    	  	  "order by "+ orderBy();
        structureService.gridInfo(sql,infoList);
 	    // Counts with only the kit and active filters; the list query's inner joins to item,
 	    // category, vendor and user can make it return fewer rows than this count.
 	    sql = "select count(k.collection_id) from INV_Collection k where k.collectionkit_id="+ collectionkit_id +" and k.action_off_id is null";	    
	    records = structureService.getValue(sql).longValue();
	    gridRows.setPage(page);
	    gridRows.setTotal(pageCount(records, rows));
	    gridRows.setRows(infoList);
	    gridRows.setRecords(records);
	    return "success";    	
    }  
    
    public String editCollection()
    {
    	try
    	{
    		// Only edit and del act here; edit changes nothing but the link's amount, which comes
    		// from the take field.
    		if (oper.equals("add"))
    		{
    		}
    		else if (oper.equals("edit"))
    		{
    			Collection collection = structureService.getEntityManager().find(Collection.class, Long.valueOf(id));
    			HCollection hcollection = new HCollection(collection);
    			collection.setAmount(take);
    			structureService.editCollection(collection,hcollection,getUser().getUser_id());
    			row_id = Long.valueOf(id);
    		}
    		else if (oper.equals("del"))
    		{
    			Collection collection = structureService.getEntityManager().find(Collection.class, Long.valueOf(id));
    			if (collection.getAction_off_id() == null)
    			    structureService.suppressCollection(collection,getUser().getUser_id());
    			row_id = Long.valueOf(id);
    		}
    	}
    	catch(Exception e)
    	{
    		message = e.getMessage();
    	}
        return "success";
    }

    /** Link collection item **/
    public String linkCollectonItem()
    {
    	// The Collection is assembled outside the try block, so only the service call's failure is
    	// reported, both to the log and as the uploadInfo code.
    	uploadInfo = new UploadInfo();
   	    Collection collection = new Collection();
   	    collection.setCollectionkit_id(collectionkit_id);
   	    collection.setItem_id(item_id);
   	    collection.setAmount(amount);
   	 	try
   	 	{
   		    structureService.linkCollectionItem(collection,getUser().getUser_id());
   	 	}
   	 	catch(Exception e)
		{
   	 		e.printStackTrace();
   	 		uploadInfo.setCode(e.getMessage());
		}
        return "success";
    }

    /** Active CollectionKits **/
    public String activeCollectionKits()
    {
        String sql;
        long records;
    	
        gridRows = new GridRows();
    	infoList = new ArrayList<GridInfo>();
    	sql = "select ck.collectionkit_id,ck.name,ck.description,(select count(c.collection_id) from INV_Collection c where c.collectionkit_id=ck.collectionkit_id and c.action_off_id is null) as items,"+
	      	  "to_char(an1.actiondate,'YYYY-MM-DD HH24:MI') as created,u1.screenname as createdby "+
	      	  "from INV_CollectionKit ck, USE_Action an1,USE_User u1 "+
	      	  "where ck.laboratory_id="+ getUserLaboratory() + " and ck.action_off_id is null and ck.action_id=an1.action_id and an1.user_id=u1.user_id "+
	      	  "order by "+ orderBy();
        structureService.gridInfo(sql,infoList);
 	    sql = "select count(ck.collectionkit_id) from INV_CollectionKit ck where ck.laboratory_id="+ getUserLaboratory()+" and ck.action_off_id is null";
	    records = structureService.getValue(sql).longValue();
	    gridRows.setPage(page);
	    gridRows.setTotal(pageCount(records, rows));
	    gridRows.setRows(infoList);
	    gridRows.setRecords(records);
	    return "success"; 
    }
    
    /** Active Collections **/
    public String activeCollections()
    {
        String sql;
        long records;
    	
        gridRows = new GridRows();
    	infoList = new ArrayList<GridInfo>();
    	sql = "select k.collection_id as collection_id, k.description as description, k.amount as take,i.units as units, c.name as category,"+
    	  	  "i.description as item, i.catalog as catalog, v.name as vendor, i.barcode as barcode, i.amount as amount, i.threshold as threshold, "+
    	  	  "to_char(i.expiration,'YYYY-MM-DD') as expiration, i.location as location, "+
    	  	  "to_char(an1.actiondate,'YYYY-MM-DD HH24:MI') as created,u1.screenname as createdby,"+
	                        "to_char(an2.actiondate,'YYYY-MM-DD HH24:MI') as suppressed,"+
	                        "coalesce(u2.screenname,'') as suppressedby "+
    	  	  "from INV_Collection k left join USE_Action an2 on k.action_off_id=an2.action_id left join USE_User u2 on an2.user_id=u2.user_id, INV_Item i, INV_Category c, INV_Vendor v, USE_Action an1, USE_User u1 "+
    	  	  "where k.collectionkit_id=" + collectionkit_id + " and k.action_off_id is null and k.item_id=i.item_id and "+
      	  	  "i.category_id=c.category_id and i.vendor_id=v.vendor_id and k.action_id=an1.action_id and an1.user_id=u1.user_id "+
    	  	  "order by "+ orderBy();
        structureService.gridInfo(sql,infoList);
 	    sql = "select count(k.collection_id) from INV_Collection k where k.collectionkit_id="+ collectionkit_id +" and k.action_off_id is null";
	    records = structureService.getValue(sql).longValue();
	    gridRows.setPage(page);
	    gridRows.setTotal(pageCount(records, rows));
	    gridRows.setRows(infoList);
	    gridRows.setRecords(records);
	    return "success";    	
    } 
    
    /**
     * Fills infoList only, with no gridRows or count, in a fixed category-then-item order, and
     * overwrites name with a fixed label.
     */
    public String collectionKit()
    {
    	String sql;
    	
    	infoList = new ArrayList<GridInfo>();
    	sql = "select k.collection_id as collection_id, k.description as description, k.amount as take,i.units as units, c.name as category,"+
    	  	  "i.description as item, i.catalog as catalog, v.name as vendor, i.barcode as barcode, i.amount as amount, i.threshold as threshold, "+
    	  	  "to_char(i.expiration,'YYYY-MM-DD') as expiration, i.location as location "+
    	  	  "from INV_Collection k, INV_Item i, INV_Category c, INV_Vendor v "+
    	  	  "where k.collectionkit_id=" + collectionkit_id + " and k.action_off_id is null and k.item_id=i.item_id and "+
      	  	  "i.category_id=c.category_id and i.vendor_id=v.vendor_id "+
    	  	  "order by c.name,i.description";
        structureService.gridInfo(sql,infoList);
        name = "Collection";
        return "success";    	
    } 
    
    /**
     * Uses a reduced column set for export, in the same category-then-item order, and sets name to
     * the kit's stored name.
     */
    public String exportCollectionKit()
    {
    	String sql;
    	
    	infoList = new ArrayList<GridInfo>();
    	sql = "select k.amount as take,i.units as units, c.name as category,"+
    	  	  "i.description as item, i.catalog as catalog, v.name as vendor, i.barcode as barcode "+ 
    	  	  "from INV_Collection k, INV_Item i, INV_Category c, INV_Vendor v "+
    	  	  "where k.collectionkit_id=" + collectionkit_id + " and k.action_off_id is null and k.item_id=i.item_id and "+
      	  	  "i.category_id=c.category_id and i.vendor_id=v.vendor_id "+
    	  	  "order by c.name,i.description";
        structureService.gridInfo(sql,infoList);
        CollectionKit collectionkit = structureService.getEntityManager().find(CollectionKit.class,collectionkit_id);
        name = collectionkit.getName();
        return "success";    	
    } 
    
    /** Take CollectionKit **/
    public String takeCollectionKit()
    {
    	// The service receives uploadInfo itself, so it can set a code before throwing; the catch
    	// only writes the exception message when no code was set yet.
    	uploadInfo = new UploadInfo();
        try
    	{
            CollectionKit collectionkit = structureService.getEntityManager().find(CollectionKit.class,collectionkit_id);
            structureService.takeCollectionKit(collectionkit,getUser().getUser_id(),uploadInfo);
    	}
    	catch(Exception e)
    	{
    	    if (uploadInfo.getCode().equals("")) uploadInfo.setCode(e.getMessage());
    	}
        return "success";
    }    
    
    // Only a plain column name and a known direction reach the order by clause
    private String orderBy()
    {
        String column = (sidx != null && sidx.matches("[A-Za-z0-9_.]+")) ? sidx : "1";
        String direction = "desc".equalsIgnoreCase(sord) ? "desc" : "asc";
        return column + " " + direction;
    }
    
    // Identifier Variables
    public Long row_id = 0L;
    // Grid and edit parameters
    public String oper;
    public String id;
    /**
     * Page size and current page passed into gridRows; the SQL built here does not itself limit
     * rows by them.
     */
    public long rows=1000000;  
    public long page=1;
    public String sidx="";
    public String sord="asc";
    // CollectionKit
    public String name;
    public String description;
    public Long category_type;
    /// Collections
    public Long collectionkit_id;
    public Long item_id;
    public Long amount;
    public Long take;
   
    // Database connection
    private StructureInterface structureService;
    public StructureInterface getStructureService() {return structureService;}
    public void setStructureService(StructureInterface structureService) {this.structureService = structureService;}
}
