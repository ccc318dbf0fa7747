/*
 * Holds a feed element named feed, created once in the constructor and returned by getFeedElement;
 * the counters start at zero and enabled starts as false.
 */
package NordeLio;

public class FeedContainer extends BaseElement
{
	private int pendingCount = 0;
	private int readCount = 0;
	private int writeCount = 0;
	private int flagCount = 0;
	private FeedElement feedElement = null;
	public boolean enabled = false;

	
	public FeedContainer()
	{
		feedElement = new FeedElement();
		feedElement.setName("feed");
	}
	
	public FeedElement getFeedElement()
	{
		return feedElement;
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	} 
}
