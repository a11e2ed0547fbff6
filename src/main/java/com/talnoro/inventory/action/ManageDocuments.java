/*
 * Moves document files in and out of storage and lists stored documents. For uploads, readUpload
 * copies the uploaded file and the request fields into a new Document and records any failure in
 * uploadInfo, after which the store or update call runs only if no code was set. downloadDocument
 * reverses this by exposing a stored document's bytes as stream, reusing uploadFileName and
 * uploadContentType as the outgoing name and type. Two listing queries fill infoList: the active
 * documents attached to a parent row, and every version inside one folder.
 */
package com.talnoro.inventory.action;

import com.talnoro.base.Base;
import com.talnoro.jqGrid.GridInfo;
import com.talnoro.use.jpa.StructureInterface;
import com.talnoro.use.mapping.UploadInfo;
import com.talnoro.use.model.Document;
import com.opensymphony.xwork2.Action;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ManageDocuments extends Base implements Action
{
	public UploadInfo uploadInfo;
    public List<GridInfo> infoList;
	public File upload;
    public String uploadContentType;
    public String uploadFileName;
    public Long folder_id;
    public Long document_id;
    
    public String execute() { return "success"; }
    
    // Fill the document from the uploaded file
    private void readUpload(Document document)
    {
    	uploadInfo = new UploadInfo();
        uploadInfo.setName(uploadFileName);
        uploadInfo.setType(uploadContentType);
        uploadInfo.setSize(upload.length());
    	document.setContent(new byte[(int)upload.length()]);
    	document.setName(uploadFileName);
    	document.setContentType(uploadContentType);
    	document.setType(style);
    	document.setParent_id(row_id);
    	document.setStatus(documentStatus);
    	FileInputStream is = null;
        try
        {
            is = new FileInputStream(upload);
            is.read(document.getContent());
        }
        catch(RuntimeException runtime)
        {
            // A runtime failure keeps any code already set; any other exception, such as a missing
            // file, is reported as a format error.
            if (uploadInfo.getCode().equals(""))
            	uploadInfo.setCode(runtime.getMessage());
        }
        catch(Exception exception) { uploadInfo.setCode("Incorrect file format"); }
        finally
        {
            // Runs whether or not reading failed, and a close failure overwrites whatever code is
            // already present.
            try
            {
                if (is != null) is.close();
            }
            catch(Exception exception) { uploadInfo.setCode("Can't close file"); } 
        }
    }
    
    public String uploadDocument()
    {
        if (upload == null) return "success";
        Document document = new Document();
    	readUpload(document);
        // A non-empty code from readUpload stops the store call, so a document whose read failed
        // is not passed to the service.
        if (!uploadInfo.getCode().equals("")) return "success";
        try
        {
            structureService.uploadDocument(document,getUserLaboratory(),getUser());
        }
        catch(RuntimeException runtime)
        {
            if (uploadInfo.getCode().equals("")) uploadInfo.setCode(runtime.getMessage());
        }
        catch(Exception exception) { uploadInfo.setCode(exception.getMessage()); }
        return "success";
    }
    
    public String updateDocument()
    {
        if (upload == null) return "success";
        Document document = new Document();
    	readUpload(document);
        if (!uploadInfo.getCode().equals("")) return "success";
        try
        {
            // Unlike uploadDocument, this passes the target folder_id instead of the user's
            // laboratory.
            structureService.updateDocument(document,folder_id,getUser());
        }
        catch(RuntimeException runtime)
        {
            if (uploadInfo.getCode().equals("")) uploadInfo.setCode(runtime.getMessage());
        }
        catch(Exception exception) { uploadInfo.setCode(exception.getMessage()); }
        return "success";
    }
    
    // Download a stored document: its content, name and type
    public InputStream stream;
    public String downloadDocument()
    {
    	Document document = structureService.getEntityManager().find(Document.class,document_id);
    	uploadFileName = document.getName();
    	uploadContentType = document.getContentType();
    	stream = new ByteArrayInputStream(document.getContent());
        return "success";
    }
    
    /**
     * Lists active documents whose parent is row_id and whose type is style, ordered by name then
     * action date, with folder, version and status for each.
     */
    public String listDocuments()
    {
    	String sql;
    	
    	infoList = new ArrayList<GridInfo>();
    	sql = "select dt.document_id,dt.name,dt.contentType,to_char(an.actiondate,'YYYY-MM-DD HH24:MI') as actiondate,us.screenname,dt.documentFolder_id,dt.version,ds.name,ds.documentStatus_id "+
        	  "from USE_Document dt,USE_Action an,USE_User us,USE_DocumentStatus ds "+
        	  "where dt.parent_id="+row_id+" and dt.type="+style+" and dt.action_off_id is null and dt.action_id=an.action_id and an.user_id=us.user_id and dt.status=ds.documentStatus_id "+
        	  "order by dt.name,an.actiondate";
        structureService.gridInfo(sql,infoList);
	    return "success";    	
    } 
    
    public String listDocumentVersions()
    {
    	String sql;
    	
    	infoList = new ArrayList<GridInfo>();
    	// Includes suppressed versions as well, newest version first; the left joins give a
    	// suppression time and user only for suppressed rows.
    	sql = "select dt.document_id,dt.name,dt.contentType,to_char(an.actiondate,'YYYY-MM-DD HH24:MI') as actiondate,us.screenname,dt.documentFolder_id,dt.version,"+
                "to_char(an1.actiondate,'YYYY-MM-DD HH24:MI'),u1.screenname,ds.name,ds.documentStatus_id "+
        	    "from USE_Document dt left join USE_Action an1 on dt.action_off_id=an1.action_id left join USE_User u1 on an1.user_id=u1.user_id,USE_Action an,USE_User us,USE_DocumentStatus ds "+
              	"where dt.documentFolder_id="+folder_id+" and dt.action_id=an.action_id and an.user_id=us.user_id and dt.status=ds.documentStatus_id "+
                "order by dt.version desc";
        structureService.gridInfo(sql,infoList);
	    return "success";    	
    } 

    // Identifier Variables
    public Long row_id = 0L;
    /**
     * style is stored as the document type and documentStatus as its status; both default to 0.
     */
    public Long style = 0L;
    public Long documentStatus = 0L;
    // Database connection
    private StructureInterface structureService;
    public StructureInterface getStructureService() {return structureService;}
    public void setStructureService(StructureInterface structureService) {this.structureService = structureService;}

}
