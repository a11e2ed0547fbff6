/*
 * Struts action that serves an administration screen, mostly as JSON-like results for jqGrid
 * tables: users, laboratory membership and access levels, barcodes, lookup lists, login history
 * and an item activity report. The public fields carry request parameters in and results out. Each
 * public method is an entry point that builds an HQL or native SQL string from those fields, runs
 * it through structureService, and fills a list or a GridRows page. Most queries are scoped to the
 * division from getResearchId(). Every entry point returns SUCCESS except activities, which
 * returns ERROR when its page query fails.
 */
package com.talnoro.use.action;

import com.talnoro.base.Base;
import com.talnoro.base.Util;
import com.talnoro.inventory.model.LabUserLevel;
import com.talnoro.inventory.model.Laboratory;
import com.talnoro.jqGrid.GridInfo;
import com.talnoro.jqGrid.GridRows;
import com.talnoro.pts.model.Category;
import com.talnoro.pts.model.Level;
import com.talnoro.pts.model.User;
import com.talnoro.request.model.Priority;
import com.talnoro.use.jpa.StructureInterface;
import com.talnoro.use.mapping.NameValue;
import com.talnoro.use.mapping.Search;
import com.talnoro.use.mapping.UploadInfo;
import com.talnoro.use.model.Barcode;
import com.talnoro.use.model.ColumnType;
import com.talnoro.use.model.ColumnView;
import com.talnoro.use.model.history.HBarcode;
import com.opensymphony.xwork2.Action;

import java.math.BigInteger;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;

import org.hibernate.ejb.HibernateEntityManager;

public class Administration extends Base implements Action{

    /**
     * Injected through setStructureService. Every action method except execute calls it, so it
     * must be set before any of them runs.
     */
    private StructureInterface structureService;
    /**
     * Page size given to pageCount and, in activities, to the SQL limit. The large default means a
     * request that sends no rows value gets everything on one page.
     */
    public long rows = 1000000;
    public long page = 1;
    /**
     * Raw grid sort column; it only reaches SQL through sortColumn, which replaces anything
     * unexpected with the ordinal 1.
     */
    public String sidx = "";
    public String sord = "asc";
    /**
     * Id of the row that editUser, editBarcode or changeAccessLevel touched, sent back to the
     * grid. It stays 0 when the operation throws before it is set.
     */
    public Long row_id = 0L;
    /**
     * Grid edit operation: "add", "edit" or "del" choose the branch in editUser and editBarcode,
     * while changeAccessLevel acts only on "edit". Any other value does nothing.
     */
    public String oper;
    public String id;
    public String name;
    public String screenname;
    public Long category;
    public Long laboratory;
    public String email;
    public String phone;
    public String location;
    /**
     * Only password1 is read here; it is hashed with Util.md5 before it is stored.
     */
    public String password1,password2;
    public String action;
    public String categoryname, vendor;
    public String description;
    public String catalog;
    public String barcode;
    public Long laboratory_id;
    public Long selected_laboratory;
    public Long level_id;
    public String user_id;
    public Long level;
    public List<ColumnType> columnTypes;
    public List<ColumnView> columnViews;
    public List<Laboratory> laboratories;
    public List<Category> categories;
    public List<Level> levels;
    public List<User> users;
    public List<Priority> priorities;
    public String prefix;
    /**
     * Numeric part of a barcode, stored between prefix and postfix.
     */
    public Long value;
    public String postfix;
    /**
     * User status filter for manageUsers: "1" keeps active users, "0" keeps suppressed ones, and
     * any other value or null applies no filter.
     */
    public String active;
    public List<Search> reportusers;
    public Long reportuser;
    /**
     * Report bounds as yyyy-MM-dd text. activity fills defaults when they are null; activities
     * treats "" as an open bound and calls equals on both, so neither may be null there.
     */
    public String startdate,enddate;
    public UploadInfo uploadInfo;
    public GridRows gridRows;
    public List<GridInfo> infoList;

    public StructureInterface getStructureService() {
        return structureService;
    }

    public void setStructureService(StructureInterface structureService) {
        this.structureService = structureService;
    }

