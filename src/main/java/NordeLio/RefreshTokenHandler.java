package NordeLio;

public class RefreshTokenHandler extends RequestHandlerBase implements RequestSource
{
	/* (non-Javadoc)
	 * @see NordeLio.RequestSource#process(NordeLio.RequestContext)
	 */
	@Override
	public void process(RequestContext ctx)
		throws ProcessException
	{
		// Passes every refresh request to the shared handler as the RefreshToken action.
		handle(ctx, new RequestAction("RefreshToken"));
	}
}
