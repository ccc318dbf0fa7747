/*
 * Receives feed parsing callbacks and passes them on to a FeedListener when one was supplied,
 * while keeping Atom feed state for output. The constructor builds two XmlWriters, one for the
 * feed and one for entries, sets the output encoding to UTF-8 and calls reset. Reset rebuilds the
 * container, entry list and element state, then clears and re-enables both writers under the Atom
 * default namespace. Language, base URI, author, title and the MaxEntries parameter are held as
 * plain fields, and shutdown disposes both writers before the base class shuts down.
 */
package NordeLio;

import java.util.Vector;

/**
 * Atom Feed writer
 */
public class AtomFeedWriter extends FeedWriterBase{

    private static final byte UTF8_BOM[] = {
        -17, -69, -65
    };
    private static String XMLNS_PREFIX = "xmlns";

    /**
     * Emptied on each reset.
     */
    private Vector entries = new Vector();
    private FeedContainer feedContainer = new FeedContainer();
    private XmlEntryList entryList = null;
    private ElementState elementState = new ElementState();
    private byte encodingBytes[] = defaultEncodingBytes;
    protected XmlWriter feedHandler = null;
    protected XmlWriter entryHandler = null;
    private String title = "";
    private String author = "";
    private String baseUri = "";
    private String language = "";
    /**
     * Starts at -1 and is read or changed only through the MaxEntries parameter in
     * handleParameter.
     */
    private int maxEntries = -1;
    /**
     * Null unless the constructor's first argument is a FeedListener; while it is null, each relay
     * method below does nothing except onAspect's base call.
     */
    private FeedListener listener = null;

    public AtomFeedWriter(Object listener2, Object props) {
        super(listener2, props);
        if( listener2 instanceof FeedListener)
            listener = (FeedListener) listener2;
        setOffset(0L);
        // Both writers are created before reset runs, because reset clears and configures them and
        // would otherwise dereference null.
        feedHandler = new XmlWriter(this,props);
        entryHandler = new XmlWriter(this,props);
        output.setEncoding( "UTF-8" );
        try{
            // A DecodeException from reset is caught and dropped, so the object is still
            // constructed.
            reset();
        }catch(DecodeException ee){
        }
    }

    /**
     * Each writer is disposed only if present, then the base class shuts down with the same
     * success flag.
     */
    @Override
    public void shutdown( boolean success ){
        if(feedHandler != null){
            feedHandler.dispose();
        }
        if (entryHandler != null){ entryHandler.dispose(); }
        super.shutdown(success);
    }

    @Override
    public void reset() throws DecodeException{
        //start over with fresh state and cleared writers
        feedContainer = new FeedContainer();
        // Built from the feed element of the container created just above, so the two must be
        // replaced in this order.
        entryList = new XmlEntryList(feedContainer.getFeedElement());
        elementState = new ElementState();
        encodingBytes = defaultEncodingBytes;
        entries.clear();
        feedHandler.clear();
        feedHandler.setEnabled(true);
        entryHandler.clear();
        entryHandler.setEnabled(true);
        feedHandler.setDefaultNamespace("http://www.w3.org/2005/Atom");
        entryHandler.setDefaultNamespace("http://www.w3.org/2005/Atom");
    }

    

    @Override
    public void setLanguage( String value ){
        language = value;
    }

    @Override
    public String getLanguage(){ return language; }
    @Override
    public void setBaseUri( String value ){
        // Stores the result of Strings.normalizeUri rather than the raw value, and getBaseUri
        // returns that stored form.
        baseUri = Strings.normalizeUri(value);
    }
    @Override
    public String getBaseUri(){ return baseUri; }


    public void setAuthor(String value){
        author = value;
    }


    public void setTitle(String value){
        title = value;
    }

    @Override
    protected String handleParameter( ParameterRequest request ) throws DecodeException{
        // A get returns the current value as text, for example "-1" before any set. A set reads
        // the integer with getInt and answers with an empty string. Requests for other names fall
        // through to the base class.
        if( request.matches( "MaxEntries") ){
            if( request.isGet() ){
                return "" + maxEntries;
            }
            else{
               maxEntries = request.getInt();
               return "";
            }
        }
        return super.handleParameter( request );
    }

    @Override
    public void onStatus( int code, String text ){
        if(listener != null){
            listener.onStatus( code, text );
        }
    }

    @Override
    public void onEntry( String id, int index, String title, String content ){
        // The content argument is not passed on; the listener receives only id, index and title.
        if( listener != null ){
            listener.onEntry( id, index, title );
        }
    }

    @Override
    public void onAspect( int aspectIdx,  String name  )
    {
        // The base class handles the aspect before the listener is told.
        super.onAspect( aspectIdx, name );
        if( listener != null ){
            listener.onAspect( aspectIdx, name );
        }
    }

    @Override
    public void onAspectEnd( int idx ) {
        if( listener != null ){
            listener.onAspectEnd( idx);
        }
    }

    @Override
    public void onValue( int idx, long val,byte[] addl  ) {
        if( listener != null ){
            // The display text comes from aspects[idx].format(val), so idx must be a valid index
            // into the inherited aspects array or this call throws.
            listener.onValue( idx, val,aspects[idx].format(val), addl );
        }
    }

    
    @Override
    public void onAspectStart( int idx) {
        if( listener != null ){
            listener.onAspectStart( idx );
        }
    }

    @Override
    public void onText( int idx, String val ) {
        if( listener != null ){
            listener.onText( idx, val);
        }
    }

    @Override
    public void onProperty( String name, String val ){
        if( listener != null ){
            listener.onProperty( name, val);
        }
    }

    @Override
    public void onFlags( String name, boolean[] val ) {
        if( listener != null ){
            listener.onFlags( name, val);
        }
    }

    @Override
    public void onSource( String name, String url, String options, String latency, String version, boolean requestAll  ){
        if( listener != null ){
            listener.onSource( name, url, options,latency,version,requestAll);
        }
    }


    @Override
    public void onNamedValue( String name, int idx, String val ) {
        if( listener != null ){
            listener.onNamedValue(name,idx, val);
        }
    }

    @Override
    public void onTag( int offset, String name, String tag ) {
        if( listener != null ){
            listener.onTag( offset, name,tag);
        }
    }


}