    @Override
    public String execute() {
         return SUCCESS;
    }

    /**
     * Lists login events, newest first by id. When user_id is given, Long.valueOf turns it into a
     * number before it is inlined; for example "5" adds "ul.user_id=5 and". Non-numeric text
     * throws NumberFormatException.
     */
    public String logged(){
        infoList = new ArrayList<GridInfo>();
        structureService.gridInfo("select us.screenname,ul.host,to_char(ul.cdate,'YYYY-MM-DD HH24:MI') as cdate from USE_UserLogged ul,USE_User us where "+(user_id == null ? "": "ul.user_id="+Long.valueOf(user_id)+" and")+" ul.user_id=us.user_id order by userlogged_id desc", infoList);

        return SUCCESS;
    }

    public String columnTypes(){
        columnTypes = structureService.get("from ColumnType where active=true");
        return SUCCESS;
    }

    public String columnFieldTypes(){
        // Same as columnTypes but limited to ids below 7.
        columnTypes = structureService.get("from ColumnType where active=true and columntype_id<7");
        return SUCCESS;
    }

    public String columnViews(){
        columnViews = structureService.get("from ColumnView where active=true");
        return SUCCESS;
    }

    public String categories(){
        categories = structureService.get("from com.talnoro.pts.model.Category");
        return SUCCESS;
    }

    /**
     * Active laboratories of the current division, sorted by name. selected_laboratory is set to
     * the session user's laboratory so the client can preselect it.
     */
    public String laboratories(){
        laboratories = structureService.get("from Laboratory l where l.division_id="+getResearchId()+" and l.action_off_id is null order by l.name");
        selected_laboratory = getUserLaboratory();
        return SUCCESS;
    }

    public String laboratoriesAll(){
        // Unlike laboratories, this list also includes suppressed laboratories (action_off_id set)
        // and does not set a selection.
        laboratories = structureService.get("from Laboratory l where l.division_id="+getResearchId()+" order by l.name");
        return SUCCESS;
    }

    public String levels(){
        levels = structureService.get("from Level");
        return SUCCESS;
    }

    /**
     * Result of findUser: 0 means the name is free or belongs to the user being edited, a positive
     * id means another user owns it, and -1 means the lookup failed.
     */
    public Long account_id;
    /**
     * Id of the user being edited. 0 means a new user, so any match counts as taken.
     */
    public Long structure_id; 

    /**
     * Checks a name for reuse. Quotes are doubled to keep the HQL literal intact, so O'Neil
     * becomes 'O''Neil'. With structure_id 12, a match on user 12 gives 0 and a match on user 15
     * gives 15. NoResultException gives 0. Any other exception gives -1, including a null name or
     * structure_id, several matches, or other errors.
     */
    public String findUser(){
        try{
            User user = structureService.find("from User where name='"+name.trim().replace("'", "''")+"'");
            if(structure_id != 0 && structure_id.equals(user.getUser_id()))
                account_id = 0L;
            else
                account_id = user.getUser_id();
        } catch(NoResultException e) {
            account_id = 0L;
        } catch (Exception e1) {
            account_id = -1L;
        }

        return SUCCESS;
    }

    public String users(){
        users = structureService.get("from User");
        return SUCCESS;
    }

    /**
     * The first row is a fixed entry with id "0" and text "Multiple Users", placed ahead of the
     * active users who belong to the session user's laboratory. requestUsers returns the same list
     * without that entry.
     */
    public String activeUsers(){
        infoList = new ArrayList<GridInfo>();
        GridInfo gridInfo = new GridInfo();
        gridInfo.setCell(new ArrayList<String>());
        gridInfo.getCell().add("0");
        gridInfo.getCell().add("Multiple Users");
        infoList.add(gridInfo);

        structureService.gridInfo("select us.user_id,us.screenname from USE_User us,INV_LabUserLevel lul where us.action_off_id is null and us.user_id=lul.user_id and lul.laboratory_id="+getUserLaboratory()+" and lul.action_off_id is null",infoList);
        return SUCCESS;
    }

