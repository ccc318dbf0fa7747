/*
 * Holds, per provider name, a table of script texts keyed by upper-case file-style names ending in
 * .RSD or .RSB, and hands out registries that read one such table. A static initializer builds
 * every script string once, when the class is loaded, and stores them all under a single provider
 * key. Callers get an instance through forProvider or getDefault, which attach that provider's
 * shared table to a new registry. getSchema, hasSchema and getSchemaNames then read that table.
 * Provider and script lookups both upper-case the requested name first, so lower- or mixed-case
 * requests can match the upper-case keys.
 */
package NordeLio;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * An instance carries no state beyond the table reference in schemas. Because the constructor is
 * private, code outside the class can only obtain one through the static factories.
 */
public class SchemaRegistry {
    /**
     * Maps an upper-cased provider name to that provider's script table. Only the static
     * initializer fills it. The tables are handed to registries by reference, not copied, so all
     * registries for one provider read the same Hashtable.
     */
    static private Hashtable<String, Hashtable<String, String>> providers = new Hashtable<String, Hashtable<String, String>>();
    /**
     * The script table this instance reads. It starts as a fresh empty table. That table stays in
     * place when forProvider gets an unknown provider name, so lookups then return null and
     * getSchemaNames returns an empty array instead of failing.
     */
    private Hashtable<String, String> schemas = new Hashtable<String, String>();

