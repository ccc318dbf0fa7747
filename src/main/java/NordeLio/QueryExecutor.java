/*
 * Handles query packets for the packet processor by passing them to a QueryHandler built on the
 * session and logger. Every exception is logged and turned into an ErrorResponse, so none reaches
 * the caller.
 */
package NordeLio;

class QueryExecutor extends PacketProcessor {

  private QueryHandler executor;
  private final ServiceHelper helper;

  public QueryExecutor(Packet packet,
      String context, Engine engine, ServiceHelper helper) {
    super(packet, context, engine);
    this.helper = helper;
  }

  @Override
  protected Response executeQuery(QueryPacket query) {
    // The handler is created on the first query and reused for later ones on this processor.
    if (null == executor) {
      executor = new QueryHandler(session, logger);
    }
    // The request id is set on the session before handling, so the handler and any error response
    // see the current request.
    session.setRequestId(query.getRequestId());
    try {


      return executor.handle(query);
    } catch (RuntimeException ex) {
      // Runtime exceptions are logged with a full description; other exceptions are logged with
      // only the wrapped error message.
      ErrorInfo err = ErrorInfo.FACTORY
          .create(ErrorFactory.wrap(ex));
      logger.logText(0, name, Strings
          .describe(ex));
      return new ErrorResponse(session, err);
    } catch (Exception e) {
      ErrorInfo err = ErrorInfo.FACTORY
          .create(ErrorFactory.wrap(e));
      logger.logText(0, name, err.getMessage());
      return new ErrorResponse(session, err);
    }
  }

}