    public String requestUsers(){
        infoList = new ArrayList<GridInfo>();
        structureService.gridInfo("select us.user_id,us.screenname from USE_User us,INV_LabUserLevel lul where us.action_off_id is null and us.user_id=lul.user_id and lul.laboratory_id="+getUserLaboratory()+" and lul.action_off_id is null",infoList);
        return SUCCESS;
    }

    /**
     * Only word characters and dots pass, so "us.name" is kept, while "name desc", "" and null
     * fall back to "1". That orders by the first selected column.
     */
    private String sortColumn(){
        if(sidx == null) return "1";
        return sidx.matches("[\\w.]+") ? sidx : "1";
    }

    /**
     * Any value other than "desc" (case ignored) becomes "asc", so only these two words reach the
     * SQL.
     */
    private String sortOrder(){
        return "desc".equalsIgnoreCase(sord) ? "desc" : "asc";
    }

    /**
     * Builds extra where clauses, each starting with " and", for manageUsers. They assume the
     * aliases us, ca and l exist there. For example, active "0" with laboratory 3 gives " and
     * us.action_off_id is not null  and l.laboratory_id=3 ".
     */
    private String selectedUsers(){
        StringBuilder str = new StringBuilder();
        if(active != null){
            if(active.equals("1"))
                str.append(" and us.action_off_id is null ");
            else if(active.equals("0"))
                str.append(" and us.action_off_id is not null ");
        }

        if(category != null)
            str.append(" and ca.category_id="+category+" ");

        if(laboratory != null)
            str.append(" and l.laboratory_id="+laboratory+" ");
        return str.toString();
    }

    /**
     * Loads every user linked to the current division together with category, laboratory, creator,
     * creation time and an active flag. The noteDocuments fragment goes straight between
     * "location," and "ca.name", so it must be empty or end with a comma.
     */
    public String manageUsers(){
        gridRows = new GridRows();
        infoList = new ArrayList<GridInfo>();

        structureService.gridInfo("select us.user_id as user_id,us.name as name,us.screenname as screenname,us.email as email,us.phone as phone,us.location as location,"+
                structureService.noteDocuments("us.user_id",6,"us.user_id", 6) +
                "ca.name as category,l.name as laboratory,"+
                "us1.screenname as added,"+
                "to_char(an.actiondate,'YYYY-MM-DD HH24:MI')"+
                " as actiondate, "+
                "case when us.action_off_id is null then 'Yes' else 'No' end as active "+
                "from USE_User us, "+
                "USE_UserCategoryDivision ucd, USE_Category ca, INV_Laboratory l, "+
                "USE_Action an, USE_User us1 "+
                "where us.action_id=an.action_id and "+
                "us.user_id=ucd.user_id and ucd.action_off_id is null and ucd.division_id="+getResearchId()+" and "+
                "ucd.category_id=ca.category_id and ucd.laboratory_id=l.laboratory_id and "+
                "an.user_id=us1.user_id "+selectedUsers()+"order by "+sortColumn()+" "+sortOrder(),infoList);
        // Records is the number of rows actually fetched, with no separate count query, so the
        // whole filtered set is loaded regardless of page.
        long records = infoList.size();
        gridRows.setPage(page);
        gridRows.setTotal(pageCount(records, rows));
        gridRows.setRows(infoList);
        gridRows.setRecords(records);
        
        return SUCCESS;
    }

    /**
     * "add" builds a user with an md5 password and takes the new id from addUser. "edit" reloads
     * the user by id and changes contact fields and links but never the password. "del" suppresses
     * only users that are still active, so repeating it is a no-op. Any exception, including a
     * null oper or a bad id, is stored in message while SUCCESS is still returned, so the client
     * must check message.
     */
    public String editUser(){
        try{
            if(oper.equals("add")){
                User user = new User();
                user.setName(name);
                user.setScreenname(screenname);
                user.setEmail(email);
                user.setPhone(phone);
                user.setLocation(location);
                user.setPassword(Util.md5(password1));
                row_id = structureService.addUser(getResearchId(), user, category, laboratory, getUser().getUser_id());
            }
            else if(oper.equals("edit")){
                User user = structureService.getEntityManager().find(User.class,Long.valueOf(id));
                user.setName(name);
                user.setScreenname(screenname);
                user.setEmail(email);
                user.setPhone(phone);
                user.setLocation(location);
                structureService.editUser(getResearchId(), user, category, laboratory, getUser().getUser_id());
                row_id = Long.valueOf(id);
            }
            else if(oper.equals("del")){
                User user = structureService.getEntityManager().find(User.class,Long.valueOf(id));
                if(user.getAction_off_id() == null)
                    structureService.supressUser(user,getUser().getUser_id());
                row_id = Long.valueOf(id);
            }
        }
        catch(Exception e){ message = e.getMessage();}

        return SUCCESS;
    }