    static {

        // The table for the one provider registered here. It goes into providers before it is
        // filled. This works because the map holds a reference to the table, so each later
        // scripts.put is visible through providers as well.
        Hashtable<String, String> scripts = new Hashtable<String, String>();
        // The provider key is stored upper-cased, matching the toUpperCase calls in isProvider and
        // forProvider. A mixed-case key stored here would never be found by those lookups.
        providers.put("ExcelOnline".toUpperCase(), scripts);
        String s;
        // One builder is reused for all the scripts. After each toString the text is taken out and
        // setLength(0) empties the builder, so the next script starts blank. Without a reset, each
        // stored script would begin with the full text of every earlier one.
        StringBuilder sb = new StringBuilder();
        s = null; 
        // This is the Drives script. The outer script element declares the rsb namespace. Inside
        // it, an info block declares the columns and a GET script declares how rows are fetched.
        sb.append("<rsb:script xmlns:rsb=\"http://www.schemaserver.example/ns/rsbscript/2\">");
        // The title Drives matches the map key below once case and the .RSD suffix are set aside.
        // other:schema ties the view to the provider's schema.
        sb.append("   <rsb:info title=\"Drives\" description=\"Retrieve a list of drive objects.\" other:schema=\"ExcelOnline\">");
        // Each attr element describes one column by name, xs:type and optional flags. Id carries
        // key="true", marking it as the row key. other:filterable flags the columns marked as
        // usable in filters.
        sb.append("     <attr   name=\"Id\"                     xs:type=\"string\"     key=\"true\"   other:filterable=\"true\"   desc=\"The unique identifier of the drive. \"                                                                                                                     />");
        // other:realname gives the slash-separated source path for this column's value, here
        // list/parentReference/siteId. references ties SiteId to the Id column of the
        // SharePointSites script stored further down, which links the two views.
        sb.append("     <attr   name=\"SiteId\"                 xs:type=\"string\"                  other:filterable=\"true\"   desc=\"The ID of the SharePoint site or subsite that this drive belongs to. \"   other:realname=\"list/parentReference/siteId\"   references=\"SharePointSites.Id\"   />");
        sb.append("     <attr   name=\"ListId\"                 xs:type=\"string\"                                            desc=\"The ID of the list this drive corresponds to. \"                          other:realname=\"list/id\"                                                         />");
        sb.append("     <attr   name=\"Name\"                   xs:type=\"string\"                                            desc=\"The name of the drive. \"                                                                                                                                  />");
        sb.append("     <attr   name=\"Description\"            xs:type=\"string\"                                            desc=\"The description of the drive. \"                                                                                                                           />");
        // Columns without other:realname, such as Name and Description, have no mapping declared
        // here. CreatedByName and CreatedById instead map to nested paths under createdBy/user.
        sb.append("     <attr   name=\"CreatedByName\"          xs:type=\"string\"                                            desc=\"The display name of the identity.\"                                       other:realname=\"createdBy/user/displayName\"                                      />");
        sb.append("     <attr   name=\"CreatedById\"            xs:type=\"string\"                                            desc=\"Unique identifier for the identity.\"                                     other:realname=\"createdBy/user/id\"                                               />");
        sb.append("     <attr   name=\"CreatedDateTime\"        xs:type=\"datetime\"                                          desc=\"Date and time the drive was created. \"                                                                                                                    />");
        sb.append("     <attr   name=\"LastModifiedDateTime\"   xs:type=\"datetime\"                                          desc=\"Date and time the drive was last modified. \"                                                                                                              />");
        sb.append("     <attr   name=\"WebUrl\"                 xs:type=\"string\"                                            desc=\"URL that displays the resource in the browser. \"                                                                                                          />");
        sb.append("   </rsb:info>");
        // rsb:set assigns repeatElementXPath the value /json/value/ ahead of the GET script. The
        // SharedDocuments, Workbooks and Worksheets scripts repeat this setting exactly.
        sb.append("   <rsb:set attr=\"repeatElementXPath\" value=\"/json/value/\" />");
        sb.append("   <rsb:script method=\"GET\">");
        // The GET script calls excelonlineadoListResources into an item named out and then pushes
        // that item. Drives, SharedDocuments, Workbooks and Worksheets share this body, together
        // with the repeatElementXPath setting, and differ only in their info blocks.
        sb.append("     <rsb:call op=\"excelonlineadoListResources\" output=\"out\">");
        sb.append("       <rsb:push item=\"out\" />");
        sb.append("     </rsb:call>");
        sb.append("   </rsb:script>");
        sb.append(" </rsb:script>");
        s = sb.toString();
        // This is stored under DRIVES.RSD. getSchema finds it for a request such as drives.rsd,
        // because that is upper-cased to the same key. It does not find it for Drives alone, since
        // the suffix is part of the key.
        scripts.put("DRIVES.RSD", s); 
        sb.setLength(0);
        sb.append("<rsb:script xmlns:rsb=\"http://www.schemaserver.example/ns/rsbscript/2\">");
        // This is the SharedDocuments script. Unlike Drives, all ten of its columns name a source
        // through other:realname. Half of them sit under remoteItem, for example SharedFileId from
        // remoteItem/id and DriveId from remoteItem/parentReference/driveId.
        sb.append("   <rsb:info title=\"SharedDocuments\" description=\"Retrieve the list of all shared documents. Not every item listed by this view can be used as a workbook since the driver will filter out non excel files. See the Workbook and Worksheets views for more information.\" other:schema=\"ExcelOnline\">");
        sb.append("     <attr   name=\"Id\"                     xs:type=\"string\"     key=\"true\"   other:realname=\"id\"                                            desc=\"The Id of the shared document\"                             />");
        sb.append("     <attr   name=\"SharedFileId\"           xs:type=\"string\"                  other:realname=\"remoteItem/id\"                                 desc=\"The shared file Id of the document.\"                       />");
        sb.append("     <attr   name=\"DriveId\"                xs:type=\"string\"                  other:realname=\"remoteItem/parentReference/driveId\"            desc=\"The drive Id where this document resides.\"                 />");
        sb.append("     <attr   name=\"Name\"                   xs:type=\"string\"                  other:realname=\"name\"                                          desc=\"The name of the shared document.\"                          />");
        sb.append("     <attr   name=\"Size\"                   xs:type=\"string\"                  other:realname=\"remoteItem/size\"                               desc=\"The size of the shared document.\"                          />");
        sb.append("     <attr   name=\"SharedByUserName\"       xs:type=\"string\"                  other:realname=\"remoteItem/shared/sharedBy/user/displayName\"   desc=\"The name of the user who shared this document.\"            />");
        sb.append("     <attr   name=\"SharedDateTime\"         xs:type=\"string\"                  other:realname=\"remoteItem/shared/sharedDateTime\"              desc=\"The date and time when this document was shared.\"          />");
        // The date columns map to all-lowercase source names, createddatetime and
        // lastmodifieddatetime, while Id and Name map to id and name.
        sb.append("     <attr   name=\"CreatedDateTime\"        xs:type=\"datetime\"                other:realname=\"createddatetime\"                               desc=\"The date and time when this document was created.\"         />");
        sb.append("     <attr   name=\"LastModifiedDateTime\"   xs:type=\"datetime\"                other:realname=\"lastmodifieddatetime\"                          desc=\"The date and time when this document was last modified.\"   />");
        sb.append("     <attr   name=\"WebUrl\"                 xs:type=\"string\"                  other:realname=\"weburl\"                                        desc=\"The web URL of this shared document.\"                      />");
        sb.append("   </rsb:info>");
        sb.append("   <rsb:set attr=\"repeatElementXPath\" value=\"/json/value/\" />");
        sb.append("  <rsb:script method=\"GET\">");
        sb.append("     <rsb:call op=\"excelonlineadoListResources\" output=\"out\">");
        sb.append("       <rsb:push item=\"out\" />");
        sb.append("     </rsb:call>");
        sb.append("   </rsb:script>");
        sb.append(" </rsb:script>");
        s = sb.toString();
        // This is stored as SHAREDDOCUMENTS.RSD, and it is looked up the same way as the Drives
        // entry.
        scripts.put("SHAREDDOCUMENTS.RSD", s); 
        sb.setLength(0);
        sb.append("<rsb:script xmlns:rsb=\"http://www.schemaserver.example/ns/rsbscript/2\">");
        // This is the SharePointSites script. Its attrs use description rather than desc and place
        // key before xs:type. Every column carries other:filterable, and only Id is marked false.
        sb.append("   <rsb:info title=\"SharePointSites\" description=\"Retrieve the list of all sites in your SharePoint account.\" other:schema=\"ExcelOnline\">");
        sb.append("     <attr   name=\"Id\"                       key=\"true\"   xs:type=\"string\"     other:filterable=\"false\"   description=\"The full identifier of the site.\"                                                                     />");
        sb.append("     <attr   name=\"SiteId\"                                xs:type=\"string\"     other:filterable=\"true\"    description=\"The unique identifier of the site collection.\"              other:realname=\"SiteId\"                   />");
        sb.append("     <attr   name=\"WebId\"                                 xs:type=\"string\"     other:filterable=\"true\"    description=\"The Web Id of the site.\"                                    other:realname=\"WebId\"                    />");
        sb.append("     <attr   name=\"SiteName\"                              xs:type=\"string\"     other:filterable=\"true\"    description=\"The name of the site.\"                                      other:realname=\"SiteName\"                 />");
        sb.append("     <attr   name=\"Title\"                                 xs:type=\"string\"     other:filterable=\"true\"    description=\"The title of the site.\"                                     other:realname=\"Title\"                    />");
        sb.append("     <attr   name=\"SiteDescription\"                       xs:type=\"string\"     other:filterable=\"true\"    description=\"The description of the site.\"                               other:realname=\"SiteDescription\"          />");
        sb.append("     <attr   name=\"Description\"                           xs:type=\"string\"     other:filterable=\"true\"    description=\"The description of the item.\"                               other:realname=\"Description\"              />");
        // CreatedDateTime takes its value from a source field named Write, LastModifiedDateTime
        // from LastModifiedTime, and Importance from lowercase importance. Most other mapped
        // columns reuse their own name as other:realname. Id has no mapping.
        sb.append("     <attr   name=\"CreatedDateTime\"                       xs:type=\"datetime\"   other:filterable=\"true\"    description=\"Date and time the site was created.\"                        other:realname=\"Write\"                    />");
        sb.append("     <attr   name=\"LastModifiedDateTime\"                  xs:type=\"datetime\"   other:filterable=\"true\"    description=\"Date and time the site was last modified.\"                  other:realname=\"LastModifiedTime\"         />");
        sb.append("     <attr   name=\"SPWebUrl\"                              xs:type=\"string\"     other:filterable=\"true\"    description=\"URL that displays the resource in the browser.\"             other:realname=\"SPWebUrl\"                 />");
        sb.append("     <attr   name=\"Author\"                                xs:type=\"string\"     other:filterable=\"true\"    description=\"The author of the site.\"                                    other:realname=\"Author\"                   />");
        sb.append("     <attr   name=\"DocumentSignature\"                     xs:type=\"string\"     other:filterable=\"true\"    description=\"The document signature of the site.\"                        other:realname=\"DocumentSignature\"        />");
        sb.append("     <attr   name=\"FileExtension\"                         xs:type=\"string\"     other:filterable=\"true\"    description=\"The extension of the site's file.\"                          other:realname=\"FileExtension\"            />");
        sb.append("     <attr   name=\"SecondaryFileExtension\"                xs:type=\"string\"     other:filterable=\"true\"    description=\"The secondary extension of the site's file.\"                other:realname=\"SecondaryFileExtension\"   />");
        sb.append("     <attr   name=\"FileType\"                              xs:type=\"string\"     other:filterable=\"true\"    description=\"The file type of the site.\"                                 other:realname=\"FileType\"                 />");
        // DocId, Importance, ViewsLifeTime and ViewsRecent are typed long, Rank is double, and
        // IsContainer and IsDocument are bool. The remaining columns are string or datetime.
        sb.append("     <attr   name=\"DocId\"                                 xs:type=\"long\"       other:filterable=\"true\"    description=\"The unique identifier of the site within a geo location.\"   other:realname=\"DocId\"                    />");
        sb.append("     <attr   name=\"GeoLocationSource\"                     xs:type=\"string\"     other:filterable=\"true\"    description=\"The geo location of the site.\"                              other:realname=\"GeoLocationSource\"        />");
        sb.append("     <attr   name=\"HitHighlightedSummary\"                 xs:type=\"string\"     other:filterable=\"true\"    description=\"The heighted summary of the site.\"                          other:realname=\"HitHighlightedSummary\"    />");
        sb.append("     <attr   name=\"Importance\"                            xs:type=\"long\"       other:filterable=\"true\"    description=\"The importance of the site.\"                                other:realname=\"importance\"               />");
        sb.append("     <attr   name=\"IsContainer\"                           xs:type=\"bool\"       other:filterable=\"true\"    description=\"Specifies whether the site is a folder.\"                    other:realname=\"IsContainer\"              />");
        sb.append("     <attr   name=\"IsDocument\"                            xs:type=\"bool\"       other:filterable=\"true\"    description=\"Specifies whether the site is a document.\"                  other:realname=\"IsDocument\"               />");
        sb.append("     <attr   name=\"OriginalPath\"                          xs:type=\"string\"     other:filterable=\"true\"    description=\"The original site path.\"                                    other:realname=\"OriginalPath\"             />");
        sb.append("     <attr   name=\"Path\"                                  xs:type=\"string\"     other:filterable=\"true\"    description=\"The current site path.\"                                     other:realname=\"Path\"                     />");
        sb.append("     <attr   name=\"Rank\"                                  xs:type=\"double\"     other:filterable=\"true\"    description=\"The rank of the site.\"                                      other:realname=\"Rank\"                     />");
        sb.append("     <attr   name=\"RenderTemplateId\"                      xs:type=\"string\"     other:filterable=\"true\"    description=\"The site's control render template name.\"                   other:realname=\"RenderTemplateId\"         />");
        sb.append("     <attr   name=\"SiteLogo\"                              xs:type=\"string\"     other:filterable=\"true\"    description=\"The URI of the site's logo.\"                                other:realname=\"SiteLogo\"                 />");
        sb.append("     <attr   name=\"ViewsLifeTime\"                         xs:type=\"long\"       other:filterable=\"true\"    description=\"The total view count since the site was created.\"           other:realname=\"ViewsLifeTime\"            />");
        sb.append("     <attr   name=\"ViewsRecent\"                           xs:type=\"long\"       other:filterable=\"true\"    description=\"The total view count of the site in the last 14 days.\"      other:realname=\"ViewsRecent\"              />");
        sb.append("     <attr   name=\"WebTemplate\"                           xs:type=\"string\"     other:filterable=\"true\"    description=\"The web temple from which the site is created.\"             other:realname=\"WebTemplate\"              />");
        sb.append("   </rsb:info>");
        // This GET body differs from the list views. No repeatElementXPath is set, the call to
        // excelonlineadoSharepointSites names no output item, and the push has no item attribute.
        sb.append("   <rsb:script method=\"GET\">");
        sb.append("     <rsb:call op=\"excelonlineadoSharepointSites\">");
        sb.append("       <rsb:push />");
        sb.append("     </rsb:call>");
        sb.append("   </rsb:script>");
        sb.append(" </rsb:script>");
        s = sb.toString();
        scripts.put("SHAREPOINTSITES.RSD", s); 
        sb.setLength(0);
        sb.append("<rsb:script xmlns:rsb=\"http://www.schemaserver.example/ns/rsbscript/2\">");
        // Sys_Connect declares no columns and no method-specific scripts. Its whole body is a
        // single call to excelonlineadoTestConnection.
        sb.append("   <rsb:info title=\"Sys_Connect\" description=\"This is a system table that you can use to test a connection.\">");
        sb.append("   </rsb:info>");
        sb.append("   <rsb:call op=\"excelonlineadoTestConnection\" />");
        sb.append(" </rsb:script>");
        s = sb.toString();
        scripts.put("SYS_CONNECT.RSD", s); 
        sb.setLength(0);
        sb.append("<rsb:script xmlns:rsb=\"http://www.schemaserver.example/ns/rsbscript/2\">");
        // Sys_Data declares no columns of its own. The wildcard input * stands for any input name,
        // and Table is the one required input, naming the target table.
        sb.append("   <rsb:info title=\"Sys_Data\" description=\"This is a system table that provides data from the specified ExcelOnline List. Normally you do not use this table directly. It is used when you access data from custom lists.\">");
        sb.append("     <input   name=\"*\"       desc=\"Input varies depending on the table.\"                     />");
        sb.append("     <input   name=\"Table\"   desc=\"The name of the table.\"                 required=\"true\"   />");
        sb.append("   </rsb:info>");
        // Each method script pushes one operation with the collected input _input. GET maps to
        // select, POST to insert, MERGE to update and DELETE to delete, so the method that runs
        // decides which of the four operations receives the input.
        sb.append("   <rsb:script method=\"GET\">");
        sb.append("     <rsb:push op=\"excelonlineadoSelect\" input=\"_input\" />");
        sb.append("   </rsb:script>");
        sb.append("   <rsb:script method=\"POST\">");
        sb.append("     <rsb:push op=\"excelonlineadoInsert\" input=\"_input\" />");
        sb.append("   </rsb:script>");
        sb.append("   <rsb:script method=\"MERGE\">");
        sb.append("     <rsb:push op=\"excelonlineadoUpdate\" input=\"_input\" />");
        sb.append("   </rsb:script>");
        sb.append("   <rsb:script method=\"DELETE\">");
        sb.append("     <rsb:push op=\"excelonlineadoDelete\" input=\"_input\" />");
        sb.append("   </rsb:script>");
        sb.append(" </rsb:script>");
        s = sb.toString();
        scripts.put("SYS_DATA.RSD", s); 
        sb.setLength(0);
        sb.append("<rsb:script xmlns:rsb=\"http://www.schemaserver.example/ns/rsbscript/2\">");
        // Sys_Indexes declares index metadata columns. Two of them, IsUnique and IsPrimary, are
        // typed boolean, and the rest carry no xs:type. TableName appears both as an output column
        // and as an input.
        sb.append("   <rsb:info title=\"Sys_Indexes\" description=\"This is a system table that lists the indexes of the table.\">");
        sb.append("     <attr   name=\"IndexName\"     desc=\"The name of the index.\"                                              />");
        sb.append("     <attr   name=\"ColumnName\"    desc=\"The name of the column.\"                                             />");
        sb.append("     <attr   name=\"CatalogName\"   desc=\"The name of the catalog.\"                                            />");
        sb.append("     <attr   name=\"SchemaName\"    desc=\"The name of the schema.\"                                             />");
        sb.append("     <attr   name=\"TableName\"     desc=\"The name of the table.\"                                              />");
        sb.append("     <attr   name=\"IsUnique\"      desc=\"Indicates whether the index value is unique.\"    xs:type=\"boolean\"   />");
        sb.append("     <attr   name=\"IsPrimary\"     desc=\"Indicates whether the column is primary key.\"    xs:type=\"boolean\"   />");
        sb.append("     <attr   name=\"Type\"          desc=\"The type of the column.\"                                             />");
        sb.append("     <attr   name=\"SortOrder\"     desc=\"The order used in the collation of the index.\"                       />");
        sb.append("     <input  name=\"TableName\"     desc=\"The name of the table to list indexes for.\"                          />");
        sb.append("  </rsb:info>");
        // This pushes coreListIndexes, whose core prefix is also used by coreCreateSchema,
        // coreInstallLicense and coreClearMetadataCache further down. The other scripts use the
        // provider-prefixed operation names.
        sb.append("   <rsb:push op=\"coreListIndexes\" />");
        sb.append(" </rsb:script>");
        s = sb.toString();
        scripts.put("SYS_INDEXES.RSD", s); 
        sb.setLength(0);
        // sys_schemas uses an api prefix and its own namespace declarations instead of the rsb
        // prefix used by the other scripts. It declares CatalogName and SchemaName and pushes
        // excelonlineadoListResources directly, without a call element.
        sb.append("<api:script xmlns:api=\"http://langhost.example/ns?v1\" xmlns:xs=\"http://www.connectorco.example/ns/rsbscript/2\" xmlns:other=\"http://langhost.example/other?v1\">");
        sb.append("  <api:info title=\"sys_schemas\" desc=\"Lists the datasets for the specified project.\">");
        sb.append("    <attr   name=\"CatalogName\"       desc=\"The name of the catalog.\"                                       />");
        sb.append("     <attr   name=\"SchemaName\"        desc=\"The name of the schema.\"                                        />");
        sb.append("   </api:info>");
        sb.append("  <api:push op=\"excelonlineadoListResources\" />");
        sb.append("</api:script>");
        s = sb.toString();
        scripts.put("SYS_SCHEMAS.RSD", s); 
        sb.setLength(0);
        sb.append("<rsb:script xmlns:rsb=\"http://www.schemaserver.example/ns/rsbscript/2\">");
        // sys_tablecolumns declares per-column metadata, with IsKey and IsReadOnly typed boolean,
        // and takes TableName as its input.
        sb.append("   <rsb:info title=\"sys_tablecolumns\" description=\"This is a system table that lists the metadata of the table columns.\">");
        sb.append("     <attr   name=\"ColumnName\"       desc=\"The name of the column.\"                                       />");
        sb.append("     <attr   name=\"IsKey\"            desc=\"Whether or not the column is a key.\"       xs:type=\"boolean\"   />");
        sb.append("     <attr   name=\"SystemDataType\"   desc=\"The data type of the column.\"                                  />");
        sb.append("     <attr   name=\"IsReadOnly\"       desc=\"Whether or not the column is read-only.\"   xs:type=\"boolean\"   />");
        sb.append("     <attr   name=\"Description\"      desc=\"The description of the column.\"                                />");
        sb.append("     <input  name=\"TableName\"        desc=\"The name of the table to describe.\"                            />");
        sb.append("  </rsb:info>");
        // The call names its result item through the out attribute rather than the output
        // attribute used by the list views, then pushes that item. sys_tables and several
        // procedure scripts below use the same out form.
        sb.append("   <rsb:call op=\"excelonlineadoListColumns\" out=\"toout\">");
        sb.append("     <rsb:push item=\"toout\" />");
        sb.append("   </rsb:call>");
        sb.append(" </rsb:script>");
        s = sb.toString();
        scripts.put("SYS_TABLECOLUMNS.RSD", s); 
        sb.setLength(0);
        sb.append("<rsb:script xmlns:rsb=\"http://www.schemaserver.example/ns/rsbscript/2\">");
        // sys_tables declares six columns. Only TableName and TableType# carry descriptions, and
        // none of the six has an xs:type.
        sb.append("   <rsb:info title=\"sys_tables\" description=\"Lists the name of all worksheets contained within all workbooks.\">");
        sb.append("     <attr   name=\"Id\"                                            />");
        sb.append("     <attr   name=\"SchemaName\"                                    />");
        sb.append("     <attr   name=\"CatalogName\"                                   />");
        sb.append("     <attr   name=\"Type\"                                          />");
        sb.append("     <attr   name=\"TableName\"     desc=\"The name of the table.\"   />");
        sb.append("     <attr   name=\"TableType#\"    desc=\"The type of the table.\"   />");
        sb.append("   </rsb:info>");
        sb.append("   <rsb:call op=\"excelonlineadoListTables\" out=\"toout\">");
        sb.append("     <rsb:push item=\"toout\" />");
        sb.append("   </rsb:call>");
        sb.append(" </rsb:script>");
        s = sb.toString();
        scripts.put("SYS_TABLES.RSD", s); 
        sb.setLength(0);
        sb.append("<rsb:script xmlns:rsb=\"http://www.schemaserver.example/ns/rsbscript/2\">");
        // This is the Workbooks script, with Id as the key. DriveId is filterable, references
        // Drives.Id and sets other:mirrortooutput, so the relation to drives is declared on this
        // side.
        sb.append("   <rsb:info title=\"Workbooks\" description=\"Retrieve a list of workbook objects.\" other:schema=\"ExcelOnline\">");
        sb.append("     <attr   name=\"Id\"                     xs:type=\"string\"     key=\"true\"   desc=\"The unique identifier of the item within the Drive. \"                                                                                      />");
        sb.append("     <attr   name=\"Name\"                   xs:type=\"string\"                  desc=\"The name of the item. \"                                                                                                                    />");
        // Here the attribute is spelled other:realName and holds two comma-separated paths: the
        // first is direct and the second sits under remoteItem. Size, for example, lists size and
        // then remoteItem/size.
        sb.append("     <attr   name=\"CreatedByName\"          xs:type=\"string\"                  desc=\"The display name of the identity.\"                      other:realName=\"createdBy/user/displayName,remoteItem/createdBy/user/displayName\"  />");
        sb.append("     <attr   name=\"CreatedById\"            xs:type=\"string\"                  desc=\"Unique identifier for the identity.\"                    other:realName=\"createdBy/user/id,remoteItem/createdBy/user/id\"                    />");
        sb.append("     <attr   name=\"CreatedDateTime\"        xs:type=\"datetime\"                desc=\"Date and time the item was created. \"                                                                                                      />");
        sb.append("     <attr   name=\"LastModifiedDateTime\"   xs:type=\"datetime\"                desc=\"Date and time the item was last modified. \"                                                                                                />");
        sb.append("     <attr   name=\"Size\"                   xs:type=\"long\"                    desc=\"Size of the item in bytes.\"                              other:realName=\"size,remoteItem/size\"                                             />");
        sb.append("     <attr   name=\"WebUrl\"                 xs:type=\"string\"                  desc=\"URL that displays the resource in the browser. \"                                                                                           />");
        sb.append("     <attr   name=\"DriveId\"                xs:type=\"string\"                  desc=\"The ID of the drive that this workbook belongs to. \"                  other:filterable=\"true\"               references=\"Drives.Id\"            other:mirrortooutput=\"true\"   />");
        sb.append("   </rsb:info>");
        sb.append("   <rsb:set attr=\"repeatElementXPath\" value=\"/json/value/\" />");
        sb.append("  <rsb:script method=\"GET\">");
        sb.append("     <rsb:call op=\"excelonlineadoListResources\" output=\"out\">");
        sb.append("       <rsb:push item=\"out\" />");
        sb.append("     </rsb:call>");
        sb.append("   </rsb:script>");
        sb.append(" </rsb:script>");
        s = sb.toString();
        // This is stored as WORKBOOKS.RSD. Its GET body and repeatElementXPath setting are the
        // same as those of Drives.
        scripts.put("WORKBOOKS.RSD", s); 
        sb.setLength(0);
        sb.append("<rsb:script xmlns:rsb=\"http://www.schemaserver.example/ns/rsbscript/2\">");
        // This is the Worksheets script. WorkbookId references Workbooks.Id and sets
        // other:mirrortooutput, the same pattern Workbooks uses for DriveId. Together the
        // references form a chain: Drives, then Workbooks, then Worksheets.
        sb.append("   <rsb:info title=\"Worksheets\" description=\"Retrieve a list of worksheet objects. If listing sheets in a workbook which do not belong to the user's drive, please specify the drive id using the Drive connection property.\" other:schema=\"ExcelOnline\">");
        sb.append("     <attr   name=\"Id\"           xs:type=\"string\"    key=\"true\"   desc=\"Returns a value that uniquely identifies the worksheet in a given workbook. The value of the identifier remains the same even when the worksheet is renamed or moved.\"                                                             />");
        sb.append("     <attr   name=\"WorkbookId\"   xs:type=\"string\"                 desc=\"The Id of the workbook containing this worksheet. \"                                                                                                                      references=\"Workbooks.Id\"   other:mirrortooutput=\"true\"   />");
        sb.append("     <attr   name=\"Name\"         xs:type=\"string\"                 desc=\"The display name of the worksheet.\"                                                                                                                                                                                                />");
        // Position is the only integer column. Visibility is a string column whose description
        // lists three possible values.
        sb.append("     <attr   name=\"Position\"     xs:type=\"integer\"                desc=\"The zero-based position of the worksheet within the workbook.\"                                                                                                                                                                     />");
        sb.append("     <attr   name=\"Visibility\"   xs:type=\"string\"                 desc=\"The visibility of the worksheet. Possible values are: Visible, Hidden, VeryHidden.\"                                                                                                                                                />");
        sb.append("   </rsb:info>");
        sb.append("   <rsb:set attr=\"repeatElementXPath\" value=\"/json/value/\" />");
        sb.append("  <rsb:script method=\"GET\">");
        sb.append("     <rsb:call op=\"excelonlineadoListResources\" output=\"out\">");
        sb.append("       <rsb:push item=\"out\" />");
        sb.append("     </rsb:call>");
        sb.append("   </rsb:script>");
        sb.append(" </rsb:script>");
        s = sb.toString();
        scripts.put("WORKSHEETS.RSD", s); 
        sb.setLength(0);
        sb.append("<rsb:script xmlns:rsb=\"http://www.schemaserver.example/ns/rsbscript/2\">");
        // AddWorksheet is the first procedure script. It declares inputs and an output rather than
        // columns, with WorkbookId required and Title optional.
        sb.append("   <rsb:info title=\"AddWorksheet\" description=\"Add a worksheet to an existing Excel Online workbook.\">");
        sb.append("     <input   name=\"WorkbookId\"   desc=\"The Id of the workbook. Must belong to drive accessible with current connection properties.\"   required=\"true\"   />");
        sb.append("    <input   name=\"Title\"        desc=\"The name of the worksheet.\"                                                        />");
        sb.append("     <output  name=\"Success\"      desc=\"This value shows whether the operation was successful or not.\"                     />");
        sb.append("  </rsb:info>");
        // operationName carries the value AddWorksheet into the generic
        // excelonlineadoExecuteOperation call, and constraintType lists ddl and insert. The OAuth
        // scripts below use the same call and mainly differ in the operationName they set.
        sb.append("   <rsb:set attr=\"operationName\" value=\"AddWorksheet\" />");
        sb.append("   <rsb:set attr=\"constraintType\" value=\"ddl,insert\" />");
        sb.append("  <rsb:call op=\"excelonlineadoExecuteOperation\" out=\"toout\">");
        sb.append("     <rsb:push item=\"toout\" />");
        sb.append("   </rsb:call>");
        sb.append("</rsb:script>");
        s = sb.toString();
        // Procedure scripts are stored with an .RSB suffix rather than .RSD. A caller must ask for
        // ADDWORKSHEET.RSB, in any case, to get this text.
        scripts.put("ADDWORKSHEET.RSB", s); 
        sb.setLength(0);
        sb.append("<rsb:script xmlns:rsb=\"http://www.schemaserver.example/ns/rsbscript/2\">");
        // CreateSchema requires TableName and accepts either FileName or FileStream, the latter
        // marked streamoutput. It returns Result and, by its description, FileData when FileName
        // is empty.
        sb.append("   <rsb:info title=\"CreateSchema\" desc=\"Creates a schema file for the specified table or view.\">");
        sb.append("     <input   name=\"TableName\"    desc=\"The name of the table or view.\"                                                                                                           required=\"True\"   />");
        // Each run of four backslashes in this Java literal becomes two backslash characters in
        // the stored text. The example path in the description therefore appears with doubled
        // separators.
        sb.append("     <input   name=\"FileName\"     desc=\"The full file path and name of the schema to generate. Ex : 'C:\\\\Users\\\\User\\\\Desktop\\\\SmartSheet\\\\sheet.rsd'\"                                              />");
        sb.append("     <input   name=\"FileStream\"   desc=\"An instance of an output stream where file data is written to. Only used if FileName is not set.\"                   streamoutput=\"true\"                     />");
        sb.append("     <output  name=\"Result\"       desc=\"Returns Success or Failure.\"                                                                                                                                />");
        sb.append("     <output  name=\"FileData\"     desc=\"If the FileName input is empty.\"                                                                                                                            />");
        sb.append("   </rsb:info>");
        // These four sets put the select, update, insert and delete operation names on _input
        // under getop, mergeop, postop and deleteop before coreCreateSchema is called. They are
        // the same four operations Sys_Data maps to GET, MERGE, POST and DELETE.
        sb.append("   <rsb:set attr=\"_input.getop\" value=\"excelonlineadoSelect\" />");
        sb.append("   <rsb:set attr=\"_input.mergeop\" value=\"excelonlineadoUpdate\" />");
        sb.append("   <rsb:set attr=\"_input.postop\" value=\"excelonlineadoInsert\" />");
        sb.append("   <rsb:set attr=\"_input.deleteop\" value=\"excelonlineadoDelete\" />");
        sb.append("   <rsb:call op=\"coreCreateSchema\">");
        sb.append("     <rsb:push />");
        sb.append("   </rsb:call>");
        sb.append(" </rsb:script>");
        s = sb.toString();
        // This is stored as CREATESCHEMA.RSB, alongside the other procedure entries.
        scripts.put("CREATESCHEMA.RSB", s); 
        sb.setLength(0);
        sb.append("<rsb:script xmlns:rsb=\"http://www.schemaserver.example/ns/rsbscript/2\">");
        // GetAdminConsentURL takes CallbackUrl, State and Scope and returns URL. Its Scope input
        // uses description while its siblings use desc.
        sb.append("   <rsb:info title=\"GetAdminConsentURL\" description=\"Gets the admin consent URL that must be opened separately by an admin of a given domain to grant access to your application. Only needed when using custom OAuth credentials.\">");
        sb.append("     <input   name=\"CallbackUrl\"   desc=\"The URL the user will be redirected to after authorizing your application. This value must match the Reply URL in the Azure AD app settings.\"                                                                                                                                                                       />");
        sb.append("     <input   name=\"State\"         desc=\"The same value for state that you sent when you requested the authorization code.\"                                                                                                                                                                                                                                  />");
        sb.append("     <input   name=\"Scope\"                                                                                                                                                               description=\"A space-separated list of scopes to request from the Admin. Please check the Microsoft Graph API documentation for a list of available permissions.\"   />");
        sb.append("     <output  name=\"URL\"           desc=\"The authorization URL, entered into a Web browser by the Admin to grant permisssions for your app.\"                                                                                                                                                                                                                 />");
        sb.append("  </rsb:info>");
        // The value set here, GetAdminOAuthAuthorizationURL, differs from the script title
        // GetAdminConsentURL. This value, not the title or the map key, is what the script sets as
        // operationName before the call.
        sb.append("   <rsb:set attr=\"operationName\" value=\"GetAdminOAuthAuthorizationURL\" />");
        sb.append("  <rsb:call op=\"excelonlineadoExecuteOperation\" out=\"out\">");
        sb.append("     <rsb:push item=\"out\" />");
        sb.append("   </rsb:call>");
        sb.append("</rsb:script>");
        s = sb.toString();
        scripts.put("GETADMINCONSENTURL.RSB", s); 
        sb.setLength(0);
        sb.append("<rsb:script xmlns:rsb=\"http://www.schemaserver.example/ns/rsbscript/2\">");
        sb.append("   <rsb:info title=\"GetOAuthAccessToken\" description=\"Gets the OAuth access token from Excel Online. \">");
        // GetOAuthAccessToken declares six inputs, none marked required. It declares three
        // outputs: OAuthAccessToken, OAuthRefreshToken and ExpiresIn.
        sb.append("     <input   name=\"AuthMode\"            desc=\"The type of authentication mode to use. The allowed values are APP, WEB. \"                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                      />");
        sb.append("     <input   name=\"Verifier\"            desc=\"The verifier token returned by Excel Online after using the URL obtained with GetOAuthAuthorizationURL. Required for only the Web AuthMode.\"                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                    />");
        sb.append("     <input   name=\"CallbackUrl\"         desc=\"The URL the user will be redirected to after authorizing your application.\"                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                     />");
        sb.append("     <input   name=\"Scope\"               desc=\"A space-separated list of scopes to request from the user when OAuthGrantType='CODE'. Please check the Microsoft Graph API documentation for a list of available permissions. When OAuthGrantType='CLIENT', a scope of 'https://graph.microsoft.com/.default' is used. '/.default' picks up whatever permissions your app already has.\"                                                                                                                                                                                                                                                                                                                         />");
        sb.append("     <input   name=\"State\"               desc=\"A value included in the request that will also be returned in the token response. It can be a string of any content that you wish.\"                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                             />");
        sb.append("     <input   name=\"Prompt\"                                                                                                                                                                                                                                                                                                                                                              description=\"Defaults to 'select_account' which prompts the user to select account while authenticating. Set to 'None', for no prompt, 'login' to force user to enter their credentials or 'consent' to trigger the OAuth consent dialog after the user signs in, asking the user to grant permissions to the app.\"   />");
        sb.append("     <output  name=\"OAuthAccessToken\"    desc=\"The authentication token returned from Excel Online.\"                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                           />");
        sb.append("    <output  name=\"OAuthRefreshToken\"   desc=\"A token that may be used to obtain a new access token.\"                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                         />");
        sb.append("     <output  name=\"ExpiresIn\"           desc=\"The remaining lifetime for the access token in seconds.\"                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        />");
        sb.append("   </rsb:info>");
        // This sets operationName to GetOAuthAccessToken and then uses the same execute call and
        // out item as GetAdminConsentURL.
        sb.append("   <rsb:set attr=\"operationName\" value=\"GetOAuthAccessToken\" />");
        sb.append("  <rsb:call op=\"excelonlineadoExecuteOperation\" out=\"out\">");
        sb.append("     <rsb:push item=\"out\" />");
        sb.append("   </rsb:call>");
        sb.append("</rsb:script>");
        s = sb.toString();
        scripts.put("GETOAUTHACCESSTOKEN.RSB", s); 
        sb.setLength(0);
        sb.append("<rsb:script xmlns:rsb=\"http://www.schemaserver.example/ns/rsbscript/2\">");
        // GetOAuthAuthorizationURL uses description throughout and returns a single URL output.
        // Its set-and-call body matches GetOAuthAccessToken apart from the operationName value.
        sb.append("   <rsb:info title=\"GetOAuthAuthorizationURL\" description=\"Gets the Excel Online authorization URL. Access the URL returned in the output in a Web browser. This requests the access token that can be used as part of the connection string to Excel Online.\">");
        sb.append("     <input   name=\"CallbackUrl\"   description=\"The URL that Excel Online will return to after the user has authorized your app.\"                                                                                                                                                                                                                                                                                />");
        sb.append("     <input   name=\"Scope\"         description=\"A space-separated list of scopes to request from the user when OAuthGrantType='CODE'. Please check the Microsoft Graph API documentation for a list of available permissions. When OAuthGrantType='CLIENT', a scope of 'https://graph.microsoft.com/.default' is used. '/.default' picks up whatever permissions your app already has.\"                          />");
        sb.append("     <input   name=\"State\"         description=\"This field indicates any state that may be useful to your application upon receipt of the response. Your application receives the same value it sent, as this parameter makes a round-trip to authorization server and back. Uses include redirecting the user to the correct resource in your site, using nonces, and mitigating cross-site request forgery.\"   />");
        sb.append("     <input   name=\"Prompt\"        description=\"Defaults to 'select_account' which prompts the user to select account while authenticating. Set to 'None', for no prompt, 'login' to force user to enter their credentials or 'consent' to trigger the OAuth consent dialog after the user signs in, asking the user to grant permissions to the app.\"                                                           />");
        sb.append("     <output  name=\"URL\"           description=\"The URL to be entered into a Web browser to obtain the verifier token and authorize the data provider with.\"                                                                                                                                                                                                                                                     />");
        sb.append("  </rsb:info>");
        sb.append("   <rsb:set attr=\"operationName\" value=\"GetOAuthAuthorizationURL\" />");
        sb.append("   <rsb:call op=\"excelonlineadoExecuteOperation\" out=\"out\">");
        sb.append("     <rsb:push item=\"out\" />");
        sb.append("   </rsb:call>");
        sb.append(" </rsb:script>");
        s = sb.toString();
        scripts.put("GETOAUTHAUTHORIZATIONURL.RSB", s); 
        sb.setLength(0);
        sb.append("<rsb:script xmlns:rsb=\"http://www.schemaserver.example/ns/rsbscript/2\">");
        // RefreshOAuthAccessToken declares one input, OAuthRefreshToken, and two outputs,
        // OAuthAccessToken and ExpiresIn.
        sb.append("   <rsb:info title=\"RefreshOAuthAccessToken\" description=\"Refreshes the OAuth access token used for authentication with Excel Online.\">");
        sb.append("     <input   name=\"OAuthRefreshToken\"   desc=\"The old token to be refreshed.\"                         />");
        sb.append("     <output  name=\"OAuthAccessToken\"    desc=\"The authentication token returned from Excel Online.\"   />");
        sb.append("    <output  name=\"ExpiresIn\"           desc=\"The remaining lifetime on the access token.\"            />");
        sb.append("   </rsb:info>");
        // The script writes GrantType REFRESH and AuthMode WEB into _input itself before the call,
        // so these two values are fixed in the script rather than listed among its declared
        // inputs. The call that follows pushes without naming an item.
        sb.append("   <rsb:set attr=\"_input.GrantType\" value=\"REFRESH\" />");
        sb.append("   <rsb:set attr=\"_input.AuthMode\" value=\"WEB\" />");
        sb.append("   <rsb:set attr=\"operationName\" value=\"RefreshOAuthAccessToken\" />");
        sb.append("  <rsb:call op=\"excelonlineadoExecuteOperation\">");
        sb.append("     <rsb:push />");
        sb.append("   </rsb:call>");
        sb.append("</rsb:script>");
        s = sb.toString();
        scripts.put("REFRESHOAUTHACCESSTOKEN.RSB", s); 
        sb.setLength(0);
        sb.append("<rsb:script xmlns:rsb=\"http://www.schemaserver.example/ns/rsbscript/2\">");
        // This and the next two SYS_ scripts are marked other:ishidden and have empty
        // descriptions. Each pushes a core operation directly, with no call element or output
        // item.
        sb.append("  <rsb:info title=\"SYS_ACTIVATELICENSE\" description=\"\" other:ishidden=\"true\">");
        sb.append("    <input name=\"ProductKey\"   required =\"true\"     desc=\"The product key to be activated.\"/>");
        sb.append("    <input name=\"FileLocation\" required =\"true\"     desc=\"The location to store the license file.\"/>");
        sb.append("  </rsb:info>");
        sb.append("  <rsb:push op=\"coreInstallLicense\"/>");
        sb.append("</rsb:script>");
        s = sb.toString();
        scripts.put("SYS_ACTIVATELICENSE.RSB", s); 
        sb.setLength(0);
        sb.append("<rsb:script xmlns:rsb=\"http://www.schemaserver.example/ns/rsbscript/2\">");
        sb.append("  <rsb:info title=\"SYS_CLEARMETADATACACHE\" description=\"\" other:ishidden=\"true\">");
        // CacheType lists its allowed values as a comma-separated set from All through
        // ProcedureParameters. Name, by its description, is a table or procedure name.
        sb.append("    <input name=\"CacheType\" desc=\"The cache type.\" values=\"All,Tables,Views,TableColumns,Procedures,ProcedureParameters\" />");
        sb.append("    <input name=\"Name\" desc=\"The table or procedure name.\"/>");
        sb.append("  </rsb:info>");
        sb.append("  <rsb:push op=\"coreClearMetadataCache\"/>");
        sb.append("</rsb:script>");
        s = sb.toString();
        scripts.put("SYS_CLEARMETADATACACHE.RSB", s); 
        sb.setLength(0);
        sb.append("<rsb:script xmlns:rsb=\"http://www.schemaserver.example/ns/rsbscript/2\">");
        sb.append("  <rsb:info title=\"SYS_INSTALLTRIALLICENSE\" description=\"\" other:ishidden=\"true\">");
        sb.append("    <input name=\"Name\"         required =\"true\"     desc=\"The user name.\"/>");
        sb.append("    <input name=\"Email\"        required =\"true\"     desc=\"The user email address.\"/>");
        sb.append("    <input name=\"FileLocation\" required =\"true\"     desc=\"The location to store the license file.\"/>");
        sb.append("  </rsb:info>");
        // The trial script pushes the same coreInstallLicense operation as SYS_ACTIVATELICENSE.
        // The two differ in their required inputs: ProductKey there, Name and Email here, with
        // FileLocation required in both.
        sb.append("  <rsb:push op=\"coreInstallLicense\"/>");
        sb.append("</rsb:script>");
        s = sb.toString();
        scripts.put("SYS_INSTALLTRIALLICENSE.RSB", s); 
        sb.setLength(0);
        sb.append("<rsb:script xmlns:rsb=\"http://www.schemaserver.example/ns/rsbscript/2\">");
        // sys_extensionColumns has no script body, only an info block marked other:isinternal.
        // That block declares one string column, NextPageToken, of size 255, tagged as an api_call
        // extension.
        sb.append("  <rsb:info title=\"sys_extensionColumns\" description=\"A list of extension columns\" other:isinternal=\"true\">");
        sb.append("    <attr name=\"NextPageToken\" xs:type=\"string\" columnsize=\"255\" description=\"The token of the next page data.\" other:extension=\"api_call\" />");
        sb.append("  </rsb:info>");
        sb.append("</rsb:script>");
        s = sb.toString();
        scripts.put("SYS_EXTENSIONCOLUMNS.RSD", s); 
        sb.setLength(0);
    }

