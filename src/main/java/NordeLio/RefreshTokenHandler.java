/*
 * Handles a request by passing it to the shared handler with the RefreshToken action.
 */
package NordeLio;

public class RefreshTokenHandler extends RequestHandlerBase implements RequestSource
{
	/* (non-Javadoc)
	 * @see NordeLio.RequestSource#process(NordeLio.RequestContext)
	 */
	@Override
	public void process(RequestContext ctx)
		throws ContextException
	{
		handle(ctx, new RequestAction("RefreshToken"));
	}
}