    /**
     * Replaces only the password hash of user id. There is no try/catch, so a bad id or missing
     * user propagates out of the action.
     */
    public String editPassword(){
        User user = structureService.getEntityManager().find(User.class,Long.valueOf(id));
        user.setPassword(Util.md5(password1));
        structureService.editUser(user);
        return SUCCESS;
    }

    /**
     * Shared loader for the laboratory member grids. Each row of sql becomes six cells in a fixed
     * order, with the grid id taken from user_id, so every caller's SQL must return user_id,
     * screenname, email, phone, location and name. A row read error goes into message. When query
     * returns null the row list stays empty, but the count still runs.
     */
    private void manageLabUser(String sql,String total){
        gridRows = new GridRows();
        List<GridInfo> users = new ArrayList<GridInfo>();
        ResultSet rs = structureService.query(sql);
        
        if(rs != null){
            try{
                while(rs.next()){
                    GridInfo gridInfo = new GridInfo();
                    gridInfo.setId(rs.getLong("user_id"));
                    gridInfo.setCell(new ArrayList<String>());
                    gridInfo.getCell().add(rs.getString("user_id"));//0
                    gridInfo.getCell().add(rs.getString("screenname"));//1
                    gridInfo.getCell().add(rs.getString("email"));//2
                    gridInfo.getCell().add(rs.getString("phone"));//3
                    gridInfo.getCell().add(rs.getString("location"));//4
                    gridInfo.getCell().add(rs.getString("name"));//5
                    users.add(gridInfo);
                }
                rs.close();
            }
            catch(Exception e){ e.printStackTrace(); message = e.getMessage();}
        }

        // Records come from the separate total query, not from the fetched rows, so both SQL
        // strings must apply the same filter to keep the pager consistent.
        long records = structureService.getValue(total).longValue();
        gridRows.setPage(page);
        gridRows.setTotal(pageCount(records, rows));
        gridRows.setRows(users);
        gridRows.setRecords(records);
    }

    /**
     * Active users who are not current members of laboratory_id. Their category in this division,
     * or '' when they have none, goes in the name cell. The order comes from sortColumn only, so
     * it is always ascending.
     */
    public String manageLabUser(){
        manageLabUser("select us.user_id as user_id,us.screenname as screenname,us.email as email,us.phone as phone,us.location as location,"+
            "coalesce((select ca.name from USE_UserCategoryDivision ucd,USE_Category ca where us.user_id=ucd.user_id and ucd.action_off_id is null and ucd.division_id="+getResearchId()+" and ucd.category_id=ca.category_id),'') as name "+
            "from USE_User us "+
            "where us.action_off_id is null and "+
            "us.user_id not in "+
            "( select lul.user_id from INV_LabUserLevel lul where lul.laboratory_id="+laboratory_id+" and lul.action_off_id is null) "+
            "order by "+sortColumn(),
            "select count(*) from USE_User us where us.action_off_id is null and us.user_id not in "+
            "( select lul.user_id from INV_LabUserLevel lul where lul.laboratory_id="+laboratory_id+" and lul.action_off_id is null)");
        return SUCCESS;
    }

    /**
     * Assigns level_id in laboratory_id to the users that makeLocations collects under the
     * "jqg_manageUsers_" prefix. An empty selection returns before any service call. Service
     * errors go to uploadInfo's code, not to message.
     */
    public String labUserLevel(){
        uploadInfo = new UploadInfo();
        List<NameValue> users = new ArrayList<NameValue>();
        makeLocations(users,"jqg_manageUsers_");
        if(users.size() == 0) return SUCCESS;

        try{ structureService.labUserLevel(laboratory_id,level_id,users,getUser());}
        catch(Exception e){ uploadInfo.setCode(e.getMessage());}
        return SUCCESS;
    }