    /**
     * Because the constructor is private, code outside the class can only obtain a registry
     * through forProvider. forProvider also decides which table the schemas field refers to.
     */
    private SchemaRegistry() {

    }

    /**
     * Returns the stored script text for a name such as sys_data.rsd, which is upper-cased to
     * SYS_DATA.RSD and looked up in this registry's table. Null, empty and unknown names all yield
     * null rather than throwing.
     */
    public String getSchema(String name) {
        String schema = null;

        // The null check has to come before toUpperCase, which would throw on null. An empty
        // string is turned away here as well, before any lookup.
        if (name != null && name.length() > 0) {
            name = name.toUpperCase();
            // containsKey guards the get. Hashtable.get would also return null for a missing key,
            // so the outcome is the same either way.
            if (this.schemas.containsKey(name)) {
                schema = this.schemas.get(name);
            }
        }

        // A null return covers three cases: a null name, an empty name, and a key absent from this
        // table.
        return schema;
    }

    /**
     * Returns true exactly when getSchema finds text. Hashtable cannot store null values, so a
     * null result can only mean the name is absent or was null or empty.
     */
    public boolean hasSchema(String name) {
        String schema = getSchema(name);
        return (schema != null);
    }

    /**
     * Copies the keys of this registry's table into an array sized from size(). The names come
     * back upper-case with their suffix, such as DRIVES.RSD, in the table's enumeration order,
     * which Hashtable leaves unspecified. For a registry built from an unknown provider the array
     * is empty.
     */
    public String[] getSchemaNames() {
        Enumeration keys = this.schemas.keys();
        String[] names = new String[this.schemas.size()];

        // x is the next free slot. It ends equal to the array length when the table is not changed
        // while the loop runs.
        int x = 0;
        while (keys.hasMoreElements()) {
            // The cast holds because the table is typed with String keys. The raw Enumeration only
            // loses that type at compile time.
            String schemaname = (String) keys.nextElement();
            names[x] = schemaname;
            x++;
        }

        return names;
    }

    /**
     * This is a shortcut for the provider the static initializer registers. forProvider
     * upper-cases the name the same way the stored key was upper-cased, so this lookup matches it.
     */
    public static SchemaRegistry getDefault() throws ContextException {
        return forProvider("ExcelOnline");
    }

    /**
     * Tests, ignoring case, whether a provider table exists for the name: a lower-case form of the
     * registered name matches its upper-case key. The name must be non-null, because toUpperCase
     * is called on it directly.
     */
    public static boolean isProvider(String name) {
        name = name.toUpperCase();
        return providers.containsKey(name);
    }

    /**
     * Builds a fresh registry and, if the upper-cased name is registered, points its schemas field
     * at that provider's table. Every call returns a new object, but all registries for one
     * provider share that single table. An unknown name is not an error: the registry keeps its
     * empty table, and its lookups return null.
     */
    public static SchemaRegistry forProvider(String name) throws ContextException {
        name = name.toUpperCase();
        SchemaRegistry registry = new SchemaRegistry();

        if (providers.containsKey(name)) {
            // This assigns a reference rather than making a copy. The registry therefore reads the
            // very Hashtable that the static initializer filled.
            registry.schemas = providers.get(name);
        }

        return registry;
    }
}
