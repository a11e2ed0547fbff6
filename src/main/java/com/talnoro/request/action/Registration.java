/*
 * Serves a registration screen as an XWork action whose methods return SUCCESS after either
 * recording the visited page or filling infoList with grid rows through structureService. Both
 * list queries are keyed by the shared type_id field.
 */
package com.talnoro.request.action;

import com.talnoro.base.Base;
import com.talnoro.jqGrid.GridInfo;
import com.talnoro.use.jpa.StructureInterface;
import com.opensymphony.xwork2.Action;

import java.util.ArrayList;
import java.util.List;

public class Registration extends Base implements Action{

    public String execute() {
        return SUCCESS;
    }

    public String onlineRegistration(){
        // Records the servlet path against the current research division and user, so
        // getResearch() and getUser() must be non-null here.
        structureService.lastVisited(getServletPath(), getResearch().getDivision_id(), getUser().getUser_id());
        return SUCCESS;
    }

    public String registrationTypes(){
        infoList = new ArrayList<GridInfo>();
        // With laboratory 3 and type_id 7, this yields "...laboratory_id=3 and ct.type_id=7 and
        // ct.action_off_id is null order by ct.name". A null type_id appends the text null, and "=
        // null" matches no row.
        String sqlCommand = new StringBuilder("select ct.customtype_id,ct.name,ct.description from USE_CustomType ct ")
                .append("where ct.laboratory_id=")
                .append(getUserLaboratory())
                .append(" and ct.type_id=")
                .append(type_id)
                .append(" and ct.action_off_id is null ")
                .append("order by ct.name").toString();
        structureService.gridInfo(sqlCommand, infoList);
        return SUCCESS;
    }

    public String registrationItems(){
        infoList = new ArrayList<GridInfo>();
        // Here type_id is compared with customtype_id, so callers pass a custom type id rather
        // than the type id that registrationTypes uses.
        String sqlCommand = new StringBuilder("select t.task_id,t.name,t.description from USE_Task t where t.customtype_id=")
                .append(type_id)
                .append(" and t.action_off_id is null ")
                .append("order by t.name").toString();
        structureService.gridInfo(sqlCommand, infoList);
        return SUCCESS;
    }

    public List<GridInfo> infoList;
    public String sidx = "";
    public String sord = "asc";
    public Long type_id;
    /**
     * Injected through the setter; every method except execute dereferences it, so it must be set
     * first.
     */
    private StructureInterface structureService;

    public StructureInterface getStructureService() {
        return structureService;
    }

    public void setStructureService(StructureInterface structureService) {
        this.structureService = structureService;
    }
}