    /**
     * Active current members of laboratory_id, with their level name in the name cell. The count
     * query uses the same membership conditions without the level join.
     */
    public String listLabUser(){
        manageLabUser("select us.user_id as user_id,us.screenname as screenname,us.email as email,us.phone as phone,us.location as location,ll.name as name "+
        "from USE_User us,INV_LabUserLevel lul,USE_Level ll where us.action_off_id is null and "+
            "us.user_id=lul.user_id and lul.laboratory_id="+laboratory_id+" and lul.action_off_id is null and "+
            "lul.level_id=ll.level_id "+
            "order by "+sortColumn(),
            "select count(*) from USE_User us,INV_LabUserLevel lul where us.action_off_id is null and "+
            "us.user_id=lul.user_id and lul.laboratory_id="+laboratory_id+" and lul.action_off_id is null");
        return SUCCESS;
    }

    /**
     * Removes the collected users from laboratory_id. The selection and error handling match
     * labUserLevel.
     */
    public String disconnectUserLevel(){
        uploadInfo = new UploadInfo();
        List<NameValue> users = new ArrayList<NameValue>();
        makeLocations(users,"jqg_manageUsers_");
        if(users.size() == 0) return SUCCESS;

        try{ structureService.disconnectUserLevel(laboratory_id,users,getUser());}
        catch(Exception e){ uploadInfo.setCode(e.getMessage());}
        return SUCCESS;
    }

    /**
     * Laboratories the user id currently belongs to, with level, the time of the assigning action
     * and who did it, optionally narrowed to one level. The local infoList hides the field, so
     * only gridRows carries the result.
     */
    public String loadLaboratories(){
        gridRows = new GridRows();
        List<GridInfo> infoList = new ArrayList<GridInfo>();

        structureService.gridInfo("select l.laboratory_id as id, l.name as name,"+
            "ll.name as level,to_char(an.actiondate,'YYYY-MM-DD HH24:MI') as actiondate,u.screenname screenname "+
            "from INV_LabUserLevel lul,INV_Laboratory l,USE_Level ll,USE_Action an,USE_User u "+
            "where lul.user_id="+Long.valueOf(id)+" and lul.action_off_id is null and "+
            "lul.laboratory_id=l.laboratory_id and lul.level_id=ll.level_id and "+
            "lul.action_id=an.action_id and an.user_id=u.user_id "+
            (level == null ? "" : ("and ll.level_id="+level))+" "+
            "order by "+sortColumn()+" "+sortOrder(),infoList);
        long records = infoList.size();
        gridRows.setPage(page);
        gridRows.setTotal(pageCount(records, rows));
        gridRows.setRows(infoList);
        gridRows.setRecords(records);
        
        return SUCCESS;
    }

    /**
     * Changes the access level from the grid row, with id also echoed as row_id. It then rereads
     * the session user's own active level in their laboratory and stores it under "UserLevel", so
     * a change to one's own level shows at once. A missing membership row throws and lands in
     * message before row_id is set.
     */
    public String changeAccessLevel(){
        try{
            if(oper.equals("edit")){
                structureService.changeAccessLevel(Long.valueOf(user_id), Long.valueOf(id), level, getUser());
                LabUserLevel labUserLevel = structureService.find("from LabUserLevel where laboratory_id="+getUserLaboratory()+" and user_id="+getUser().getUser_id()+" and action_off_id is null");
                getLongSession().put("UserLevel", labUserLevel.getLevel_id());
                row_id = Long.valueOf(id);
            }
        }
        catch(Exception e){ message = e.getMessage();}
        return SUCCESS;
    }

    public String priorities(){
        priorities = structureService.get("from Priority");
        return SUCCESS;
    }

