/*
 * Schedules ExcelOnlineSource requests on a RequestContext for listing drives and workbooks. A
 * rows@next token of ListingSharedDocuments or RetrievePersonalDrive becomes the matching request
 * flag for a single follow-up request. With no such token it issues the base request. When shared
 * items are shown, it may then add a personal-drive request, mark the next page through the
 * context's pageprovider, or record a personal drive id in the session.
 */
package NordeLio;

import java.util.ArrayList;

/**
 * Issues the listing requests for the Drives and Workbooks tables and for their follow-up pages.
 */
public class DriveListingHandler extends SchemaBuilderBase implements RequestSource{

    protected ArrayList<String> driveIds = new ArrayList<String>();



    @Override
    public void process(RequestContext requestContext) throws ContextException {
        
        // Runs before any use of requestParams and the other inherited fields read below.
        super.initialize(requestContext);


        //A page marker set earlier is turned back into a request flag
        String pageToken = requestParams.get("rows@next");
        if(Strings.equalsIgnoreCase(pageToken,"ListingSharedDocuments"))
        {
            requestParams.set("ListingSharedDocuments", "true");
            // The token is emptied so the follow-up request carries no page marker.
            requestParams.set("rows@next", "");
            requestContext.addRequest(new ExcelOnlineSource(), requestParams);
        }
        else if(Strings.equalsIgnoreCase(pageToken, "RetrievePersonalDrive"))
        {
            requestParams.set("RetrievePersonalDrive", "true");
            requestParams.set("rows@next", "");
            requestContext.addRequest(new ExcelOnlineSource(), requestParams);
        }
        else
        {
            //Collects the drive ids of this request
            requestContext.setAttribute("driveidtracker", driveIds);

            // driveIds is put on the context under driveidtracker before this request; the Drives
            // branch below reads its first element.
            requestContext.addRequest(new ExcelOnlineSource(), requestParams);

            if(showShared){
                if(usesSharePoint && (noQuery || Strings.equalsIgnoreCase(lowerTableName,"Drives"))){
                    if(noQuery){
                        requestParams.set("RetrievePersonalDrive", "true");
                        requestContext.addRequest(new ExcelOnlineSource(), requestParams);
                    }
                    else if(Strings.equalsIgnoreCase(lowerTableName, "Drives")){
                        if(Strings.isEmpty(pageToken))
                        {
                            //schedule a RetrievePersonalDrive request as the next page
                            ValueMarker pager = (ValueMarker)requestContext.getAttribute("pageprovider");
                            // Marking happens only on the first page, when the token is empty; the
                            // marked name is one of the two tokens handled at the top of process.
                            pager.mark("RetrievePersonalDrive");
                        }
                    }
                }
                else if(Strings.contains(new String[]{"Drives","Workbooks"}, lowerTableName, true))
                {
                    if(Strings.equalsIgnoreCase(lowerTableName,"Drives") && driveIds.size() > 0){
                        //the first drive id is stored in the session as the personal drive
                        String pdriveId = driveIds.get(0);
                        SessionStore sess = connection.getSession();
                        DriveInfo oneDriveId = (DriveInfo)sess.get("PersonalDriveId");
                        // Written only when absent, so the first stored id in the session is kept.
                        if(oneDriveId == null)
                            sess.put("PersonalDriveId", new DriveInfo(pdriveId,usesSharePoint));
                    }
                    else if(Strings.equalsIgnoreCase(lowerTableName, "Workbooks")){
                        if(Strings.isEmpty(pageToken))
                        {
                            //schedule a ListingSharedDocuments request as the next page
                            ValueMarker pager = (ValueMarker)requestContext.getAttribute("pageprovider");
                            pager.mark("ListingSharedDocuments");
                        }
                    }
                }
            }
        }
    }

    @Override
    public String getDescription(){ return null; }
}
