/*
 * Exception that carries a source label and a detail string alongside its message. The first two
 * constructors build the detail as source, " -- ", message, so a null source gives " -- bad
 * input". The third takes the detail as given, and setDetail can replace it later.
 */
package NordeLio;

public class ContextException extends Exception {


    private String source;
    private String detail;

    public ContextException(String src, String message){
        super(message);
        source = src;
        detail = (source==null?"":source) + " -- " + message;
    }

    public ContextException(String src, String message, Throwable cause){
        super(message,cause);
        source = src;
        detail = (source==null?"":source) + " -- " +  message;
    }

    public ContextException(String src, String message, String moreDetail){
        super(message);
        source = src;
        detail = moreDetail;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getSource() {
        return source;
    }

}