    /**
     * Every barcode of the division, suppressed ones included. The left joins keep active
     * barcodes, which then have a null suppressed time and '' as suppressedby. The record count is
     * a separate division-wide count.
     */
    public String loadBarcodes(){
        gridRows = new GridRows();
        List<GridInfo> infoList = new ArrayList<GridInfo>();
        structureService.gridInfo(
                "select b.barcode_id,b.name,b.prefix,b.value,b.postfix,"+
                structureService.noteDocuments("b.barcode_id",12,"b.barcode_id", 12) +
                 "to_char(an1.actiondate,'YYYY-MM-DD HH24:MI')"+
                " as created,u1.screenname as createdby,"+
                "to_char(an2.actiondate,'YYYY-MM-DD HH24:MI')"+
                " as suppressed,"+
                "coalesce"+
                "(u2.screenname,'') as suppressedby "+
                "from USE_Barcode b left join USE_Action an2 on b.action_off_id=an2.action_id left join USE_User u2 on an2.user_id=u2.user_id, "+
                "USE_Action an1,USE_User u1 "+
                "where b.division_id="+getResearchId()+" and b.action_id=an1.action_id and an1.user_id=u1.user_id "+
                "order by "+sortColumn()+" "+sortOrder(),infoList);        
        long records = structureService.getValue("select count(barcode_id) from USE_Barcode where division_id="+getResearchId()).longValue();
        gridRows.setPage(page);
        gridRows.setTotal(pageCount(records, rows));
        gridRows.setRows(infoList);
        gridRows.setRecords(records);

        return SUCCESS;
    }

    /**
     * Same add, edit and del branching as editUser, applied to barcodes of the current division.
     */
    public String editBarcode(){
        try{
            if(oper.equals("add")){
                Barcode barcode = new Barcode();
                barcode.setName(name);
                barcode.setPrefix(prefix);
                barcode.setValue(value);
                barcode.setPostfix(postfix);
                barcode.setDivision_id(getResearchId());

                row_id = structureService.addBarcode(barcode, getUser().getUser_id());
            }
            else if(oper.equals("edit")){
                Barcode barcode = structureService.getEntityManager().find(Barcode.class,Long.valueOf(id));
                // The history copy is taken before the setters run, so it holds the pre-edit
                // values. Moving this line below them would record the new values as history.
                HBarcode hbarcode = new HBarcode(barcode);
                barcode.setName(name);
                barcode.setPrefix(prefix);
                barcode.setValue(value);
                barcode.setPostfix(postfix);

                structureService.editBarcode(barcode, hbarcode, getUser().getUser_id());
                row_id = Long.valueOf(id);
            }
            else if(oper.equals("del")){
                Barcode barcode = structureService.getEntityManager().find(Barcode.class,Long.valueOf(id));
                if(barcode.getAction_off_id() == null)
                    structureService.suppressBarcode(barcode, getUser().getUser_id());
                row_id = Long.valueOf(id);
            }
        }
        catch(Exception e){ message = e.getMessage();}
        return SUCCESS;
    }

    /**
     * Id is the parent of an action log entry of type 20. The active entry's structure_id names
     * the linked barcode, which is then loaded only if it belongs to the current division. Any
     * exception is swallowed, leaving infoList empty.
     */
    public String showBarcode(){
        infoList = new ArrayList<GridInfo>();
        try{
        Long barcode_id = structureService.getValue("select structure_id from USE_ActionLog a where a.parent_id="+Long.valueOf(id)+" and a.actiontype_id=20 and a.action_off_id is null").longValue();
        structureService.gridInfo("select b.barcode_id,b.name,b.prefix,b.value,b.postfix from USE_Barcode b where b.barcode_id="+barcode_id+" and b.division_id="+getResearchId(),infoList);
        }catch(Exception ex){}
        return SUCCESS;
    }

    /**
     * Active barcodes of the division for a picker grid. Rows and count apply the same two
     * conditions.
     */
    public String linkBarcode(){
        gridRows = new GridRows();
        List<GridInfo> infoList = new ArrayList<GridInfo>();
        structureService.gridInfo("select b.barcode_id,b.name,b.prefix,b.value,b.postfix from USE_Barcode b where b.division_id="+getResearchId()+" and b.action_off_id is null", infoList);
        long records = structureService.getValue("select count(barcode_id) from USE_Barcode where division_id="+getResearchId()+" and action_off_id is null").longValue();
        
        gridRows.setPage(page);
        gridRows.setTotal(pageCount(records, rows));
        gridRows.setRows(infoList);
        gridRows.setRecords(records);
        
        return SUCCESS;
    }

    public String documentStatus(){
        infoList = new ArrayList<GridInfo>();
        structureService.gridInfo("select documentStatus_id,name from USE_DocumentStatus order by documentStatus_id", infoList);
        return SUCCESS;
    }

    /**
     * Prepares the report form. Missing dates default to 14 days ago and tomorrow, so when today
     * is day D the range is D-14 to D+1 and actions from all of today fall inside it. Every user,
     * ordered by screen name, becomes an id/value choice. The selected user defaults to the
     * session user.
     */
    public String activity(){
        if(startdate == null){
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, -14);
            startdate = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
        }

        if(enddate == null){
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, +1);
            enddate = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
        }

        reportusers = new ArrayList<Search>();
        List<User> users = structureService.get("from User order by screenname");
        for(User user:users){
            Search search = new Search();
            search.setId(user.getUser_id().toString());
            search.setValue(user.getScreenname());
            reportusers.add(search);
        }

        if(reportuser == null) reportuser = getUser().getUser_id();
        return SUCCESS;
    }

    /**
     * Paged activity report. One where clause, str, is shared by the page query, run over JDBC,
     * and the count query, run as a JPA native query. Laboratory is inlined as a number, and every
     * text, date and user filter becomes a ? placeholder. Both binding blocks must follow exactly
     * the order in which the placeholders are appended.
     */
    public String activities(){
        gridRows = new GridRows();
        infoList = new ArrayList<GridInfo>();

        // Row offset of the requested page: page 3 with rows 50 skips 100 rows.
        long from = (page-1)*rows;
        StringBuilder str = new StringBuilder();
        
        if(laboratory != null)
            str.append(" and l.laboratory_id="+laboratory+" ");
        // Text filters become like placeholders; their values are wrapped in % when bound, so each
        // one is a substring match.
        if(action != null)
            str.append(" and ae.name like ?");
        
        if(categoryname != null)
            str.append(" and ca.name like ?");
        if(description != null)
            str.append(" and i.description like ?");
        if(catalog != null)
            str.append(" and i.catalog like ?");        
        if(vendor != null)
            str.append(" and v.name like ?");
        if(barcode != null)
            str.append(" and i.barcode like ?");
        if(location != null)
            str.append(" and i.location like ?");

        // Two non-empty dates give a between clause; one non-empty date gives an open-ended bound;
        // two empty dates give no date filter. Because to_timestamp reads the end date as
        // midnight, actions on that day itself are outside the range.
        if(!startdate.equals("") && !enddate.equals(""))
            str.append(" and an.actiondate between to_timestamp(?,'YYYY-MM-DD') and to_timestamp(?,'YYYY-MM-DD')");
        else if(!startdate.equals(""))
            str.append(" and an.actiondate >= to_timestamp(?,'YYYY-MM-DD')");
        else if(!enddate.equals(""))
            str.append(" and an.actiondate <= to_timestamp(?,'YYYY-MM-DD')");

        // A reportuser of 0 means all users. activity fills in the session user when none is
        // given.
        if(reportuser != null && reportuser != 0)
            str.append(" and us.user_id = ?");

        String select = "select i.item_id as item_id,an.action_id as action_id,l.name as laboratory,ae.name as action,us.screenname as technician,an.actiondate as actiondate,ca.name as categoryname,v.name as vendor,i.description as description,i.catalog as catalog,i.barcode as barcode,i.location as location ";
        
        String count = "select count(an.action_id) ";

        // An action is tied to an item through amount history, orders, item history, location
        // history, or the item's own create or suppress action. The item_id not null test keeps
        // only actions that reach some item. Count uses count(action_id) over the same joins, so
        // it counts the same rows the page lists.
        String tables =
            "from USE_Action an left join INV_HAmount h on h.action_id=an.action_id "+
            "left join INV_Order o on (o.action_id=an.action_id or o.action_off_id=an.action_id) "+
            "left join INV_HItem hi on hi.action_id=an.action_id "+
            "left join INV_HLocation hp on hp.action_id=an.action_id "+
            "left join INV_Item i on "+
            "( i.item_id=h.item_id or i.item_id=o.item_id or i.item_id=hi.item_id or i.item_id=hp.item_id or i.action_id=an.action_id or i.action_off_id=an.action_id) "+
            "left join INV_Category ca on i.category_id=ca.category_id "+
            "left join INV_Vendor v on i.vendor_id=v.vendor_id "+
            "left join INV_Laboratory l on l.laboratory_id=ca.laboratory_id, "+
            "USE_ActionName ae,USE_User us "+
            "where an.actionname_id=ae.actionname_id and an.user_id=us.user_id and i.item_id is not null "+
            str;

        PreparedStatement ps = null;

        try{
            // Order, limit and offset are added only to the page query. rows and from are numeric,
            // and the sort parts are already reduced by sortColumn and sortOrder.
            ps = ((HibernateEntityManager)structureService.getEntityManager()).getSession().connection().prepareStatement(select+tables+" order by "+sortColumn()+" "+sortOrder()+" limit "+rows+" offset "+from);

            // Next placeholder index, starting at 1 as JDBC requires, and advanced once per
            // appended "?".
            int stt = 1;
            if(action != null)
                ps.setString(stt++,"%"+action+"%");
        
            if(categoryname != null)
                ps.setString(stt++,"%"+categoryname+"%");
            if(description != null)
                ps.setString(stt++,"%"+description+"%");
            if(catalog != null)
                ps.setString(stt++,"%"+catalog+"%");        
            if(vendor != null)
                ps.setString(stt++,"%"+vendor+"%");
            if(barcode != null)
                ps.setString(stt++,"%"+barcode+"%");
            if(location != null)
                ps.setString(stt++,"%"+location+"%");  

            // The date bindings mirror the branch conditions that built the clause, so exactly as
            // many values are bound as placeholders were added.
            if(!startdate.equals("") && !enddate.equals("")){
                ps.setString(stt++,startdate);
                ps.setString(stt++,enddate);
            }
            else if(!startdate.equals("")){
                ps.setString(stt++,startdate);
            }
            else if(!enddate.equals("")){
                ps.setString(stt++,enddate);
            }

            if(reportuser != null && reportuser != 0)
                ps.setLong(stt++, reportuser);

            structureService.gridInfo(ps,infoList);
            ps.close();
        }
        catch(Exception e){e.printStackTrace(); message = e.getMessage(); return ERROR;}

        // Rebinds the same values in the same order for the count, with positional parameters
        // starting at 1 like the JDBC ones above.
        Query query = structureService.getEntityManager().createNativeQuery(count+tables);
        int stt = 1;
        if(action != null)
            query.setParameter(stt++,"%"+action+"%");
        
        if(categoryname != null)
            query.setParameter(stt++,"%"+categoryname+"%");
        if(description != null)
            query.setParameter(stt++,"%"+description+"%");
        if(catalog != null)
            query.setParameter(stt++,"%"+catalog+"%");
        if(vendor != null)
            query.setParameter(stt++,"%"+vendor+"%");
        if(barcode != null)
            query.setParameter(stt++,"%"+barcode+"%");
        if(location != null)
            query.setParameter(stt++,"%"+location+"%");

        if(!startdate.equals("") && !enddate.equals("")){
            query.setParameter(stt++,startdate);
            query.setParameter(stt++,enddate);
        }
        else if(!startdate.equals("")){
            query.setParameter(stt++,startdate);
        }
        else if(!enddate.equals("")){
            query.setParameter(stt++,enddate);
        }

        if(reportuser != null && reportuser != 0)
            query.setParameter(stt++, reportuser);

        // The cast expects the native count to come back as a BigInteger.
        long records = ((BigInteger) query.getSingleResult()).longValue();
        
        gridRows.setPage(page);
        gridRows.setTotal(pageCount(records, rows));
        gridRows.setRows(infoList);
        gridRows.setRecords(records);

        return SUCCESS;
    }

}
